/*
 * Public entry point for a native ad. The constructor validates its arguments, stores the ids in
 * preferences, keeps the activity, container, listener and close flag, and starts a five-second
 * timer. loadAD requests type-4 parameters. handleAdInfo builds the delegate through AdFactory
 * with this object as its listener. A request error or the timer's expiry reports onNoAD and drops
 * the listener. Adapter callbacks are forwarded through this class, and destroy goes to the
 * delegate when one exists.
 */
package com.qq.e.o.ads.v2.ads.nativ;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.download.LogUtils;
import com.qq.e.download.AppUtils;
import com.qq.e.util.ads.v2.base.AdParamsFetcher;
import com.qq.e.o.ads.v2.controller.NativeAdController;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.ads.v2.factory.AdFactory;
import com.qq.e.o.data.model.AdInfo;

import java.util.Locale;

/**
 * NativeAD
 *
 */
public class NativeAD extends AdParamsFetcher implements NativeADListener, NativeAdController {

	private Activity activity;
	private ViewGroup container;
	private NativeADListener listener;
	private NativeAdController delegate;
    /**
     * Passed unchanged to AdFactory.createNativeAd.
     */
    private boolean closeEnabled=false;

	/**
	 * Set only by handleAdReqError, so the timer does not follow a request error with a timeout
	 * report.
	 */
	private boolean requestFailed = false;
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
	public NativeAD(Activity activity, ViewGroup container, String channelId, String CPId, NativeADListener listener, boolean closeEnabled) {
		if (activity == null || container == null
				|| TextUtils.isEmpty(channelId) || TextUtils.isEmpty(CPId)) {
			Log.e("NativeAD", String.format(Locale.getDefault(),
					"params error,activity=%s adContainer=%s chId=%s cpId=%s", activity, container, channelId, CPId));
			return;
		}

		LogUtils.logInfo("");

		AppUtils.savePref(activity.getApplicationContext(), "", channelId);
		AppUtils.savePref(activity.getApplicationContext(), "", CPId);
		this.activity = activity;
		this.container = container;
		this.listener = listener;
		// The countdown starts at construction, so any time before loadAD counts toward the five
		// seconds.
		timeoutTimer.start();
		this.requestFailed = false;
		this.closeEnabled=closeEnabled;
	}

	@Override
	public void handleAdInfo(AdInfo adInfo) {
		LogUtils.logInfo("com.qq.e.o.ads.v2.splash.Native handleAdInfo");
		// Because this object is the listener, the adapter's callbacks reach the caller through
		// the forwarding methods below.
		delegate = AdFactory.createNativeAd(adInfo, activity, container, this,closeEnabled);
		cancelTimeout();
	}

	@Override
	public void handleAdReqError(int err, String msg) {
		requestFailed = true;
		cancelTimeout();

		if (null != listener) {
			listener.onNoAD(new AdError(err, msg));
			// The listener is cleared, so any callbacks that arrive later are dropped.
			listener = null;
		}
	}

	private void cancelTimeout() {
		timeoutTimer.cancel();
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
	public void onADClose() {
		cancelTimeout();

		if (listener != null) {
			listener.onADClose();
		}
	}

	public void loadAD() {
		// Requests type 4, unlike the banner (1), interstitial (2) and splash (3) requests.
		fetchADParams(activity.getApplicationContext(), 4);
	}

	@Override
	public void destroy() {
		if (delegate != null) {
			delegate.destroy();
		}
	}

}
