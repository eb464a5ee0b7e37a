/*
 * Drives the launcher and the guide through Robolectric. launch opens the package's launch intent,
 * gives every permission the splash requested the same answer, and idles the main looper. Each
 * test then reads the next started activity, the latest toast or the finishing state. One test
 * starts BackgroundService by hand and waits for both question tables to reach version 2. The
 * @After hook resets static state so no flag or open database carries into the next test.
 */
package com.my.true8.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.dao.TruthDao;
import com.my.true8.service.BackgroundService;
import com.my.true8.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The launcher after the first run, a denied permission, leaving the guide by a drag, and the question sync the start runs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void newProcess() throws Exception {
        // a new process starts with the splash's static flag cleared and no question database open
        SplashHxAdActivity.mDisrupt = false;
        // Clearing TruthDao's singleton field by reflection forces the next getInstance to open
        // the database afresh, as a new process would.
        Field dao = TruthDao.class.getDeclaredField("truthDao");
        dao.setAccessible(true);
        dao.set(null, null);
    }

    @Test
    public void laterRunsGoStraightToTheMainTabs() {
        // Marks the first run as done, so the launcher is expected to skip the guide.
        SPUtils.put(app, "is_first", false);
        Activity splash = launch(PackageManager.PERMISSION_GRANTED);
        assertEquals(MainTabbarActivity.class, Ui.next(splash).getClass());
    }

    @Test
    public void aDragThatDoesNotMoveOnTheLastGuidePageLeavesTheGuide() {
        Activity guide = Ui.open(new Intent(app, GuideActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_content);
        // Jumps to the last page without animation; a fake drag begun and ended with no movement
        // is the gesture the guide treats as leaving.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.beginFakeDrag();
        pager.endFakeDrag();
        Ui.idle();
        assertEquals(MainTabbarActivity.class, Ui.next(guide).getClass());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aDenialOpensTheAppSettingsAndClosesTheSplash() {
        Activity splash = launch(PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must target this app's own details page through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theStartBringsNewerQuestionListsIntoBothTables() {
        // The application's start only queues BackgroundService in the shadow; Robolectric does
        // not run it, so the service is built and started by hand.
        assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        // The service works off the main thread; both stored version keys reaching "2" marks that
        // the local and online lists were both replaced.
        Ui.waitUntil(() -> "2".equals(SPUtils.get(app, "game_version", ""))
                && "2".equals(SPUtils.get(app, "game_onlineversion", "")));
        TruthDao dao = TruthDao.getInstance(app);
        // Eight rows with a known first question show that the backend's list, not the seeded raw
        // file, now fills the table.
        assertEquals(8, dao.select("0").size());
        assertEquals("你做过最丢脸的一件事是什么？", dao.select("0").get(0).getContent());
        assertEquals(8, dao.selectOnlineDb("1").size());
        assertEquals("说出你最尴尬的一次约会经历。", dao.selectOnlineDb("1").get(0).getContent());
    }

    /** Opens the launcher and answers its permission request for every permission. */
    private Activity launch(int answer) {
        // Cleared here as well as after each test, so the splash always starts from the flag's
        // fresh state.
        SplashHxAdActivity.mDisrupt = false;
        Activity splash = Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        // A grant is also recorded on the shadow app so later permission checks agree with the
        // answer; a denial only goes through the results array.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The request code and permission names are echoed back from the splash's own last
        // request, so the callback matches what it asked for.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Ui.idle();
        return splash;
    }
}
