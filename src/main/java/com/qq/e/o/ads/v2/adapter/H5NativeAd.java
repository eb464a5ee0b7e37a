/*
 * Shows an H5 native ad: the shared bridge web view is placed in a 16:9 box inside the caller's
 * container, with an optional round close button. The constructor builds that button. If the first
 * ZT placement is type 4 with a position id, the constructor also starts H5Manager with this
 * object as listener. onInitResult mounts the web view and sends loadAd. A successful reply leads
 * straight to showAd without waiting for the caller, and success there calls onLoaded, which
 * reports presentation and reveals the close button. Clicking close notifies the caller and tears
 * everything down through destroy.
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

import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.util.ads.v2.base.AbstractNativeAd;
import com.qq.e.o.ads.v2.presenter.NativeAdPresenter;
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

import java.util.List;

/**
 * H5 信息流
 */
public class H5NativeAd extends AbstractNativeAd implements NativeAdPresenter, H5Listener {

    private BridgeWebView webView;
    private String appId;
    private String posId;
    /**
     * Close button layout: 40 dp wide, top-right, with 7 dp margins on every side. It is built
     * together with the button.
     */
    RelativeLayout.LayoutParams closeLayoutParams;
    private TextView closeButton;
    private H5Listener bridgeListener;
    /**
     * Comes from the constructor and decides whether onInitResult adds the close button at all.
     */
    private boolean closeEnabled = false;

    /**
     * Its ticks reach onTimeUpdated, which ignores every value in this class.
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

    /**
     * Tells the caller first, then clears the container and calls destroy, which also removes the
     * web view and shuts down H5Manager.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onADClose();
            }
            if (container != null) {
                container.removeAllViews();
            }
            destroy();
        }
    };

    /**
     * The button is created before parseConfig, so it already exists when onInitResult may add it
     * and when onLoaded makes it visible.
     */
    public H5NativeAd(AdInfo adInfo, Activity activity, ViewGroup container, NativeADListener listener,
                      boolean closeEnabled) {
        super(adInfo, activity, container, listener);
        this.closeEnabled = closeEnabled;
        createCloseButton(activity);
        parseConfig(adInfo);

    }

    /**
     * Only sdt 1 with a non-null config and a non-empty placement list goes on, using the first
     * placement. In every other case nothing loads and no callback fires.
     */
    private void parseConfig(AdInfo adInfo) {
        // 走 ZT 流程
        if (adInfo.getSdt() == 1) {
            ZtAdConfig ztAdConfig = adInfo.getZTAdConfig();
            LogUtils.logInfo("ztAdConfig ; " + ztAdConfig);
            if (ztAdConfig != null) {
                String zta = ztAdConfig.getZta();
                List<ZtPlacement> ztapo = ztAdConfig.getZtapo();
                if (ztapo != null && !ztapo.isEmpty()) {
                    loadAdConfig(zta, ztapo.get(0));
                }
            }
        }
    }

    /**
     * Requires placement type 4 and a non-empty id, otherwise it calls notifyAdInfoError and
     * stops. The local posId shadows the field until it is stored.
     */
    private void loadAdConfig(String zta, ZtPlacement ztPlacement) {
        int adType = ztPlacement.getZtaps();
        String posId = ztPlacement.getZtapsd();
        if (adType != 4) {
            notifyAdInfoError();
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            notifyAdInfoError();
            return;
        }
        this.appId = zta;
        this.posId = posId;
        H5Manager.getInstance().init(activity.getApplicationContext(), this);
    }

