/*
 * Checks the me tab logged out and logged in. It registers through LoginTest, then uses direct
 * backend calls to make another user reply to this user's post. It opens the tab again and waits
 * for the name and the unread dot before opening each row's screen in turn. Backend calls go
 * through HttpWrapper's async post and block on a poll until an answer arrives.
 */
package com.my.true8.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.model.ConstantValue;
import com.my.true8.ui.AboutUsActivity;
import com.my.true8.ui.MainPageActivity;
import com.my.true8.ui.MyCardsActivity;
import com.my.true8.ui.MyFavorsActivity;
import com.my.true8.ui.NotifyActivity;
import com.my.true8.ui.SettingActivity;
import com.my.true8.util.HttpWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AboutMeTest {

    /** Another client's request to the backend (key, value, key, value…); answers its JSON. */
    private static JsonObject call(String path, String... kv) {
        // Pairs the varargs two by two as key and value, so an even count is expected.
        List<KeyValue> params = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.add(new KeyValue(kv[i], kv[i + 1]));
        }
        // The callback may run on another thread, so the answer goes into an AtomicReference that
        // the wait polls.
        AtomicReference<String> answer = new AtomicReference<>();
        HttpWrapper.postData(path, params, answer::set);
        Ui.waitUntil(() -> answer.get() != null);
        return JsonParser.parseString(answer.get()).getAsJsonObject();
    }

    /**
     * Clicks a row of the given activity and returns the activity that click started.
     */
    private static Activity opened(Activity main, int row) {
        main.findViewById(row).performClick();
        return Ui.next(main);
    }

    @Test
    public void meTabShowsLoginStateAndOpensItsScreens() {
        Activity out = LoginTest.meTab();
        assertEquals(View.VISIBLE, out.findViewById(R.id.rl_nologin).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.rl_notify).getVisibility());

        LoginTest.register("me_user", "pw");
        String me = ConstantValue.uid;
        // This test adds the only post, so the latest list's first entry is its tid.
        call("&c=post&a=doadd", "fid", "2", "topictype", "真心话", "atc_title", "题", "atc_content", "内容", "uid", me);
        String tid = call("&c=list&a=latest", "page", "1", "perpage", "10")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("tid").getAsString();
        // The second user is registered straight on the backend, not through the UI, so the app
        // stays logged in as me_user.
        String other = call("&c=user&a=doreg", "username", "me_friend", "password", "pw")
                .getAsJsonObject("uinfo").get("uid").getAsString();
        call("&c=post&a=doreply", "tid", tid, "atc_content", "回复", "uid", other);

        // A fresh tab instance loads the login state and the notice count when it opens.
        Activity main = LoginTest.meTab();
        TextView name = (TextView) main.findViewById(R.id.tv_username);
        View dot = main.findViewById(R.id.v_dot);
        Ui.waitUntil(() -> name.getText().toString().equals("me_user") && dot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rl_nologin).getVisibility());

        // Each row is opened from the same main activity, one started activity per click.
        assertEquals(NotifyActivity.class, opened(main, R.id.rl_notify).getClass());
        assertEquals(MyCardsActivity.class, opened(main, R.id.ll_subject).getClass());
        assertEquals(MyFavorsActivity.class, opened(main, R.id.ll_favor).getClass());
        assertEquals(MainPageActivity.class, opened(main, R.id.ll_mainpage).getClass());
        Activity settings = opened(main, R.id.ll_setting);
        assertEquals(SettingActivity.class, settings.getClass());
        settings.findViewById(R.id.tv_clear_cache).performClick();
        assertEquals("清理缓存完成", ShadowToast.getTextOfLatestToast());
        // The update check is expected to find no newer version on the backend and say so in a
        // toast.
        settings.findViewById(R.id.tv_update).performClick();
        assertEquals("已是最近版本", ShadowToast.getTextOfLatestToast());
        // About is opened from the settings screen, not from the me tab.
        Activity about = opened(settings, R.id.tv_aboutus);
        assertEquals(AboutUsActivity.class, about.getClass());
        assertNotNull(about.findViewById(R.id.iv_back)); // the shared title bar
    }
}
