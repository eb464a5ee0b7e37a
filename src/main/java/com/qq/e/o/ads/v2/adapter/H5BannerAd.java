/*
 * Places a banner ad inside the caller's container by borrowing the web view that H5Manager holds
 * and driving it through two bridge calls. The adapter keeps state across its asynchronous steps:
 * appId and posId from the config, the web view and close button built once init succeeds, and
 * bridgeListener, which every bridge outcome passes through. Each outcome reaches the
 * BannerADListener from the base class as present or click, each with a report, or as close, or as
 * a no-ad error carrying the failing status.
 */
package com.qq.e.o.ads.v2.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.download.DisplayUtils;
import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.controller.BannerDelegate;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;
import com.qq.e.o.data.model.ZtAdConfig;
import com.qq.e.o.data.model.ZtPlacement;
import com.qq.e.o.h5.AdRequest;
import com.qq.e.o.h5.AdResponse;
import com.qq.e.o.h5.H5Listener;
import com.qq.e.o.h5.H5Manager;
import com.qq.e.o.splash.view.util.AdDeviceInfo;
import com.qq.e.o.splash.view.util.DeviceInfoProvider;
import com.qq.e.o.web.BridgeWebView;
import com.qq.e.o.web.CallBackFunction;
import com.qq.e.util.ads.v2.base.AbstractBannerAd;

import java.util.List;

/**
 * Banner shown in a BridgeWebView from H5Manager. The flow is: constructor, then loadFromConfig,
 * then H5Manager.init, then onInitResult, then the bridge "loadAd" call, then onReady, then
 * showAd, then onLoaded. This class is also the H5Listener it passes in, so bridge results come
 * back to its own callbacks.
 */
public class H5BannerAd extends AbstractBannerAd implements BannerDelegate, H5Listener {

    /**
     * Null until init succeeds and again after destroy. Both bridge calls and destroy read it.
     */
    private BridgeWebView webView;
    /**
     * Total 5500 ms with 1000 ms steps. Android's CountDownTimer ticks once right at start(), near
     * 5500, and onFinish reports 0. The values go to bridgeListener, which is this adapter, where
     * onTimeUpdated does nothing. The timer starts only in onLoaded.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (bridgeListener != null) {
                bridgeListener.onTimeUpdated(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            if (bridgeListener != null) {
                bridgeListener.onTimeUpdated(0);
            }
        }
    };

    private TextView closeButton;
    /**
     * Package-private. initCloseButton fills it, and onInitResult reads it right afterwards.
     */
    RelativeLayout.LayoutParams closeParams;
    /**
     * Set only in loadBannerAd. The local appId in loadFromConfig shadows it.
     */
    private String appId;
    private String posId;
    /**
     * The listener hears onADClose before destroy() detaches the web view and clears the
     * container.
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

    /**
     * Set in loadAd to the listener passed there, which onInitResult passes as this adapter. All
     * bridge outcomes and timer ticks go through it.
     */
    private H5Listener bridgeListener;

    public H5BannerAd(AdInfo adInfo, Activity activity, ViewGroup container, BannerADListener listener) {
        super(adInfo, activity, container, listener);
        // An invalid placement calls notifyAdInfoError before the constructor returns.
        loadFromConfig(adInfo);
    }

    /**
     * Only getSdt() == 1 is handled. Unlike loadBannerAd, a different getSdt(), a null config or
     * an empty placement list calls no error callback, so the listener hears nothing. appId is
     * passed on without an emptiness check.
     */
    private void loadFromConfig(AdInfo adInfo) {
        if (adInfo.getSdt() == 1) {
            ZtAdConfig ztAdConfig = adInfo.getZTAdConfig();
            LogUtils.logInfo("ztAdConfig ; " + ztAdConfig);
            if (ztAdConfig != null) {
                String appId = ztAdConfig.getZta();
                List<ZtPlacement> ztapo = ztAdConfig.getZtapo();
                if (ztapo != null && !ztapo.isEmpty()) {
                    // Only the first placement in the list is tried, and the rest are never used.
                    loadBannerAd(appId, ztapo.get(0));
                }
            }
        }
    }

