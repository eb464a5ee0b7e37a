/*
 * Public entry point for a splash ad; unlike the other entry classes, it starts fetching type-3
 * parameters in its constructor, with no separate load call. The five-second timer runs from
 * construction until handleAdInfo or handleAdReqError cancels it. Adapter callbacks pass through
 * this class. skipped makes sure a skip is not followed by a time-over report for the same
 * showing.
 */
package com.qq.e.o.ads.v2.ads.splash;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.download.AppUtils;
import com.qq.e.download.LogUtils;
import com.qq.e.util.ads.v2.base.AdParamsFetcher;
import com.qq.e.o.ads.v2.controller.SplashAdController;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.ads.v2.factory.AdFactory;
import com.qq.e.o.data.model.AdInfo;

import java.util.Locale;

/**
 * 开屏广告
 *
 */
public class SplashAD extends AdParamsFetcher implements SplashADListener{

	private Activity activity;
	private ViewGroup container;
	private SplashADListener listener;
	private SplashAdController delegate;
	private boolean requestFailed = false;
	/**
	 * Set by onADSkip only while a listener exists; onADTimeOver reads it and then resets it.
	 */
	private boolean skipped = false;
	// Reports a timeout if no ad info arrives within five seconds.
	private CountDownTimer timeoutTimer = new CountDownTimer(5 * 1000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			if (null != listener && !requestFailed) {
				listener.onNoAD(new AdError(200004, "time out."));
				listener = null;
			}
		}
	};

	/**
	 * 广告Constructor
	 */
	public SplashAD(Activity activity, ViewGroup container, String channelId, String CPId, SplashADListener listener) {
		// On invalid arguments no fetch or timer starts, and the caller gets no callback.
		if (activity == null || container == null
				|| TextUtils.isEmpty(channelId) || TextUtils.isEmpty(CPId)) {
			Log.e("SplashAD", String.format(Locale.getDefault(),
					"params error,activity=%s adContainer=%s chId=%s cpId=%s", activity, container, channelId, CPId));
			return;
		}

		LogUtils.logInfo("");

		AppUtils.savePref(activity.getApplicationContext(), "", channelId);
		AppUtils.savePref(activity.getApplicationContext(), "", CPId);
		this.activity = activity;
		this.container = container;
		this.listener = listener;
		timeoutTimer.start();
		this.requestFailed = false;
		// The fetch starts last, after the timer and fields are set, so an early result already
		// finds activity and container in place.
		fetchADParams(this.activity.getApplicationContext(), 3);
	}

	@Override
	public void handleAdInfo(AdInfo adInfo) {
		LogUtils.logInfo("com.qq.e.o.ads.v2.splash.SplashAD handleAdInfo");
		// This object is the listener, so skip and time-over events pass through the filtering
		// below.
		delegate = AdFactory.createSplashAd(adInfo, activity, container, this);
		cancelTimeout();
	}

	@Override
	public void handleAdReqError(int err, String msg) {
		requestFailed = true;
		cancelTimeout();

		if (null != listener) {
			listener.onNoAD(new AdError(err, msg));
			listener = null;
		}
	}

	private void cancelTimeout() {
		timeoutTimer.cancel();
	}

	@Override
	public void onADDismissed() {
		if (listener != null) {
			listener.onADDismissed();
		}
	}

	@Override
	public void onNoAD(AdError adError) {
		if (listener != null) {
			listener.onNoAD(adError);
        }
    }

    @Override
    public void onADPresent() {
        if (listener != null) {
            listener.onADPresent();
        }

    }

    @Override
	public void onADClicked() {
		if (listener != null) {
			listener.onADClicked();
		}
	}

	@Override
	public void onADSkip() {
		// Cancelling a timer that has already stopped has no effect, so this is harmless.
		cancelTimeout();
		if (listener != null) {
			listener.onADSkip();
			// The flag is set after the callback and only when a listener exists, so a skip with
			// no listener does not suppress the next time-over.
			skipped = true;
		}
	}

	@Override
	public void onADTimeOver() {
		// Example: onADSkip followed by onADTimeOver delivers only the skip. The flag is then
		// reset to false, so a later time-over is delivered.
		if (listener != null && !skipped) {
			listener.onADTimeOver();
		}
		skipped = false;
	}

}
