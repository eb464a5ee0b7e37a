/*
 * Builds and drives an SDK interstitial from an AdInfo record. The constructor runs the same field
 * checks as the banner adapter and stores the app id, position id and version in AdSettings. It
 * then creates an InterstitialAD, registers this object as its listener and starts loading. SDK
 * callbacks are forwarded to the module's listener, and exposure and click are also reported.
 * show, close and destroy act on the stored ad; when there is none, they send onNoAD with code
 * 200006.
 */
package com.qq.e.o.ads.v2.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.download.AdSettings;
import com.qq.e.download.LogUtils;
import com.qq.e.util.ads.v2.base.AbstractInterstitialAd;
import com.qq.e.o.ads.v2.controller.AdPresenter;
import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.GdtAdInfo;
import com.qq.e.o.data.model.GdtPlacement;

import java.util.List;

/**
 * Interstitial ad shown through the GDT SDK.
 *
 */
public class InterstitialAdapter extends AbstractInterstitialAd implements InterstitialADListener,
		AdPresenter {

	/**
	 * Assigned in createInterstitial and cleared by destroy. If ad info was rejected it stays
	 * null, so show, close and destroy each report 200006.
	 */
	private InterstitialAD interstitialAD;

	public InterstitialAdapter(AdInfo adInfo, Activity activity,
			com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener interstitialADListener) {
		super(adInfo, activity, interstitialADListener);
		applyAdInfo(adInfo);
	}

	/**
	 * Only the first placement is used. Any failed check calls notifyAdInfoError, and no ad object
	 * is created.
	 */
	private void applyAdInfo(AdInfo adInfo) {
		if(adInfo.getSdt()==0) {
			GdtAdInfo gdtAdInfo = adInfo.getGdtAd();
			if (gdtAdInfo != null) {
				String appId = gdtAdInfo.getGdtan();
				String posId = gdtAdInfo.getGdtap();
				String gdtChId = gdtAdInfo.getGdta();
				String appVersion = gdtAdInfo.getGdtAv();

				List<GdtPlacement> placements = gdtAdInfo.getGdtapo();
				if (placements != null && !placements.isEmpty() && placements.get(0) != null
						&& !TextUtils.isEmpty(appId)
						&& !TextUtils.isEmpty(posId)
						&& !TextUtils.isEmpty(gdtChId)
						&& !TextUtils.isEmpty(appVersion)) {
					AdSettings.setAppId(appId);
					AdSettings.setPosId(posId);
					AdSettings.setAppVersion(appVersion);
					loadInterstitial(gdtChId, placements.get(0));
				} else {
					notifyAdInfoError();
				}
			} else {
				notifyAdInfoError();
			}
		}else {
			notifyAdInfoError();
		}
	}

	private void loadInterstitial(String chId, GdtPlacement placement) {
		int adType = placement.getGdtaps();
		String adPosId = placement.getGdtapsd();
		// Type 2 is required here, while the banner adapter requires 1; for example, a placement
		// with getGdtaps() == 1 ends in notifyAdInfoError.
		if (adType != 2) {
			notifyAdInfoError();
			return;
		}

		if (TextUtils.isEmpty(adPosId)) {
			notifyAdInfoError();
			return;
		}

		// This local shadows the field, but both refer to the same object because
		// createInterstitial assigns the field and then returns it.
		InterstitialAD interstitialAD = createInterstitial(chId, adPosId);
		interstitialAD.setADListener(this);
		interstitialAD.loadAD();
	}

	// Releases any previous ad before creating a new one.
	private InterstitialAD createInterstitial(String chId, String adPosId) {
		if (interstitialAD != null) {
			interstitialAD.closePopupWindow();
			interstitialAD.destroy();
			interstitialAD = null;
		}
		interstitialAD = new InterstitialAD(activity, chId, adPosId);
		return interstitialAD;
	}


	@Override
	public void onADReceive() {
		if(null!=listener) {
			// This callback is only forwarded. The exposure report is made in onADExposure.
			listener.onADReceive();
		}
	}

	@Override
	public void onNoAD(AdError adError) {
		if(null!=listener){
			// The SDK error is converted to the module's AdError, keeping its code and message.
			listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(adError.getErrorCode(),adError.getErrorMsg()));
		}
	}

	@Override
	public void onADOpened() {

	}

	@Override
	public void onADExposure() {
		LogUtils.logInfo("onADExposure");
		if(null!=listener) {
			listener.onADExposure();
		}
		// The pair 0, 2 is also used by reportClick below; the banner adapter passes 0, 1.
		reportExposure(activity.getApplicationContext(), 0, 2);
	}

	@Override
	public void onADClicked() {
		LogUtils.logInfo("onADClicked");
		if(null!=listener) {
			listener.onADClicked();
		}
		reportClick(activity.getApplicationContext(), 0, 2);
	}

	@Override
	public void onADLeftApplication() {

	}

	@Override
	public void onADClosed() {
		if(null!=listener) {
			listener.onADClosed();
		}
	}


	@Override
	public void show() {
		if (interstitialAD != null) {
			// The popup is shown over the activity that was given to the constructor.
			interstitialAD.showAsPopupWindow();
		} else {
			if(listener!=null){
				// The same code and message are used by show, close and destroy whenever no ad
				// exists; the entry classes use 200004 for their timeout.
				listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(200006,"iad null."));
			}
		}
	}

	@Override
	public void close() {
		if (interstitialAD != null) {
			interstitialAD.closePopupWindow();
		} else {
			if (listener != null) {
				listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(200006, "iad null."));
			}
		}
	}

	@Override
	public void destroy() {
		// The field is set to null after destroy, so a second destroy call takes the else branch
		// and reports 200006 through onNoAD.
		if (interstitialAD != null) {
			interstitialAD.destroy();
			interstitialAD = null;
		} else {
			if (listener != null) {
				listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(200006, "iad null."));
			}
		}
	}
}
