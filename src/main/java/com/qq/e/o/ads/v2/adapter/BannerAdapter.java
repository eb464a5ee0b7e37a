/*
 * Turns an AdInfo record into a loaded banner. The constructor checks the record's fields and
 * stores the app id, position id and app version in the static AdSettings. It then builds a
 * BannerView inside the caller's container and starts loading it. SDK banner callbacks are
 * translated to the module's BannerADListener, and receipt and click are also reported through
 * reportExposure and reportClick. Any missing or mismatched field ends in notifyAdInfoError, and
 * no view is created.
 */
package com.qq.e.o.ads.v2.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.qq.e.download.AdSettings;
import com.qq.e.download.LogUtils;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.util.ads.v2.base.AbstractBannerAd;
import com.qq.e.o.ads.v2.controller.BannerDelegate;
import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.GdtAdInfo;
import com.qq.e.o.data.model.GdtPlacement;

import java.util.List;

/**
 * Banner ad shown through the GDT SDK.
 *
 */
public class BannerAdapter extends AbstractBannerAd implements BannerDelegate {
	/**
	 * Set only when loadBanner gets past both of its checks; it stays null after any
	 * notifyAdInfoError, and destroy then does nothing.
	 */
	BannerView bannerView;
	/**
	 * The same container handed to the superclass; the banner view is added to it in loadBanner.
	 */
	ViewGroup bannerContainer;

	public BannerAdapter(AdInfo adInfo, Activity activity, ViewGroup container, BannerADListener bannerADListener) {
		super(adInfo, activity, container, bannerADListener);
		this.bannerContainer=container;
		applyAdInfo(adInfo);
	}

	/**
	 * Accepts only getSdt() == 0 with a non-null getGdtAd, a non-empty placement list whose first
	 * entry is non-null, and four non-empty strings. Every other path calls notifyAdInfoError, and
	 * later placements in the list are never looked at.
	 */
	private void applyAdInfo(AdInfo adInfo) {
		if (adInfo.getSdt() == 0) {
			GdtAdInfo gdtAdInfo = adInfo.getGdtAd();
			if (gdtAdInfo != null) {
				String appId = gdtAdInfo.getGdtan();
				String posId = gdtAdInfo.getGdtap();
				String gdtChId = gdtAdInfo.getGdta();
				String appVersion = gdtAdInfo.getGdtAv();
				List<GdtPlacement> placements = gdtAdInfo.getGdtapo();
				if(placements!=null && !placements.isEmpty() && placements.get(0)!=null && !TextUtils.isEmpty(appId)
						&& !TextUtils.isEmpty(posId)
						&& !TextUtils.isEmpty(gdtChId)
						&& !TextUtils.isEmpty(appVersion)){
					// These are static settings written before the view is built, so the last
					// adapter to get this far decides their values.
					AdSettings.setAppId(appId);
					AdSettings.setPosId(posId);
					AdSettings.setAppVersion(appVersion);
					loadBanner(gdtChId, placements.get(0));
				}else {
					notifyAdInfoError();
				}
			}else {
				notifyAdInfoError();
			}
		} else {
			notifyAdInfoError();
		}
	}

	private void loadBanner(String chId, GdtPlacement placement) {
		int adType = placement.getGdtaps();
		String adPosId = placement.getGdtapsd();
		// Only type 1 is accepted here; the interstitial adapter requires 2 for the same field, so
		// a placement with getGdtaps() == 2 is rejected by this adapter.
		if (adType != 1) {
			notifyAdInfoError();
			return;
		}

		if (TextUtils.isEmpty(adPosId)) {
			notifyAdInfoError();
			return;
		}

		bannerView = new BannerView(activity,ADSize.BANNER,chId,adPosId);
		// The view is attached before loadAD runs, at full width with its height wrapping its
		// content.
		bannerContainer.addView(bannerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		bannerView.setShowClose(true);
		bannerView.setADListener(new com.qq.e.ads.banner.BannerADListener() {
			@Override
			public void onNoAD(AdError adError) {
				// The listener may be null. The SDK error is rewrapped in the module's AdError,
				// keeping its code and message.
				if(listener!=null){
					listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(adError.getErrorCode(),adError.getErrorMsg()));
				}
			}

			@Override
			public void onADReceiv() {
				if(listener!=null){
					listener.onADPresent();
				}
				// Exposure is reported on receipt, because onADExposure below is empty. The pair
				// 0, 1 matches reportClick here; the interstitial adapter passes 0, 2.
				reportExposure(activity.getApplicationContext(),0,1);
			}

			@Override
			public void onADExposure() {

			}

			@Override
			public void onADClosed() {

			}

			@Override
			public void onADClicked() {
				LogUtils.logInfo("onADClicked");
				if(listener!=null){
					listener.onADClicked();
				}
				reportClick(activity.getApplicationContext(),0,1);
			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADOpenOverlay() {

			}

			@Override
			public void onADCloseOverlay() {

			}
		});

		bannerView.loadAD();
	}



	@Override
	public void destroy() {
		// The view is destroyed but not removed from bannerContainer.
		if(bannerView!=null){
			bannerView.destroy();
		}
	}
}
