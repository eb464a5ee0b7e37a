/*
 * Public entry point for an interstitial. The constructor validates and stores its arguments but
 * starts no request; loadAD starts the five-second timer and asks AdParamsFetcher for type-2
 * parameters. handleAdInfo builds the delegate through AdFactory and hands it the caller's
 * listener directly, so adapter callbacks do not pass through this class. showAD, closeAD and
 * destroy only forward to that delegate and do nothing before it exists.
 */
package com.qq.e.o.ads.v2.ads.interstitial;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.download.AppUtils;
import com.qq.e.util.ads.v2.base.AdParamsFetcher;
import com.qq.e.o.ads.v2.controller.AdPresenter;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.ads.v2.factory.AdFactory;
import com.qq.e.o.data.model.AdInfo;

import java.util.Locale;

/**
 * 插屏广告
 *
 */
public class InterstitialAD extends AdParamsFetcher {

    private AdPresenter delegate;
    private Activity activity;
    private InterstitialADListener listener;
    /**
     * True once a delegate is built or a request error arrives; the timer reports a timeout only
     * while it is false.
     */
    private boolean requestDone = false;
    // Reports a timeout if no ad info arrives within five seconds.
    private CountDownTimer timeoutTimer = new CountDownTimer(5 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (null != listener && !requestDone) {
                listener.onNoAD(new AdError(200004, "time out."));
                // The listener is dropped here, but a delegate built later already holds its own
                // reference from the factory call.
                listener = null;
            }
        }
    };

    /**
     * 广告Constructor
     */
    public InterstitialAD(Activity activity, String channelId, String CPId, InterstitialADListener listener) {
        if (activity == null
                || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(CPId)) {
            Log.e("InterstitialAD", String.format(Locale.getDefault(),
                    "params error,activity=%s chId=%s cpId=%s", activity, channelId, CPId));
            return;
        }
        AppUtils.savePref(activity.getApplicationContext(), "", channelId);
        AppUtils.savePref(activity.getApplicationContext(), "", CPId);
        this.activity = activity;
        // Unlike the banner, native and splash classes, no timer starts here; it starts in loadAD.
        this.listener = listener;
    }

    /**
     * 加载广告
     */
    public void loadAD() {
        // The timer is started and the flag reset before the fetch, so a result that arrives
        // immediately finds both already in place.
        timeoutTimer.start();
        requestDone = false;
        fetchADParams(activity.getApplicationContext(), 2);
    }

    /**
     * 展示插屏广告
     */
    public void showAD() {
        if (delegate != null) {
            delegate.show();
        }
    }

    /**
     * 关闭插屏广告
     */
    public void closeAD() {
        if (delegate != null) {
            delegate.close();
        }
    }

    /**
     * 释放插屏广告
     */
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public void handleAdInfo(AdInfo adInfo) {
        // The caller's listener goes straight to the adapter. When the factory returns null,
        // requestDone stays false, but cancelTimeout still runs, so no timeout follows.
        delegate = AdFactory.createInterstitialAd(adInfo, activity, listener);
        if (delegate != null) {
            requestDone = true;
        }
        cancelTimeout();
    }

    @Override
    public void handleAdReqError(int errorCode, String error) {
        requestDone = true;
        cancelTimeout();
        if (null != listener) {
            listener.onNoAD(new AdError(errorCode, error));
            // The listener is cleared so this class reports at most one error; a later timer
            // expiry then finds it null.
            listener = null;
        }
    }

    private void cancelTimeout() {
        timeoutTimer.cancel();
    }

}
