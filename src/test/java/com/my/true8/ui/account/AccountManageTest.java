/*
 * Robolectric tests that drive the account management screen and the avatar picker from end to
 * end. Each test first registers a new user through the LoginTest helpers, then reaches its
 * screens from the me tab and acts on views by id. A screen started for a result is opened, filled
 * in and confirmed. Its result code and intent are then handed back to the starter through the
 * starter's shadow, so the starter gets what a real return would bring. Avatar flows chain three
 * steps: the source chosen in a dialog, the crop, and the upload. Because loading goes over the
 * network, tests poll until the stored "avatar" preference is set or an image view shows a bitmap
 * other than the default icon.
 */
package com.my.true8.ui.account;

import static com.my.true8.ui.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.ui.AboutMeFragment;
import com.my.true8.ui.AccountManageActivity;
import com.my.true8.ui.LoginOldActivity;
import com.my.true8.ui.MainTabbarActivity;
import com.my.true8.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    /**
     * The Robolectric application of the running test, used as the context for opening screens and
     * reading preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen the given one started for a result, lets the user act, hands the result back. */
    private static Activity edit(Activity from, int row, int field, String text, int confirm) {
        // Tapping the row makes the starter start the editor. The shadow records that intent, and
        // taking it here removes it from the queue, so a later call sees only later starts.
        from.findViewById(row).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        Activity screen = Ui.open(started);
        // A field id of 0 means nothing is typed. The gender editor is called this way, and the
        // confirm id passed for it is the choice button itself.
        if (field != 0) {
            type(screen, field, text);
        }
        screen.findViewById(confirm).performClick();
        // The editor's result code and intent are read only after it finishes, once it has set
        // them.
        Ui.waitUntil(screen::isFinishing);
        // Robolectric does not return the result by itself. receiveResult passes the code and
        // intent to the starter's onActivityResult, matched to the very intent the starter began
        // with.
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** An image the loader brought from the server, not the default avatar. */
    private static boolean shown(ImageView view) {
        // Both checks are needed. The default avatar can also be a BitmapDrawable, so only one not
        // created from R.mipmap.defultico counts as a loaded image.
        return view.getDrawable() instanceof BitmapDrawable
                && shadowOf(view.getDrawable()).getCreatedFromResId() != R.mipmap.defultico;
    }

    /** Taps the avatar, then 更换头像, then the given source; answers the intent that source started. */
    private static Intent choose(Activity screen, int source) {
        screen.findViewById(R.id.iv_realicon).performClick();
        // The latest dialog is looked up again for each tap. This works whether the source list
        // shows in the same dialog or in a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_face_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The image the screen then handed to the crop. */
    private static Uri cropped(Activity screen) {
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop must be the very next start after the source's answer; any other start still
        // queued would fail this assertion.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop.getData();
    }

    private static Activity accountScreen() {
        Activity main = LoginTest.meTab();
        main.findViewById(R.id.btn_account_manage).performClick();
        Activity manage = Ui.next(main);
        // An empty user name means the user info has not loaded yet. The tests that read the
        // screen's fields rely on this wait.
        Ui.waitUntil(() -> text(manage, R.id.tv_username).length() > 0);
        return manage;
    }

    @Test
    public void nicknameGenderIntroChangedAndShownThenNewPasswordLogsIn() {
        // The password "old" is typed again below as the current password when it is changed.
        LoginTest.register("acct_user", "old");
        Activity manage = accountScreen();
        manage.findViewById(R.id.ll_change_nickname).performClick();
        Activity nickname = Ui.next(manage);
        nickname.findViewById(R.id.iv_back).performClick();
        assertTrue(nickname.isFinishing()); // the back arrow closes it
        // Each edit hands its result back before the next one begins, so the screen gets the
        // nickname, then the gender, then the intro, in that order.
        edit(manage, R.id.ll_change_nickname, R.id.et_new_nickname, "新昵称", R.id.btn_confirm);
        edit(manage, R.id.ll_change_gender, 0, null, R.id.btn_woman);
        edit(manage, R.id.tv_edit_intro, R.id.et_intro, "一句简介", R.id.btn_confirm);
        assertEquals("新昵称", text(manage, R.id.tv_username));
        assertEquals("女", text(manage, R.id.tv_gender));
        assertEquals("一句简介", text(manage, R.id.tv_intro));
        // A newly opened account screen must show the same three values. This shows they were
        // kept, not only drawn on the first screen.
        String shown = Ui.text(accountScreen());
        assertTrue(shown, shown.contains("[新昵称]") && shown.contains("[女]") && shown.contains("[一句简介]"));

        manage.findViewById(R.id.ll_change_psw).performClick();
        Activity psw = Ui.next(manage);
        assertNotNull(psw.findViewById(R.id.iv_back)); // the shared title bar
        type(psw, R.id.et_old_psw, "old");
        type(psw, R.id.et_new_psw, "new");
        type(psw, R.id.et_repeat_psw, "new");
        psw.findViewById(R.id.btn_confirm).performClick();
        Ui.waitUntil(psw::isFinishing);

        // Logging in with the new nickname as the user name and the new password, then landing on
        // the main tabs, shows both changes took effect for login.
        Activity login = Ui.open(new Intent(app, LoginOldActivity.class));
        type(login, R.id.et_username, "新昵称");
        type(login, R.id.et_psw, "new");
        login.findViewById(R.id.tv_login).performClick();
        Ui.waitUntil(login::isFinishing);
        assertEquals(MainTabbarActivity.class, Ui.next(login).getClass());
    }

    @Test
    public void avatarPickedCroppedUploadedAndShownOnMeTabAndAccountScreen() {
        LoginTest.register("face_user", "pw");
        Activity main = LoginTest.meTab();
        ImageView meIcon = (ImageView) main.findViewById(R.id.iv_realicon);
        meIcon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_face_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_select_face_from_album).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album answers with a media content URI, which the me tab must pass on to a crop.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop answers with a 200 by 200 bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // The avatar preference is read here with an empty default, so a non-empty value means an
        // avatar URL has been stored.
        Ui.waitUntil(() -> !((String) SPUtils.get(app, "avatar", "")).isEmpty());
        String avatar = (String) SPUtils.get(app, "avatar", "");
        assertTrue(avatar, avatar.startsWith("http://"));
        Ui.waitUntil(() -> shown(meIcon));
        main.findViewById(R.id.btn_account_manage).performClick();
        Activity manage = Ui.next(main);
        Ui.waitUntil(() -> shown((ImageView) manage.findViewById(R.id.iv_realicon)));
        // A second main tabs screen must load the stored avatar too, not only the screen that
        // uploaded it.
        Activity again = LoginTest.meTab();
        Ui.waitUntil(() -> shown((ImageView) again.findViewById(R.id.iv_realicon)));
    }

    @Test
    public void cameraPhotoAndDocumentPicksAreCroppedOnMeTabAndAccountScreen() {
        LoginTest.register("crop_user", "pw");
        Activity main = LoginTest.meTab();
        main.findViewById(R.id.btn_account_manage).performClick();
        // Ui.next(main) is called when the array is built, right after the tap. The me tab and the
        // account screen then go through the same steps.
        for (Activity screen : new Activity[] {main, Ui.next(main)}) {
            Intent camera = choose(screen, R.id.rl_select_face_photo);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent()); // a camera app that answers an intent
            // An empty camera answer means the screen must crop the file it asked the camera to
            // write, which is the EXTRA_OUTPUT URI of the capture intent.
            assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped(screen));
            Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/42");
            shadowOf(screen).receiveResult(choose(screen, R.id.rl_select_face_from_album), Activity.RESULT_OK,
                    new Intent().setData(download));
            // A downloads document URI is handed to the crop unchanged.
            assertEquals(download, cropped(screen));
            shadowOf(screen).receiveResult(choose(screen, R.id.rl_select_face_from_album), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
            // A media documents URI with the id image%3A7, which decodes to image:7, is turned
            // into row 7 of the external images table before the crop.
            assertEquals(Uri.parse("content://media/external/images/media/7"), cropped(screen));
        }
    }

    @Test
    public void avatarUploadedAfterUserInfoFailedToLoadIsShown() throws IOException {
        LoginTest.register("offline_user", "pw");
        // The proxy port is saved so it can be put back once the failed loads have been seen.
        String port = System.getProperty("http.proxyPort");
        // The socket binds a free port, and the try block closes it straight away, so nothing
        // listens on the port the proxy setting now names.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // the network is down
        }
        // Toasts already shown during registration are counted, so the wait below looks only for
        // the two new ones.
        int toasts = ShadowToast.shownToastCount();
        // The me fragment is hosted in a bare FragmentActivity, so it runs without the main tabs
        // around it.
        FragmentActivity me = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        me.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AboutMeFragment()).commit();
        Activity manage = Ui.open(new Intent(app, AccountManageActivity.class));
        Ui.waitUntil(() -> ShadowToast.shownToastCount() >= toasts + 2); // both user info loads failed
        System.setProperty("http.proxyPort", port);
        // With the proxy setting restored, each screen must still show the avatar it uploads, even
        // though its user info never loaded.
        for (Activity screen : new Activity[] {me, manage}) {
            shadowOf(screen).receiveResult(choose(screen, R.id.rl_select_face_from_album), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
            Ui.waitUntil(() -> shown((ImageView) screen.findViewById(R.id.iv_realicon)));
        }
    }
}
