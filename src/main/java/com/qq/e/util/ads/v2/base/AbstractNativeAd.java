/*
 * Keeps what every native adapter needs: the host activity, the container the ad goes in, and the
 * listener. The AdInfo argument is not stored here, so a subclass keeps what it needs of it.
 */
package com.qq.e.util.ads.v2.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;

/** Base of the native adapters: the host activity, the container and the listener. */
public abstract class AbstractNativeAd extends AbstractAd {

    protected Activity activity;
    protected ViewGroup container;
    protected NativeADListener listener;

    public AbstractNativeAd(AdInfo adInfo, Activity activity, ViewGroup container, NativeADListener listener) {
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
