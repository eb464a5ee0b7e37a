/*
 * Drives the app from its launcher activity to the main tabs as a user would. It grants the
 * permissions the first screen asked for and lets queued work run. It then pages through the
 * guide, taps its pages, and checks which screens were reached and that the guide closed. Each
 * screen is printed with its visible texts.
 */
package com.my.true8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;

import com.my.true8.ui.GuideActivity;
import com.my.true8.ui.MainTabbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start, which the README's start command runs: the manifest's launcher under Robolectric, with the
 * backend replacement running (TestBaseApplication starts it before the app); the splash's permissions granted as a
 * user would, the splash and its ad stand-in run out, the first-run guide passed. Prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsGuideThenMainTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // Ui.open already idles the main looper, so the splash has made its permission request by
        // the time it is read.
        Activity splash = show(Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Granting on the shadow application makes later permission checks pass. The result array
        // is all zeros, and 0 is PERMISSION_GRANTED for every entry.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Ui.idle();

        Activity guide = show(Ui.next(splash));
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_content);
        // The pager opens on page 0, so the loop starts at page 1. Idling after each move lets
        // page-change work run.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            Ui.idle();
        }
        // Every page view the pager holds is clicked; the test needs only one of them to start the
        // next screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }

        Activity main = show(Ui.next(guide));
        assertEquals(MainTabbarActivity.class, main.getClass());
        // The guide must finish itself once it has opened the main tabs.
        assertTrue(guide.isFinishing());
    }

    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + Ui.text(screen));
        return screen;
    }
}
