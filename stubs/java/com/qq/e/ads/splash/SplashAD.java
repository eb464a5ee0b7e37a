// Stand-in for the GDT ad SDK's com.qq.e.ads.splash.SplashAD (closed library, no registry serves it).
// Plain stand-in: the network is not reached and every request answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/** A splash ad requested as it is made; answers onNoAD on the main thread after the constructor returns. */
public class SplashAD {

    public SplashAD(Activity activity, ViewGroup adContainer, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        // adContainer, skipView, appId, posId and fetchDelay are ignored, and nothing is fetched
        // or shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }
}
