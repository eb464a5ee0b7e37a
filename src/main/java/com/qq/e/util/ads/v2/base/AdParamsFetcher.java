/*
 * Answers a request for an ad type with an AdInfo that names sdt 0 and a single placement of that
 * type. The answer reaches handleAdInfo on the main thread. Nothing in this class calls
 * handleAdReqError.
 */
package com.qq.e.util.ads.v2.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.GdtAdInfo;
import com.qq.e.o.data.model.GdtPlacement;

import java.util.Collections;

/**
 * Asks the ad server which network serves an ad of the given type (1 banner, 2 interstitial,
 * 3 splash, 4 native). Stand-in for the ad server, whose address and protocol are not in the tree:
 * every request is answered, on the main thread, with the GDT network (sdt 0) and one placement of
 * the requested type. The ids only name this stand-in; it has no account with any ad network.
 */
public abstract class AdParamsFetcher {

    private static final String STAND_IN = "stand-in";

    public void fetchADParams(Context ctx, final int adType) {
        GdtPlacement placement = new GdtPlacement(adType, STAND_IN + "-" + adType);
        final AdInfo adInfo = new AdInfo(0,
                new GdtAdInfo(STAND_IN, STAND_IN, STAND_IN, STAND_IN, Collections.singletonList(placement)), null);
        // The answer is posted even when the caller is on the main thread, so handleAdInfo always
        // runs after fetchADParams has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleAdInfo(adInfo);
            }
        });
    }

    public abstract void handleAdInfo(AdInfo adInfo);

    public abstract void handleAdReqError(int errorCode, String error);
}
