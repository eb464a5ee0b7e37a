/*
 * Keeps what every interstitial adapter needs: the host activity and the listener. The AdInfo
 * argument is not stored here, so a subclass keeps what it needs of it.
 */
package com.qq.e.util.ads.v2.base;

import android.app.Activity;

import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;

/** Base of the interstitial adapters: the host activity and the listener. */
public abstract class AbstractInterstitialAd extends AbstractAd {

    protected Activity activity;
    protected InterstitialADListener listener;

    public AbstractInterstitialAd(AdInfo adInfo, Activity activity, InterstitialADListener listener) {
        this.activity = activity;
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
