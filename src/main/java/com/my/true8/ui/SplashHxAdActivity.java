/*
 * Shows a full-screen splash ad and then moves on to the guide screen or the main tab screen.
 * onCreate builds two stacked full-screen layers: a container for the ad and, on top of it, a
 * holder with a fallback image. On Android 6.0 and later it first checks four runtime permissions
 * and loads the ad only if all of them are granted; otherwise it sends the user to the app's
 * settings page and closes. The ad SDK reports back through the SplashADListener methods: when the
 * ad appears the fallback layer is hidden, and a skip, a timeout or a load failure calls next. The
 * static mDisrupt flag, switched by onResume and onPause, lets next navigate only while the
 * activity is in the foreground, and otherwise defers the move until the next onResume.
 */
package com.my.true8.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.util.SPUtils;
import com.qq.e.o.ads.v2.ads.splash.SplashAD;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 开屏广告
 */
public class SplashHxAdActivity extends BaseActivity implements SplashADListener {

    private static final String TAG = "SplashAD";
    private SplashAD splashAD;
    private FrameLayout container;
    private FrameLayout splashHolder;
    /**
     * Static, so every instance of this activity shares it. It is true while the activity is
     * resumed, and next reads it to choose between navigating now and arming a deferred
     * navigation.
     */
    public static boolean mDisrupt = false;//广告页面显示期间是否跳转过

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before setContentView so the splash is laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getContentView());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            // 如果是Android6.0以下的机器，默认在安装时获得了所有权限，可以直接调用SDK
            fetchSplashAD(this, container, this);
        }
    }

    /**
     * Builds the view tree and also assigns the container and splashHolder fields, which
     * fetchSplashAD and onADPresent use later, so it must run before either of them.
     */
    private View getContentView() {
        // 这里是使用FrameLayout作为根布局，包含一个容器和一个开屏的占位符，填充整个屏幕
        FrameLayout contentView = new FrameLayout(this);
        FrameLayout.LayoutParams contentViewLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewLP);

        container = new FrameLayout(this);
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(container, containerLP);

        // Added after container, so this layer is drawn on top and covers the ad area with the
        // fallback image until onADPresent hides it.
        splashHolder = new FrameLayout(this);
        FrameLayout.LayoutParams splashHolderP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(splashHolder, splashHolderP);
        setSplashHolder(splashHolder);
        return contentView;
    }

    /**
     * 在占位容器中放入开屏打底图片
     */
    public void setSplashHolder(FrameLayout container) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.splash);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Collects the permissions from getNeedCheckPermissions that are not yet granted. If none are
     * missing, the ad loads at once; otherwise only the missing ones are requested with code 1024,
     * which onRequestPermissionsResult checks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        List<String> lackedPermission = new ArrayList<String>();
        List<String> needCheckPermissions = getNeedCheckPermissions();
        for (String needCheckPermission : needCheckPermissions) {
            if (checkSelfPermission(needCheckPermission) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(needCheckPermission);
            }
        }

        // 权限都已经有了，可以直接调用SDK
        if (lackedPermission.size() == 0) {
            fetchSplashAD(this, container, this);
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false on the first denied entry; an empty array has no denied entry and so counts as
     * all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad loads only for request code 1024 with every permission granted; any denial, or
        // any other request code, goes to handleNoPermissions, which leaves this screen.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchSplashAD(this, container, this);
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            handleNoPermissions(permissions, grantResults);
        }
    }

    /**
     * The SplashAD is built with the container to draw into and this activity as its listener, so
     * the callbacks below drive the rest of the flow.
     */
    private void fetchSplashAD(Activity activity, ViewGroup container, SplashADListener listener) {
        // 广告位ID
        String pid = "YOUR_POS_ID";
        splashAD = new SplashAD(activity, container, "YOUR_APP_ID", pid, listener);
    }


    @Override
    public void onADDismissed() {
        Log.i(TAG, "SplashADDismissed");
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "LoadSplashADFail, eCode=" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
        // A failed load takes the same exit path as a skip or a timeout.
        next(this);
    }

    @Override
    public void onADPresent() {
        Log.i(TAG, "SplashADPresent");
        // Hides the fallback image layer so the ad in the container underneath becomes visible.
        splashHolder.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {
        Log.i(TAG, "SplashADClicked");
    }

    @Override
    public void onADSkip() {
        Log.i(TAG, "onADClose");
        next(this);
    }

    @Override
    public void onADTimeOver() {
        Log.i(TAG, "onADTimeOver");
        next(this);
    }

    /**
     * Fixed set of four permissions checked at startup; Arrays.asList returns a fixed-size list,
     * so callers cannot add to it.
     */
    public List<String> getNeedCheckPermissions() {
        String[] needCheckPermissions = new String[] {
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"};
        return Arrays.asList(needCheckPermissions);
    }

    /**
     * Shows a hint, opens the system details page for this app's own package so the user can grant
     * permissions there, and then finishes the splash.
     */
    public void handleNoPermissions(String[] permissions, int[] grantResults) {
        Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }
    /**
     * Example: the ad times out while the activity is resumed, so mDisrupt is true and next
     * navigates and finishes. If the user had left, say after clicking the ad, onPause made
     * mDisrupt false, so next only sets it to true; the later onResume then sees true and calls
     * next again, which now navigates.
     */
    public void next(Activity context) {
        if (mDisrupt) {
            // is_first defaults to true, so the first launch goes to GuideActivity and stores
            // false; later launches go straight to MainTabbarActivity.
            boolean isFirst = (boolean) SPUtils.get(getApplicationContext(), "is_first", true);
            if (isFirst) {
                startActivity(new Intent(SplashHxAdActivity.this, GuideActivity.class));
                SPUtils.put(getApplicationContext(), "is_first", false);
            } else {
                startActivity(new Intent(SplashHxAdActivity.this, MainTabbarActivity.class));
            }
            finish();
        } else {
            mDisrupt = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A navigation that next armed while the activity was paused is carried out here.
        if (mDisrupt) {
            next(this);
        }
        // 设置一个变量来控制当前开屏页面是否可以跳转，防止用户切换到后台等导致开屏被跳过的情况
        mDisrupt = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background so that an ad ending now defers navigation
        // instead of navigating.
        mDisrupt = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //拦截返回键、Home键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
