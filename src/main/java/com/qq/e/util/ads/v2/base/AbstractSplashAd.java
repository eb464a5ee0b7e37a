/*
 * Keeps what every splash adapter needs: the host activity, the container the splash goes in, and
 * the listener. The AdInfo argument is not stored here, so a subclass keeps what it needs of it.
 */
package com.qq.e.util.ads.v2.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;

/** Base of the splash adapters: the host activity, the container and the listener. */
public abstract class AbstractSplashAd extends AbstractAd {

    protected Activity activity;
    protected ViewGroup container;
    protected SplashADListener listener;

    public AbstractSplashAd(AdInfo adInfo, Activity activity, ViewGroup container, SplashADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    /** The config names no usable placement for this adapter. */
    protected void notifyAdInfoError() {
        // With no listener the error goes unreported; otherwise onNoAD gets code 200001.
        if (listener != null) {
            listener.onNoAD(new AdError(AD_INFO_ERROR, "ad info error."));
        }
    }
}
