/*
 * Hosts the wv_splash SplashView and forwards the activity lifecycle to it, passing along the ad
 * JSON from the starting intent.
 */
package com.qq.e.o.x;

import android.app.Activity;
import android.os.Bundle;

import com.qq.e.download.ActivityStack;
import com.qq.e.o.splash.SplashLoaderFactory;
import com.qq.e.o.splash.SplashView;

/**
 * The SDK's host activity for a landing page: shows the web page view ("wv_splash") with the
 * {@link com.qq.e.o.h5.LandingPage} JSON it was started with.
 */
public class DActivity extends Activity {

    public static final String EXTRA_AD_DATA = "ad_data";

    private SplashView splashView;
    private boolean foreground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        splashView = SplashLoaderFactory.createLoader("wv_splash");
        // The two zeros and the empty string are passed as they stand; only the intent extra
        // carries data.
        splashView.setAdData(0, 0, getIntent().getStringExtra(EXTRA_AD_DATA), "");
        // The view gets its data and onBeforeCreate before super.onCreate. It gets onCreate and
        // onAfterCreate only after the activity is in ActivityStack.
        splashView.onBeforeCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        splashView.onCreate(this, savedInstanceState);
        splashView.onAfterCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // foreground is true only between onResume and onPause.
        foreground = true;
        splashView.onResume(this);
    }

    @Override
    protected void onPause() {
        foreground = false;
        splashView.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        splashView.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity by default; ActivityStack
        // decides.
        ActivityStack.handleBackPress();
    }

    public boolean isForeground() {
        return foreground;
    }
}
