/*
 * Turns an AdInfo into a concrete ad object for splash, interstitial, banner or native placements
 * by switching on adInfo.getSdt(): 0 yields the adapter class (SplashAdapter, InterstitialAdapter,
 * BannerAdapter, NativeExpressAdapter) and 1 the matching H5 class. Any other value calls the
 * listener's onNoAD with error 200005 "un_support_ad_type" and returns null, so callers must
 * null-check the result. The methods keep no state and do not depend on each other. Each reads
 * adInfo directly, so a null adInfo throws.
 */
package com.qq.e.o.ads.v2.factory;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.download.LogUtils;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.adapter.BannerAdapter;
import com.qq.e.o.ads.v2.adapter.H5BannerAd;
import com.qq.e.o.ads.v2.adapter.H5InterstitialAd;
import com.qq.e.o.ads.v2.adapter.H5NativeAd;
import com.qq.e.o.ads.v2.adapter.H5SplashAd;
import com.qq.e.o.ads.v2.adapter.InterstitialAdapter;
import com.qq.e.o.ads.v2.adapter.NativeExpressAdapter;
import com.qq.e.o.ads.v2.adapter.SplashAdapter;
import com.qq.e.o.ads.v2.controller.AdPresenter;
import com.qq.e.o.ads.v2.controller.BannerDelegate;
import com.qq.e.o.ads.v2.controller.NativeAdController;
import com.qq.e.o.ads.v2.controller.SplashAdController;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;

/**
 * 广告工厂,根据不同广告类型创建不同广告控制实现
 */
public final class AdFactory {

    /**
     * For an unknown sdt, null comes back only after onNoAD has already fired. With a null
     * listener, that failure shows only in the log.
     */
    public static SplashAdController createSplashAd(AdInfo adInfo, Activity activity, ViewGroup container,
                                                    SplashADListener listener) {
        switch (adInfo.getSdt()) {
            case 0:
                // 广点通广告
                LogUtils.logInfo("to GDT");
                return new SplashAdapter(adInfo, activity, container, listener);
            case 1:
                LogUtils.logInfo("to H5");
                return new H5SplashAd(adInfo, activity, container, listener);
            default:
                LogUtils.logInfo("error to default");
                if (listener != null) {
                    // The error is delivered synchronously, before this factory method returns, so
                    // a listener that reacts to onNoAD runs while the caller is still waiting on
                    // the result.
                    listener.onNoAD(new AdError(200005, "un_support_ad_type"));
                }
                break;
        }
        return null;
    }

    /**
     * Uses the same dispatch as splash but takes no container and writes no log lines. The result
     * is typed as AdPresenter, so callers reach it only through show, close and destroy.
     */
    public static AdPresenter createInterstitialAd(AdInfo adInfo, Activity activity, InterstitialADListener listener) {
        switch (adInfo.getSdt()) {
            case 0:
                return new InterstitialAdapter(adInfo, activity, listener);
            case 1:
                return new H5InterstitialAd(adInfo, activity, listener);
            default:
                if (listener != null) {
                    listener.onNoAD(new AdError(200005, "un_support_ad_type"));
                }
        }
        return null;
    }

    public static BannerDelegate createBannerAd(AdInfo adInfo, Activity activity, ViewGroup container,
                                                BannerADListener listener) {
        // Unlike the other factories, this one logs the whole AdInfo before dispatching, which
        // relies on AdInfo's toString.
        LogUtils.logInfo("adInfo : " + adInfo.toString());
        BannerDelegate delegate = null;
        switch (adInfo.getSdt()) {
            case 0:
                // 广点通广告
                LogUtils.logInfo("to GDT");
                delegate = new BannerAdapter(adInfo, activity, container, listener);
                break;
            case 1:
                LogUtils.logInfo("to H5");
                delegate = new H5BannerAd(adInfo, activity, container, listener);
                break;
            default:
                LogUtils.logInfo("error to default");
                if (listener != null) {
                    listener.onNoAD(new AdError(200005, "un_support_ad_type"));
                }
        }
        // delegate stays null on the default branch, matching the null return of the other
        // factories.
        return delegate;
    }

    /**
     * closeEnabled reaches only H5NativeAd; the NativeExpressAdapter path does not use it.
     */
    public static NativeAdController createNativeAd(AdInfo adInfo, Activity activity, ViewGroup container,
                                                    NativeADListener listener, boolean closeEnabled) {
        switch (adInfo.getSdt()) {
            case 0:
                LogUtils.logInfo("to GDT native");
                return new NativeExpressAdapter(adInfo, activity, container, listener);
            case 1:
                LogUtils.logInfo("to H5 native");
                return new H5NativeAd(adInfo, activity, container, listener, closeEnabled);
            default:
                LogUtils.logInfo("error to default");
                if (listener != null) {
                    listener.onNoAD(new AdError(200005, "un_support_ad_type"));
                }
        }
        return null;
    }

}
