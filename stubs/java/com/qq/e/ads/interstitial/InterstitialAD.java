// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.InterstitialAD (closed library, no registry serves it).
// Plain stand-in: the network is not reached and every load answers "no ad".
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private InterstitialADListener listener;

    /**
     * activity, appId and posId are ignored, and no ad request is ever made.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    /** Answers onNoAD on the main thread. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    /** No ad was received, so there is nothing to show. */
    public void showAsPopupWindow() {
    }

    /**
     * Does nothing here.
     */
    public void closePopupWindow() {
    }

    public void destroy() {
        listener = null;
    }
}