    /**
     * The oval button starts as GONE, so it cannot be tapped before onLoaded shows it.
     */
    private void createCloseButton(Activity activity) {
        closeButton = new TextView(activity);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.parseColor("#ffffffff"));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setGravity(Gravity.CENTER);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#80000000"));
        buttonBackground.setShape(GradientDrawable.OVAL);
        closeButton.setBackgroundDrawable(buttonBackground);

        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                activity.getResources().getDisplayMetrics());
        int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                7, activity.getResources().getDisplayMetrics());

        closeLayoutParams = new RelativeLayout.LayoutParams(buttonWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.setMargins(marginDp, marginDp, marginDp, marginDp);

        closeButton.setOnClickListener(closeListener);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Mounts the web view in a new wrapper at full screen width with a 16:9 height. The height
     * divides before multiplying, so a 1080 px width gives 1080 / 16 = 67, then 67 * 9 = 603 px
     * rather than 607.
     */
    @Override
    public void onInitResult(boolean state, int code) {
        LogUtils.logInfo("H5.N.A.D", "state: " + state + " code: " + code);
        if (!state) {
            onStatusChanged(code);
        } else {
            webView = null;
            webView = H5Manager.getInstance().getWebView();
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;
            int displayHeight = displayWidth / 16 * 9;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWidth,
                    displayHeight);
            // A view can have only one parent and addView throws otherwise, so the shared web view
            // leaves any earlier host first.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            RelativeLayout webViewContainer = new RelativeLayout(activity);
            webViewContainer.addView(webView, params);
            if (closeEnabled) {
                webViewContainer.addView(closeButton, closeLayoutParams);
            }
            container.addView(webViewContainer);

            // The same two locals are reused for the request, now holding the device's screen size
            // rather than the box size.
            AdDeviceInfo adDeviceInfo = DeviceInfoProvider.getDeviceInfo(activity.getApplicationContext());
            displayWidth = adDeviceInfo.getSw();
            displayHeight = adDeviceInfo.getSh();
            adDeviceInfo.setAppid(appId);

            loadAd(posId, displayWidth, displayHeight, adDeviceInfo, this);
        }
    }

    /**
     * showAd is posted as soon as the load succeeds; no caller call is needed.
     */
    @Override
    public void onReady() {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        });
    }

    /**
     * Reports presentation, reveals the close button and records exposure with type 4, the type
     * that loadAdConfig requires.
     */
    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onADPresent();
        }

        countDownTimer.start();
        closeButton.setVisibility(View.VISIBLE);
        reportExposure(activity.getApplicationContext(), 1, 4);
    }

    @Override
    public void onTimeUpdated(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onADClicked();
        }
        reportClick(activity.getApplicationContext(), 1, 4);
    }

    @Override
    public void onClosed() {

    }

    /**
     * The caller receives onNoAD with the init code after an init failure, or with 5 after an
     * unsuccessful bridge reply.
     */
    @Override
    public void onStatusChanged(int status) {
        if (listener != null) {
            listener.onNoAD(new AdError(status, ""));
        }
    }

    /**
     * 请求广告素材
     *
     * @param posId         广告位id
     * @param displayWidth  宽度
     * @param displayHeight 高度
     * @param adDeviceInfo  设备信息
     * @param listener      回调
     */
    private void loadAd(final String posId, final int displayWidth, final int displayHeight,
                        final AdDeviceInfo adDeviceInfo, H5Listener listener) {
        // Set before any work so that replies have a target. The request is serialized in one
        // executor task and the bridge call is posted through getExecutor(). Empty or unparsable
        // replies trigger no callback.
        this.bridgeListener = listener;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdRequest request = new AdRequest(posId, displayWidth, displayHeight, adDeviceInfo);
                final String json = JsonUtil.toJson(request);
                TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("loadAd", json, new CallBackFunction() {

                            @Override
                            public void onCallBack(String data) {
                                LogUtils.logInfo("H5.N.A.D", "data: " + data);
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
     * A successful reply leads to onLoaded and an unsuccessful one to onStatusChanged(5). An empty
     * or unparsable reply does nothing.
     */
    private void showAd() {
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

    /**
     * Detaches and destroys the web view, clears the container and shuts down H5Manager. If
     * webView is already null, the first step throws inside the try, the exception is logged and
     * the remaining steps are skipped.
     */
    @Override
    public void destroy() {
        try {
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.destroy();
            webView = null;
            if (container != null) {
                container.removeAllViews();
            }
            H5Manager.getInstance().destroy();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

}
