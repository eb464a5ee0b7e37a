package com.my.true8.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.im.FriendshipInfo;
import com.tencent.imsdk.TIMFriendAllowType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.business.LoginBusiness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitingRequestIsShownAndAcceptingMakesBothFriends() {
        String me = ConstantValue.PREFIX + "911";
        String asker = ConstantValue.PREFIX + "912";
        LoginBusiness.loginIm(me, "sig", null);
        TIMFriendshipManager.getInstance().modifyProfile(new TIMFriendshipManager.ModifyUserProfileParam()
                .setAllowType(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM), null);
        LoginBusiness.loginIm(asker, "sig", null);
        TIMFriendshipManagerExt.getInstance().addFriend(Collections.singletonList(
                new TIMAddFriendRequest(me).setAddWording("我是912")), null);
        idle();
        LoginBusiness.loginIm(me, "sig", null);
        idle();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactFragment contact = new ContactFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, contact).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        LinearLayout requests = (LinearLayout) contact.getView().findViewById(R.id.ll_requests);
        assertEquals(1, requests.getChildCount());
        assertEquals("我是912", ((TextView) requests.getChildAt(0).findViewById(R.id.tv_wording)).getText().toString());

        requests.getChildAt(0).findViewById(R.id.btn_accept).performClick();
        idle();
        assertEquals(0, requests.getChildCount());
        assertEquals(1, ((ListView) contact.getView().findViewById(R.id.lv_friends)).getAdapter().getCount());
        assertTrue(FriendshipInfo.getInstance().isFriend(asker));
        LoginBusiness.loginIm(asker, "sig", null);
        idle();
        assertTrue(FriendshipInfo.getInstance().isFriend(me));
    }
}
