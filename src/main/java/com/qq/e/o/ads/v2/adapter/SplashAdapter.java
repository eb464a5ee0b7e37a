/*
 * Shows a splash ad from an AdInfo configuration inside a FrameLayout placed in the host
 * container, with a countdown skip label at the top right, and passes the ad SDK's callbacks on to
 * the app's SplashADListener. The constructor builds the views first, then checks the config and
 * creates the SplashAD with those views; no separate load call is made here. Present and click
 * events are passed on and reported. Each countdown tick updates the label and signals time over
 * when the rounded seconds reach zero.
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
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.GdtAdInfo;
import com.qq.e.o.data.model.GdtPlacement;
import com.qq.e.download.AdSettings;
import com.qq.e.o.ads.v2.controller.SplashAdController;
import com.qq.e.util.ads.v2.base.AbstractSplashAd;

import java.util.List;
import java.util.Locale;

public class SplashAdapter extends AbstractSplashAd implements SplashADListener, SplashAdController {

    private SplashAD splashAD;
    private TextView skipView;
    private TextView tickText;
    FrameLayout splashContainer;

    /**
     * Both the label and its wrapping layout use this listener, so a tap on either only tells the
     * listener onADSkip; nothing here dismisses the ad.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onADSkip();
            }
        }
    };

    public SplashAdapter(AdInfo adInfo, Activity activity, ViewGroup container,
                         com.qq.e.o.ads.v2.ads.splash.SplashADListener listener) {
        super(adInfo, activity, container, listener);
        // initViews must run first because loadGdtAd hands splashContainer and skipView to the
        // SplashAD, and they would be null otherwise.
        initViews(activity);
        loadFromConfig(adInfo);
    }

    /**
     * Applies the same checks as the native adapter: getSdt() must be 0, the ad info must be
     * present, the first placement must be non-null and all four strings must be non-empty.
     * Otherwise notifyAdInfoError is called and no ad is created.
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

    private void loadGdtAd(String appId, GdtPlacement gdtPlacement) {
        int gdtaps = gdtPlacement.getGdtaps();
        String gdtapsd = gdtPlacement.getGdtapsd();
        // Only a placement whose getGdtaps() is 3 and whose id string is non-empty is accepted.
        // For example, a gdtaps of 4 goes to notifyAdInfoError.
        if (gdtaps == 3) {
            if (!TextUtils.isEmpty(gdtapsd)) {
                // The adapter passes itself as the listener, so results come back through onNoAD,
                // onADPresent and the other callbacks below.
                splashAD = new SplashAD(activity, splashContainer, skipView, appId,
                        gdtapsd, this, 5000);
            } else {
                notifyAdInfoError();
            }
        } else {
            notifyAdInfoError();
        }
    }

    /**
     * Adds three children to the host container in this order: the ad FrameLayout, the empty
     * transparent skipView handed to the SplashAD, and a layout holding the label. The label comes
     * last, so it is drawn on top. The label is 96 dp wide with 16 dp margins at the top right,
     * which at density 2.0 is 192 px and 32 px.
     */
    private void initViews(Activity activity) {
        skipView = new TextView(activity);

        GradientDrawable skipDrawable = new GradientDrawable();
        skipDrawable.setColor(Color.parseColor("#00000000"));
        skipDrawable.setShape(GradientDrawable.RECTANGLE);
        skipView.setBackgroundDrawable(skipDrawable);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        tickText = new TextView(activity);
        tickText.setText("点击跳过");
        tickText.setTextColor(Color.parseColor("#ffffffff"));
        tickText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tickText.setGravity(Gravity.CENTER);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.parseColor("#80000000"));
        buttonDrawable.setShape(GradientDrawable.RECTANGLE);
        tickText.setBackgroundDrawable(buttonDrawable);
        float closeButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, activity.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) closeButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);

        tickText.setOnClickListener(skipListener);

        relativeLayout.addView(tickText, params);

        splashContainer = new FrameLayout(activity);
        container.addView(splashContainer);
        // skipView is given the same params object as the label.
        container.addView(skipView, params);
        container.addView(relativeLayout);

        relativeLayout.setOnClickListener(skipListener);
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
            listener.onNoAD(new com.qq.e.o.ads.v2.error.AdError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    @Override
    public void onADPresent() {
        if (listener != null) {
            listener.onADPresent();
        }
        // The 0 and 3 match the sdt and gdtaps values the load path accepted, and click reporting
        // uses the same pair.
        reportExposure(activity.getApplicationContext(), 0, 3);
    }

    @Override
    public void onADClicked() {
        if (listener != null) {
            listener.onADClicked();
        }
        reportClick(activity.getApplicationContext(), 0, 3);
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds to the nearest second: 4600 ms gives 5, 500 ms gives 1 and 400 ms gives 0. So
        // onADTimeOver fires for any tick below 500 ms, and the label then shows a count of 0.
        int time = Math.round(millisUntilFinished / 1000f);
        if (listener != null && time == 0) {
            listener.onADTimeOver();
        }
        tickText.setText(String.format(Locale.getDefault(), "点击跳过 %d", time));
    }
}
