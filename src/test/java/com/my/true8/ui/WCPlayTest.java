/*
 * Registers a user and adds two posts through the backend so the community list shows its header
 * card, then clicks the header into WCPlayActivity. Group rows are clicked before and after a
 * package com.tencent.mm is installed. The test checks the copied number, the not-installed toast,
 * the copy hint and that an activity in that package is eventually started.
 */
package com.my.true8.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WCPlayTest {

    @Test
    public void everyGroupCopiesItsNumberAndOpensWeChatWhenInstalled() {
        // the community list marks its first card as the header once it has two cards
        String uid = HttpUtil.get(URL + "&c=user&a=doreg&username=wc_me&password=pw").replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        for (int i = 0; i < 2; i++) {
            HttpUtil.get(URL + "&c=post&a=doadd&uid=" + uid + "&atc_title=t&atc_content=c&topictype=1");
        }
        Activity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainTabbarActivity.class));
        // A one-element array lets the lambda store the header it finds for use after the wait.
        View[] header = new View[1];
        Ui.waitUntil(() -> (header[0] = header(main.getWindow().getDecorView())) != null);
        header[0].performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<WCPlayActivity> controller = Robolectric.buildActivity(WCPlayActivity.class, intent).setup();
        Activity groups = controller.get();
        ClipboardManager clipboard = (ClipboardManager) groups.getSystemService(Context.CLIPBOARD_SERVICE);
        View hint = groups.findViewById(R.id.iv_copy_hint);

        groups.findViewById(R.id.ll_open_wx_group1).performClick();
        assertEquals("wxgroup0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("本机未安装微信应用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, hint.getVisibility());

        // The shadow package manager lists a package as installed from a PackageInfo whose
        // applicationInfo carries the same package name.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(groups.getPackageManager()).installPackage(weChat);
        // Pausing and resuming makes the activity look again at which packages are installed.
        controller.pause().resume();
        groups.findViewById(R.id.ll_open_wx_group3).performClick();
        assertEquals("wxgroup0003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        groups.findViewById(R.id.ll_open_wx_group2).performClick();
        // Group 2's number is copied as well, and only with the package present does the copy hint
        // become visible.
        assertEquals("1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The package's activity starts after the copy, so the test polls; peek leaves the
        // started-activity queue untouched on each poll.
        Ui.waitUntil(() -> {
            Intent started = shadowOf(groups).peekNextStartedActivity();
            return started.getComponent() != null && "com.tencent.mm".equals(started.getComponent().getPackageName());
        });
    }

    /**
     * Base client query that every backend call here extends.
     */
    private static final String URL = "http://www.app.example/client.php?m=client&os=1";

    /** The header row of the community list, once shown. */
    private static View header(View view) {
        // Depth-first search of visible views; an invisible subtree is skipped whole, and the
        // first match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The id alone is not enough: the text must also match, and the cast to TextView happens
        // only once the id matches.
        if (view.getId() == R.id.v_hearder && "微信群玩法".equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = header(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