    /**
     * Accepts only getZtaps() == 1 with a non-empty id string. appId and posId are kept in fields
     * because they are used later, in onInitResult, after the asynchronous init.
     */
    private void loadBannerAd(String appId, ZtPlacement ztPlacement) {
        int ztaps = ztPlacement.getZtaps();
        String ztapsd = ztPlacement.getZtapsd();
        if (ztaps == 1) {
            if (!TextUtils.isEmpty(ztapsd)) {
                this.appId = appId;
                this.posId = ztapsd;
                // The result comes back through onInitResult on this adapter.
                H5Manager.getInstance().init(activity.getApplicationContext(), this);
            } else {
                notifyAdInfoError();
            }
        } else {
            // An id type other than 1 is treated the same as a missing id.
            notifyAdInfoError();
        }
    }

    /**
     * The button is built hidden. Its layout params go in closeParams because onInitResult adds it
     * to a layout built there. It becomes visible in onLoaded.
     */
    private void initCloseButton(Activity activity) {
        closeButton = new TextView(activity);
        closeButton.setText("关闭");
        // White text on a black oval at about half alpha keeps the label readable on any banner.
        closeButton.setTextColor(Color.parseColor("#ffffffff"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setColor(Color.parseColor("#80000000"));
        buttonDrawable.setShape(GradientDrawable.OVAL);
        closeButton.setBackgroundDrawable(buttonDrawable);

        // 40 dp wide with 7 dp margins, which at density 3 is 120 px and 21 px.
        float closeButtonWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, activity.getResources().getDisplayMetrics());

        closeParams = new RelativeLayout.LayoutParams((int) closeButtonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The rules pin the button to the top right of the banner layout. It is added after the
        // web view, so it draws above it.
        closeParams.setMargins(margin, margin, margin, margin);
        closeButton.setOnClickListener(closeListener);

        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onInitResult(boolean succeeded, int code) {
        LogUtils.logWithTag("H5.B.A.D", "state: " + succeeded + " code: " + code);
        if (succeeded) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // The banner layout is the full screen width and 64 dp tall, for example 1080 x 192 px
            // at density 3.
            int bannerHeight = DisplayUtils.dipToPx(activity, 64);
            webView = null;
            // The web view is taken from the manager again on every successful init.
            webView = H5Manager.getInstance().getWebView();

            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
            // A view can have only one parent, so the shared web view is detached from any earlier
            // one before it is added again.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
            }

            // closeButton is non-null only after an earlier successful init. It is detached so the
            // old layout lets go of it before a new button replaces the field.
            if (closeButton != null) {
                ViewGroup parent = (ViewGroup) closeButton.getParent();
                if (parent != null) {
                    parent.removeView(closeButton);
                }
            }

            // A new RelativeLayout is built on each successful init and added after whatever the
            // container already holds.
            RelativeLayout relativeLayout = new RelativeLayout(activity);
            relativeLayout.addView(webView, params);
            // Runs before addView because it both creates the button and fills closeParams.
            initCloseButton(activity);
            relativeLayout.addView(closeButton, closeParams);
            container.addView(relativeLayout);


            // The request carries the device-reported sizes, not the layout size above, plus the
            // stored appId.
            AdDeviceInfo adDeviceInfo = DeviceInfoProvider.getDeviceInfo(activity.getApplicationContext());
            int deviceWidth = adDeviceInfo.getSw();
            int deviceHeight = adDeviceInfo.getSh();
            adDeviceInfo.setAppid(appId);
            // Passes this adapter as the bridge listener, so the outcome of loadAd returns to
            // onReady or onStatusChanged here.
            loadAd(posId, deviceWidth, deviceHeight, adDeviceInfo, this);
        } else {
            // A failed init reports the manager's code to the listener as a no-ad error.
            onStatusChanged(code);
        }
    }

    @Override
    public void onReady() {
        // Posted to the main looper, so showAd runs on the main thread after the loadAd callback
        // has returned, whatever thread called onReady.
        TaskExecutor.getInstance()
                .getMainExecutor()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
    }

    @Override
    public void onLoaded() {
        // 通知广告已返回并且已展现给用户.
        if (listener != null) {
            // The listener hears about the ad before the close button appears and the timer
            // starts.
            listener.onADPresent();
        }
        countDownTimer.start();
        // closeButton was created in onInitResult before loadAd, so it is non-null here.
        closeButton.setVisibility(View.VISIBLE);
        // Exposure is reported only after the show call succeeded, once per onLoaded.
        reportExposure(activity.getApplicationContext(), 1, 1);
    }

    @Override
    public void onTimeUpdated(long millisUntilFinished) {
    }

    @Override
    public void onClicked() {
        // 通知外界被点击了.
        if (listener != null) {
            listener.onADClicked();
        }
        // As with exposure, the click report goes to the base class after the listener is told.
        reportClick(activity.getApplicationContext(), 1, 1);
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onStatusChanged(int status) {
        if (listener != null) {
            // Every failure maps to an AdError with an empty message. The status is either the
            // init code or 5 for a rejected bridge response.
            listener.onNoAD(new AdError(status, ""));
        }
    }

    /**
     * The JSON is built on a background thread, and callHandler runs on the main executor. Empty
     * data or an unparsable response reports nothing. A success calls onReady; any other response
     * calls onStatusChanged(5).
     */
    private void loadAd(final String posId,
                        final int screenWidth, final int screenHeight,
                        final AdDeviceInfo adDeviceInfo,
                        H5Listener listener) {
        // Stored before any work starts, so the callback below sees it even though that callback
        // runs two thread hops later.
        bridgeListener = listener;

        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Serializing on a pool thread keeps the main thread free, and the final local
                // carries the result into the next runnable.
                final String requestJson = JsonUtil.toJson(
                        new AdRequest(
                                posId,
                                screenWidth,
                                screenHeight,
                                adDeviceInfo));
                TaskExecutor.getInstance()
                        .getMainExecutor()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                // webView is read when this runnable runs on the main thread, not
                                // when loadAd was called.
                                webView.callHandler("loadAd", requestJson,
                                        new CallBackFunction() {
                                            @Override
                                            public void onCallBack(String data) {
                                                LogUtils.logWithTag("H5.B.A.D", "data: " + data);
                                                if (!TextUtils.isEmpty(data)) {
                                                    AdResponse response = JsonUtil.fromJson(data, AdResponse.class);
                                                    if (response != null) {
                                                        if (response.isSuccess()) {
                                                            if (bridgeListener != null) {
                                                                bridgeListener.onReady();
                                                            }
                                                        } else {
                                                            if (bridgeListener != null) {
                                                                bridgeListener.onStatusChanged(5);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Same response handling as loadAd. A success calls onLoaded, which shows the close button and
     * starts the countdown.
     */
    private void showAd() {
        // Reached on the main thread through onReady. The empty string sends no arguments.
        webView.callHandler("showAd", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (!TextUtils.isEmpty(data)) {
                    AdResponse response = JsonUtil.fromJson(data, AdResponse.class);
                    if (response != null) {
                        if (response.isSuccess()) {
                            if (bridgeListener != null) {
                                bridgeListener.onLoaded();
                            }
                        } else {
                            if (bridgeListener != null) {
                                bridgeListener.onStatusChanged(5);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        // All steps sit in one try. If webView is null, for example on a second call, the
        // exception is logged, and removeAllViews and H5Manager.destroy are skipped. The web view
        // is detached from its parent before it is destroyed.
        try {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            // Cleared so this adapter no longer refers to the destroyed view.
            webView = null;

            if (container != null) {
                // Removes everything in the container, including the banner layout and any other
                // children the caller placed there.
                container.removeAllViews();
            }
            // The manager is shut down last, after its web view has been destroyed.
            H5Manager.getInstance().destroy();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
