/*
 * Tests BaseApplication's IM login and push alias steps with a saved uid and user signature. The
 * first test checks that onCreate logs the saved user in under the prefixed id. It then checks
 * that another user's friend request stays pending through loginIm instead of making the two
 * friends. The second test checks the log line left by setting and then deleting the alias.
 */
package com.my.true8.coom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.true8.Ui;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * Callback for logins whose outcome the test does not check.
     */
    private static final TIMCallBack IGNORE = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onSuccess() {
        }
    };

    @Test
    public void savedSignatureLogsIntoImWithFriendConfirmation() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        SPUtils.put(app, "uid", "501");
        SPUtils.put(app, "usersig", "sig501");
        app.onCreate();
        // Lets what onCreate posted to the main thread run before the login user is read.
        Ui.idle();
        assertEquals(ConstantValue.PREFIX + "501", TIMManager.getInstance().getLoginUser());

        // another user's friend request now waits for this user's confirmation
        LoginBusiness.loginIm(ConstantValue.PREFIX + "502", "sig502", IGNORE);
        Ui.idle();
        TIMFriendshipManagerExt.getInstance().addFriend(
                Collections.singletonList(new TIMAddFriendRequest(ConstantValue.PREFIX + "501")), null);
        Ui.idle();
        // Logs 501 in again while 502's request waits. The asserts then show the request is still
        // pending and the two are not friends.
        app.loginIm();
        Ui.idle();
        assertTrue(TIMFriendshipManagerExt.getInstance().getPendingRequests().containsKey(ConstantValue.PREFIX + "502"));
        assertFalse(FriendshipInfo.getInstance().isFriend(ConstantValue.PREFIX + "502"));
    }

    @Test
    public void pushAliasOfSavedUidIsSetThenDeleted() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        SPUtils.put(app, "uid", "601");
        app.setAlias();
        app.deleteAlias();
        // The expected text is "removeAlias", the result true and the uid 601, joined without
        // spaces.
        assertTrue(ShadowLog.getLogsForTag("BaseApplication").stream().anyMatch(log -> log.msg.equals("removeAliastrue601")));
    }
}
