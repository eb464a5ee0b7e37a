/*
 * Robolectric tests for registration, password login, QQ and WeChat login, and logout. The file
 * also holds static helpers that the other tests in the package reuse: meTab, loginScreen, type
 * and register. Each flow starts on the me tab of the main tabs and taps through to the screen
 * under test. It then checks the app's login state in ConstantValue and SPUtils, and the
 * TIMManager login user. That user is expected to be ConstantValue.PREFIX plus the uid after a
 * login, and empty after logout. Server answers arrive asynchronously, so tests wait until a next
 * activity is queued or a toast appears.
 */
package com.my.true8.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.coom.BaseApplication;
import com.my.true8.model.ConstantValue;
import com.my.true8.ui.AccountManageActivity;
import com.my.true8.ui.LoginActivity;
import com.my.true8.ui.LoginOldActivity;
import com.my.true8.ui.MainTabbarActivity;
import com.my.true8.ui.RegistActivity;
import com.my.true8.util.SPUtils;
import com.my.true8.wxapi.WXEntryActivity;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Used as the context for the screens opened and the preferences read below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The main tabs' me tab after the start, where the user granted the permissions asked. */
    static Activity meTab() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Every permission the manifest requests is granted up front, so the start finds them
            // all already held, as if the user had allowed them.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail. The checked exception is
            // turned into a test failure so callers need no throws clause.
            throw new AssertionError(e);
        }
        // The package is also marked as ignoring battery optimizations, the state a user who
        // allowed this would leave.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Activity main = Ui.open(new Intent(app, MainTabbarActivity.class));
        // The me tab's radio button switches tabs. Idling then runs the fragment change, so the
        // tab's buttons can be found.
        main.findViewById(R.id.rb_aboutme).performClick();
        Ui.idle();
        return main;
    }

    /** The login screen as a logged-out user reaches it: the me tab's login button. */
    static Activity loginScreen() {
        Activity main = meTab();
        main.findViewById(R.id.btn_login).performClick();
        return Ui.next(main);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Registers a new user from the login screen; answers the account screen that opens. */
    static Activity register(String name, String password) {
        Activity login = loginScreen();
        // Registration is reached through the older login screen: tv_login_old opens it, and its
        // tv_button1 opens the register screen.
        login.findViewById(R.id.tv_login_old).performClick();
        Activity old = Ui.next(login);
        old.findViewById(R.id.tv_button1).performClick();
        Activity reg = Ui.next(old);
        type(reg, R.id.et_username, name);
        type(reg, R.id.et_psw, password);
        type(reg, R.id.et_confirm_psw, password);
        reg.findViewById(R.id.tv_regist).performClick();
        // The next screen starts only after the server answers. Peeking leaves the intent queued,
        // so the following call still finds it.
        Ui.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return Ui.next(reg);
    }

    @Test
    public void registerRefusesMismatchAndEmptyThenLogsIntoAppAndIm() {
        Activity login = loginScreen();
        login.findViewById(R.id.tv_login_old).performClick();
        Activity old = Ui.next(login);
        old.findViewById(R.id.tv_button1).performClick();
        Activity reg = Ui.next(old);
        assertEquals(RegistActivity.class, reg.getClass());

        type(reg, R.id.et_username, "reg_user");
        type(reg, R.id.et_psw, "pw1");
        // With the confirm box empty, the screen refuses with a toast and starts nothing.
        reg.findViewById(R.id.tv_regist).performClick();
        assertEquals("请输入确认密码后,再点击注册", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_confirm_psw, "pw2");
        // pw1 against pw2 is refused as a mismatch before any request is sent.
        reg.findViewById(R.id.tv_regist).performClick();
        assertEquals("两次密码不同，请检查后,再点击注册", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_confirm_psw, "pw1");
        reg.findViewById(R.id.tv_regist).performClick();
        Ui.waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        // Registration opens the account screen with type 1; the QQ and WeChat tests below expect
        // 2 instead.
        assertEquals(AccountManageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(ConstantValue.isLogin());
        // The IM login user is the app's uid with ConstantValue.PREFIX in front, showing that both
        // the app login and the IM login happened.
        assertEquals(ConstantValue.PREFIX + ConstantValue.uid, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void loginShowsServerErrorThenEntersAndLogsInAgainAtNextStart() {
        register("login_user", "secret");
        // Clearing the uid in memory and in preferences leaves the app logged out while the
        // account still exists on the server.
        ConstantValue.uid = "";
        SPUtils.remove(app, "uid");

        Activity login = loginScreen();
        login.findViewById(R.id.tv_login_old).performClick();
        Activity old = Ui.next(login);
        type(old, R.id.et_username, "login_user");
        type(old, R.id.et_psw, "wrong");
        old.findViewById(R.id.tv_login).performClick();
        // The wrong password goes to the server, and the server's error text comes back as a
        // toast.
        Ui.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(old, R.id.et_psw, "secret");
        old.findViewById(R.id.tv_login).performClick();
        Ui.waitUntil(() -> shadowOf(old).peekNextStartedActivity() != null);
        assertEquals(MainTabbarActivity.class, Ui.next(old).getClass());
        String uid = ConstantValue.uid;
        // A successful login stores the uid in preferences as well as in ConstantValue.
        assertEquals(uid, SPUtils.get(app, "uid", ""));
        assertEquals(ConstantValue.PREFIX + uid, TIMManager.getInstance().getLoginUser());

        // the next start, with the signature gone: the saved name and password log in again
        SPUtils.remove(app, "usersig");
        ((BaseApplication) app).onCreate();
        // Right after the restart the IM session is empty. The login awaited next is therefore a
        // new one, not the earlier session carried over.
        assertEquals("", TIMManager.getInstance().getLoginUser());
        Ui.waitUntil(() -> (ConstantValue.PREFIX + uid).equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void qqLoginFirstOpensAccountScreenLaterMainTabs() {
        Activity login = loginScreen();
        // The first QQ login creates an account, so the account screen opens with type 2.
        login.findViewById(R.id.iv_login_qq).performClick();
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent first = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountManageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(2, first.getIntExtra("type", 0));
        assertEquals(ConstantValue.PREFIX + ConstantValue.uid, TIMManager.getInstance().getLoginUser());

        // A login screen opened directly, with its tv_login_qq, leads straight to the main tabs
        // this second time.
        Activity again = Ui.open(new Intent(app, LoginActivity.class));
        again.findViewById(R.id.tv_login_qq).performClick();
        Ui.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainTabbarActivity.class, Ui.next(again).getClass());
    }

    @Test
    public void wechatLoginGoesThroughTheSdkAndItsAnswer() {
        Activity login = loginScreen();
        // With no WeChat package installed, the tap only shows a toast.
        login.findViewById(R.id.tv_login_weixin).performClick();
        assertEquals("本机未安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once a package named com.tencent.mm is installed, the tap on iv_login_weixin must start
        // an intent aimed at that package.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        login.findViewById(R.id.iv_login_weixin).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());

        // WeChat answers the app's entry activity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle bundle = new Bundle();
        // toBundle writes the response, with its code, into the bundle the answer intent carries.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + ConstantValue.WX_APP_ID;
        // The answer is an intent to WXEntryActivity carrying the response bundle and the message
        // extras the entry reads, with the app's WX_APP_ID inside the content.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 638058496, "com.tencent.mm"));
        Activity entry = Ui.open(answer);
        // The entry activity finishes as soon as it has handled the answer.
        assertTrue(entry.isFinishing());

        // Pausing and resuming the login screen stands in for returning from WeChat. The test
        // expects the login to carry on from there with the received code.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        Ui.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent first = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountManageActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(2, first.getIntExtra("type", 0));
        assertEquals(ConstantValue.PREFIX + ConstantValue.uid, TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void logoutEndsAppAndImSessionsAndOpensLogin() {
        register("logout_user", "pw");
        Activity main = meTab();
        main.findViewById(R.id.btn_account_manage).performClick();
        Activity manage = Ui.next(main);
        manage.findViewById(R.id.btn_logout).performClick();
        Ui.idle();
        // Logout must clear the uid, end the IM session and remove the stored usersig, so reading
        // it yields the null default.
        assertEquals(LoginActivity.class, Ui.next(manage).getClass());
        assertEquals("", ConstantValue.uid);
        assertEquals("", TIMManager.getInstance().getLoginUser());
        assertNull(SPUtils.get(app, "usersig", null));
    }
}
