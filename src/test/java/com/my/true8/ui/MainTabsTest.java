/*
 * Runs one long scenario on MainTabbarActivity against the test backend. Two users are registered
 * over HTTP so that one reply gives the first user an unread notice, and the backend's newest
 * version is set. The scenario then walks the tabs and the game selector and comes back. It checks
 * the notice flag, the number of update dialogs per activity and the double-back exit.
 */
package com.my.true8.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.server.AppServer;
import com.my.true8.util.HttpUtil;
import com.my.true8.util.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsGameAndBackNoticeFlagUpdateDialogAndDoubleBack() throws Exception {
        // another user replied to this user's post: one unread notice
        String me = call("&c=user&a=doreg&username=tabs_me&password=pw").getJSONObject("uinfo").getString("uid");
        String other = call("&c=user&a=doreg&username=tabs_other&password=pw").getJSONObject("uinfo").getString("uid");
        String tid = call("&c=post&a=doadd&uid=" + me + "&atc_title=t&atc_content=c&topictype=1")
                .getJSONObject("data").getString("tid");
        call("&c=post&a=doreply&uid=" + other + "&tid=" + tid + "&atc_content=r&pid=");
        // Storing the uid makes the app act as the first user, whose post got the reply.
        SPUtils.put(RuntimeEnvironment.getApplication(), "uid", me);

        // A version number above the app's own should make the tabs activity show exactly one
        // update dialog.
        AppServer.setNewestVersion(2, "2.0", null);
        Intent tabs = new Intent(RuntimeEnvironment.getApplication(), MainTabbarActivity.class);
        Activity main = Ui.open(tabs);
        Ui.waitUntil(() -> updateDialogs(main) == 1);
        assertEquals(CommunityFragment.class, shown(main));
        main.findViewById(R.id.rb_friend).performClick();
        Ui.idle();
        assertEquals(FriendsFragment.class, shown(main));
        main.findViewById(R.id.rb_aboutme).performClick();
        Ui.idle();
        assertEquals(AboutMeFragment.class, shown(main));

        main.findViewById(R.id.rb_game).performClick();
        Activity selector = Ui.next(main);
        assertEquals(GameSelectorActivity.class, selector.getClass());
        back(selector);
        assertTrue(selector.isFinishing());
        // Robolectric does not deliver activity results by itself, so the selector's result code
        // is handed to main by hand; main must then switch back to the community tab.
        shadowOf(main).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), null);
        Ui.idle();
        assertEquals(CommunityFragment.class, shown(main));

        View flag = main.findViewById(R.id.tv_new_msg_flag);
        Ui.waitUntil(() -> flag.getVisibility() == View.VISIBLE);

        // with the backend's version the app's own, no update dialog
        AppServer.setNewestVersion(1, "1.0", null);
        // A second tabs activity opened from the same intent must show the notice flag without an
        // update dialog.
        Activity second = Ui.open(tabs);
        View secondFlag = second.findViewById(R.id.tv_new_msg_flag);
        Ui.waitUntil(() -> secondFlag.getVisibility() == View.VISIBLE);
        assertEquals(0, updateDialogs(second));

        // The first back only warns with a toast; the second finishes main, and the still-open
        // second instance is expected to finish with it.
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(second.isFinishing());
    }

    private static JSONObject call(String query) throws Exception {
        return new JSONObject(HttpUtil.get("http://www.app.example/client.php?m=client&os=1" + query));
    }

    /**
     * Counts shown AlertDialogs whose title contains the version marker and whose context wraps
     * this very activity, so dialogs of the other tabs activity are not counted.
     */
    private static int updateDialogs(Activity owner) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == owner && dialog instanceof AlertDialog
                    && shadowOf((AlertDialog) dialog).getTitle().toString().contains("新版本")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first added fragment that is not hidden, or null; this relies on the other tab
     * fragments being hidden while one is shown.
     */
    private static Class<?> shown(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment.getClass();
            }
        }
        return null;
    }

    /**
     * Sends a down and an up event, as a real key press does, then idles so posted work like the
     * toast or finish runs.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ui.idle();
    }
}
