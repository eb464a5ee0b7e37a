/*
 * Lifecycle hooks that a host activity forwards to a page, each passing the activity so an
 * implementation need not keep a reference to it. Creation is split into before, during and after
 * hooks, followed by resume, pause and destroy.
 */
package com.qq.e.o.splash;

import android.app.Activity;
import android.os.Bundle;

/** A page shown by the SDK's host activity, driven through the activity's lifecycle. */
public interface SplashView {

    void onBeforeCreate(Activity activity, Bundle savedInstanceState);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onAfterCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onDestroy(Activity activity);

    /** Called before onCreate with the page's data (JSON). */
    void setAdData(int vskipTime, int skipTime, String adInfo, String placementID);
}
