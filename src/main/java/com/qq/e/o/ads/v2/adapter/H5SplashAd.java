/*
 * Shows an H5 splash ad: the shared bridge web view fills a wrapper in the caller's container,
 * with a skip label top-right. The constructor reads the first ZT placement. If it is type 3 with
 * a position id, the constructor starts H5Manager with this object as listener. onInitResult
 * mounts the web view and label and sends loadAd. A successful reply posts showAd at once, and its
 * success calls onLoaded, which reports presentation and starts a countdown that shows the
 * remaining seconds and reports time-over at 0.
 */
package com.qq.e.o.ads.v2.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.util.ads.v2.base.AbstractSplashAd;
import com.qq.e.o.ads.v2.presenter.SplashAdPresenter;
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
import java.util.Locale;

/**
 * H5 开屏
 */
public class H5SplashAd extends AbstractSplashAd implements SplashAdPresenter, H5Listener {

    private BridgeWebView webView;
    /**
     * Set to this object by loadAd. The timer and bridge replies act only once it is set.
     */
    private H5Listener bridgeListener;
    private String appId;
    private String posId;
    /**
     * Created in onInitResult rather than the constructor, so it is null until init succeeds.
     * onTimeUpdated writes into it on every tick.
     */
    private TextView skipView;
    /**
     * Top-right layout for the skip label: 96 dp wide with 16 dp margins, filled in by
     * createSkipButton.
     */
    RelativeLayout.LayoutParams skipLayoutParams;


    /**
     * Stops the countdown, so no time-over follows the skip, and notifies the caller. The views
     * stay in the container.
     */
    private View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countdownTimer.cancel();
            if (listener != null) {
                listener.onADSkip();
            }
        }
    };

    /**
     * Starts at 5.5 s so ticks round to whole seconds in onTimeUpdated. Ticks do nothing until
     * loadAd sets bridgeListener.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(5500, 1000) {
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

    public H5SplashAd(AdInfo adInfo, Activity activity, ViewGroup container, SplashADListener listener) {
        super(adInfo, activity, container, listener);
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
     * Requires placement type 3 and a non-empty id, otherwise it calls notifyAdInfoError and stops
     * before H5Manager init.
     */
    private void loadAdConfig(String zta, ZtPlacement ztPlacement) {
        int adType = ztPlacement.getZtaps();
        String posId = ztPlacement.getZtapsd();
        if (adType != 3) {
            notifyAdInfoError();
            return;
        }
        if (TextUtils.isEmpty(posId)) {
            notifyAdInfoError();
            return;
        }
        this.appId = zta;
        this.posId = posId;
        H5Manager.getInstance().init(activity.getApplicationContext() ,this);
    }

    /**
     * Builds the label and its layout params and attaches skipListener. onInitResult must call
     * this before adding the label.
     */
    private void createSkipButton(Activity activity) {
        skipView = new TextView(activity);
        skipView.setText("点击跳过");
        skipView.setTextColor(Color.parseColor("#ffffffff"));
        skipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        skipView.setGravity(Gravity.CENTER);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#80000000"));
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        skipView.setBackgroundDrawable(buttonBackground);

        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
                activity.getResources().getDisplayMetrics());
        int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, activity.getResources().getDisplayMetrics());

        skipLayoutParams = new RelativeLayout.LayoutParams(buttonWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipLayoutParams.setMargins(marginDp, marginDp, marginDp, marginDp);
        skipView.setOnClickListener(skipListener);

    }

    /**
     * A failed init forwards its code as onNoAD. On success it puts the web view (full size) and
     * the skip label into a new wrapper in the container, then sends the load request with the
     * device screen size and this ad's appId.
     */
    @Override
    public void onInitResult(boolean state, int code) {
        LogUtils.logInfo("H5.S.A.D", "state: " + state + " code: " + code);
        if (!state) {
            onStatusChanged(code);
        } else {
            webView = null;
            webView = H5Manager.getInstance().getWebView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A view can have only one parent and addView throws otherwise, so the shared web view
            // leaves any earlier host first.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            RelativeLayout webViewContainer = new RelativeLayout(activity);
            webViewContainer.addView(webView, params);
            createSkipButton(activity);
            webViewContainer.addView(skipView, skipLayoutParams);
            container.addView(webViewContainer);

            AdDeviceInfo adDeviceInfo = DeviceInfoProvider.getDeviceInfo(activity.getApplicationContext());
            int displayWidth = adDeviceInfo.getSw();
            int displayHeight = adDeviceInfo.getSh();
            adDeviceInfo.setAppid(appId);
            loadAd(posId, displayWidth, displayHeight, adDeviceInfo, this);
        }
    }

    /**
     * showAd is posted as soon as the load succeeds; the caller does not trigger it.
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
     * Reports presentation, starts the countdown and records exposure with type 3, the type that
     * loadAdConfig requires.
     */
    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onADPresent();
        }
        countdownTimer.start();
        reportExposure(activity.getApplicationContext(), 1, 3);
    }

    /**
     * Time-over is reported only for exactly 0, which onFinish sends. A tick of 400 ms rounds to 0
     * in the label but does not end the ad, and 3490 ms shows 点击跳过 3.
     */
    @Override
    public void onTimeUpdated(long millisUntilFinished) {
        if (listener != null && millisUntilFinished == 0) {
            listener.onADTimeOver();
        }
        skipView.setText(String.format(Locale.getDefault(), "点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onADClicked();
        }
        reportClick(activity.getApplicationContext(), 1, 3);
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onADDismissed();
        }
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
        // Set before any work so that replies and ticks have a target. The request is serialized
        // in one executor task and the bridge call is posted through getExecutor(). Empty or
        // unparsable replies trigger no callback.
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
                                LogUtils.logInfo("H5.S.A.D", "data: " + data);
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


}
