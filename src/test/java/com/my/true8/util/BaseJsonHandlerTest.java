/*
 * Checks BaseJsonHandler both ways: a success response yields its data as model objects or as one
 * field's string value, while an error response yields null and keeps the code and message on the
 * handler.
 */
package com.my.true8.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.my.true8.model.QuestionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseJsonHandlerTest {

    @Test
    public void successParsesDataAndErrorKeepsMessage() {
        BaseJsonHandler handler = new BaseJsonHandler();
        List<Object> list = handler.dealListData(
                "{\"error_code\":0,\"error_msg\":\"\",\"data\":[{\"id\":\"7\",\"content\":\"q\",\"type\":\"1\"}]}",
                QuestionData.class);
        assertEquals("7", ((QuestionData) list.get(0)).getId());
        // error_code given as the string "0" also counts as success, and the numeric version comes
        // back as the string "3".
        assertEquals("3", handler.dealData("{\"error_code\":\"0\",\"version\":3}", "version"));

        BaseJsonHandler failed = new BaseJsonHandler();
        // A fresh handler is used so the error fields read below come from this call only.
        assertNull(failed.dealData("{\"error_code\":1,\"error_msg\":\"bad\"}", QuestionData.class));
        assertEquals("1", failed.errCode);
        assertEquals("bad", failed.errMsg);
        // Empty input gives null rather than an empty list.
        assertNull(new BaseJsonHandler().dealListData("", QuestionData.class));
    }
}
