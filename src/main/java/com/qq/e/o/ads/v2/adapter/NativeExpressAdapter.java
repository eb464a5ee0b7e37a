/*
 * Builds a native express ad from an AdInfo configuration, shows it in the host container with a
 * round close button over its top-right corner, and passes the ad SDK's callbacks on to a
 * NativeADListener. The constructor checks the config and starts a one-ad load. onADLoaded then
 * adds the ad view and close layout to the container and calls render. onRenderSuccess shows the
 * close button and reports exposure. Clicks are passed on and reported, and closing the ad or
 * calling destroy tears down the ad view and empties the container. The adView, closeButton and
 * closeLayout fields are shared across these callbacks, so render success depends on a load having
 * run first.
 */
package com.qq.e.o.ads.v2.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.qq.e.download.AdSettings;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.util.ads.v2.base.AbstractNativeAd;
import com.qq.e.o.ads.v2.controller.NativeAdController;
import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.GdtAdInfo;
import com.qq.e.o.data.model.GdtPlacement;

import java.util.List;

public class NativeExpressAdapter extends AbstractNativeAd implements NativeExpressAD.NativeExpressADListener, NativeAdController {

    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView adView;
    private TextView closeButton;
    private RelativeLayout closeLayout;

    /**
     * Every close button made in initCloseButton shares this listener. The listener hears
     * onADClose before destroy removes the views, so it is told while the ad is still attached.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onADClose();
            }
            destroy();
        }
    };

    public NativeExpressAdapter(AdInfo adInfo, Activity activity, ViewGroup container,
                                NativeADListener listener) {
        super(adInfo, activity, container, listener);
        this.container = container;
        // Loading starts from the constructor, so callbacks such as onNoAD or onADLoaded can
        // arrive at any point after construction.
        loadFromConfig(adInfo);
    }

    /**
     * Accepts the config only when getSdt() is 0, the ad info is present, the placement list has a
     * non-null first entry and all four strings are non-empty. Any failure ends in
     * notifyAdInfoError and nothing is loaded. For example, an sdt of 1 or a list whose first item
     * is null each takes an error branch.
     */
    private void loadFromConfig(AdInfo adInfo) {
        if (adInfo.getSdt() == 0) {
            GdtAdInfo gdtAdInfo = adInfo.getGdtAd();
            if (gdtAdInfo != null) {
                String gdtan = gdtAdInfo.getGdtan();
                String gdtap = gdtAdInfo.getGdtap();
                String gdta = gdtAdInfo.getGdta();
                String gdtav = gdtAdInfo.getGdtAv();
                List<GdtPlacement> gdtPlacements = gdtAdInfo.getGdtapo();
                boolean validate = gdtPlacements != null && !gdtPlacements.isEmpty()
                        && gdtPlacements.get(0) != null
                        && !TextUtils.isEmpty(gdtan) && !TextUtils.isEmpty(gdtap)
                        && !TextUtils.isEmpty(gdta) && !TextUtils.isEmpty(gdtav);
                if (validate) {
                    // The three settings are written before loadGdtAd, so they are in place when
                    // the ad object is built. Only the first placement is ever used.
                    AdSettings.setGdtan(gdtan);
                    AdSettings.setGdtap(gdtap);
                    AdSettings.setGdtAv(gdtav);
                    loadGdtAd(gdta, gdtPlacements.get(0));
                } else {
                    notifyAdInfoError();
                }
            } else {
                notifyAdInfoError();
            }
        } else {
            notifyAdInfoError();
        }
    }

    /**
     * Accepts only a placement whose getGdtaps() is 4 and whose id string is non-empty.
     */
    private void loadGdtAd(String appId, GdtPlacement gdtPlacement) {
        int gdtaps = gdtPlacement.getGdtaps();
        String gdtapsd = gdtPlacement.getGdtapsd();
        if (gdtaps == 4) {
            if (!TextUtils.isEmpty(gdtapsd)) {
                // The adapter passes itself as the listener, so results arrive in onNoAD or
                // onADLoaded. The loadAD(1) call asks for a single ad, which matches onADLoaded
                // reading only index 0.
                nativeExpressAD = new NativeExpressAD(
                        activity,
                        createAdSize(),
                        appId,
                        gdtapsd,
                        this);
                // 请求广告
                nativeExpressAD.loadAD(1);
            } else {
                notifyAdInfoError();
            }
        } else {
            notifyAdInfoError();
        }
    }

    // 宽度铺满，高度自适应
    private ADSize createAdSize() {
        return new ADSize(-1, -2);
    }

    /**
     * Builds a fresh close layout on every load. The button is 40 dp wide with an oval,
     * half-transparent dark fill, and is pinned to the top right with a 7 dp margin on each side.
     * At density 2.0 that is 80 px wide with 14 px margins, and the margin is truncated to int.
     * The button starts hidden until onRenderSuccess makes it visible.
     */
    private void initCloseButton(Activity activity) {
        closeButton = new TextView(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.parseColor("#ffffffff"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.parseColor("#80000000"));
        buttonDrawable.setShape(GradientDrawable.OVAL);
        closeButton.setBackgroundDrawable(buttonDrawable);
        closeButton.setVisibility(View.GONE);

        float closeButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, activity.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) closeButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        closeButton.setOnClickListener(closeListener);

        closeLayout = new RelativeLayout(activity);
        closeLayout.addView(closeButton, params);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null) {
            listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // A second load replaces the old view, so the previous one is destroyed first.
        if (adView != null) {
            adView.destroy();
        }
        adView = list.get(0);
        initCloseButton(activity);
        // The close layout is added after the ad view, so it comes later in child order and is
        // drawn above it. render is called only once both views are in place.
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(closeLayout);
        adView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        // closeButton exists here only because onADLoaded created it before calling render.
        closeButton.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onADPresent();
        }
        // The 0 and 4 match the sdt and gdtaps values the load path accepted. Exposure is reported
        // on render success, not in onADExposure, which does nothing.
        reportExposure(activity.getApplicationContext(), 0, 4);
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        if (listener != null) {
            listener.onADClicked();
        }
        // Click reporting uses the same 0 and 4 pair as exposure.
        reportClick(activity.getApplicationContext(), 0, 4);
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    /**
     * Called both by the close listener and from outside. removeAllViews clears every child of the
     * container, including views the host added, not only the ad and close layout.
     */
    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

}
