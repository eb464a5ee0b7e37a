/*
 * Checks that TruthDao, once opened, has filled its local table from raw_true and raw_risk and its
 * online table from raw_qingxin and raw_jiecao, keyed by the type strings "0" and "1". It also
 * checks that each random draw comes from the file that fed that table and type.
 */
package com.my.true8.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.my.true8.R;
import com.my.true8.model.QuestionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TruthDaoTest {

    @Test
    public void seedsBothTablesFromRawFilesAndDrawsByType() {
        Context context = RuntimeEnvironment.getApplication();
        // getInstance comes first so the tables are seeded before they are counted; getRawData
        // only parses a file here to give the expected rows.
        TruthDao dao = TruthDao.getInstance(context);
        List<QuestionData> truths = TruthDao.getRawData(context, "0", R.raw.raw_true);
        List<QuestionData> dares = TruthDao.getRawData(context, "1", R.raw.raw_risk);
        List<QuestionData> qingxin = TruthDao.getRawData(context, "0", R.raw.raw_qingxin);
        List<QuestionData> jiecao = TruthDao.getRawData(context, "1", R.raw.raw_jiecao);

        // Each count must equal the parsed file's size, so a lost row or a row inserted twice
        // fails here.
        assertEquals(truths.size(), dao.select("0").size());
        assertEquals(dares.size(), dao.select("1").size());
        assertEquals(qingxin.size(), dao.selectOnlineDb("0").size());
        assertEquals(jiecao.size(), dao.selectOnlineDb("1").size());

        assertTrue(contains(truths, dao.getRandomQuestion("0")));
        assertTrue(contains(dares, dao.getRandomQuestion("1")));
        assertTrue(contains(qingxin, dao.getRandomQuestionOnline("0")));
        assertTrue(contains(jiecao, dao.getRandomQuestionOnline("1")));
    }

    /**
     * Compares content strings rather than object identity, because the parsed list and the
     * database draw are separate objects; an empty list gives false.
     */
    private static boolean contains(List<QuestionData> list, QuestionData question) {
        for (QuestionData data : list) {
            if (data.getContent().equals(question.getContent())) {
                return true;
            }
        }
        return false;
    }
}
