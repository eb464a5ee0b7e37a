/*
 * Shows an H5 interstitial: an ad page rendered in a bridge web view inside a floating, draggable
 * overlay. The constructor reads the first ZT placement. If it is type 2 with a position id, the
 * constructor starts H5Manager with this object as listener. onInitResult then mounts the shared
 * web view in the overlay and sends loadAd over the bridge. A successful reply calls onReady,
 * which reports receipt and shows the overlay. The caller's show() then sends showAd, and success
 * there calls onLoaded, which starts a countdown that allows closing after about five seconds.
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

import com.qq.e.download.DisplayUtils;
import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.ads.v2.ads.interstitial.InterstitialADListener;
import com.qq.e.util.ads.v2.base.AbstractInterstitialAd;
import com.qq.e.o.ads.v2.controller.AdPresenter;
import com.qq.e.o.ads.v2.widget.FloatAdView;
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
 * H5 插屏
 */
public class H5InterstitialAd extends AbstractInterstitialAd implements AdPresenter, H5Listener {

    /**
     * Shared web view taken from H5Manager in onInitResult, and null before that and after
     * destroy. loadAd and showAd use it without a null check, so they depend on init having
     * succeeded first.
     */
    private BridgeWebView webView;
    /**
     * Top-right label in the overlay, created by createOverlay. onTimeUpdated writes the remaining
     * seconds or the close prompt into it.
     */
    private TextView countdownView;
    private RelativeLayout container;
    private String appId;
    private String posId;
    /**
     * Floating window holding the overlay. It is built at most once in onInitResult, shown in
     * onReady, and dismissed by a countdown click or by destroy.
     */
    private FloatAdView floatAdView;
    /**
     * loadAd sets this to this object. The timer and the bridge replies act only once it is
     * non-null.
     */
    private H5Listener bridgeListener;
    /**
     * True only while the latest countdown value rounded to 0 seconds; it gates the click that
     * dismisses the overlay.
     */
    private boolean closeEnabled = false;

    /**
     * Starts at 5.5 s rather than 5 s so each tick lands near a half second and rounds to a whole
     * one in onTimeUpdated. A tick at 2490 ms shows 2. Until loadAd sets bridgeListener, ticks do
     * nothing.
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

    public H5InterstitialAd(AdInfo adInfo, Activity activity, InterstitialADListener listener) {
        super(adInfo, activity, listener);
        parseConfig(adInfo);
    }

    /**
     * Only sdt 1 with a non-null config and a non-empty placement list goes on, and only the first
     * placement is used. In every other case nothing loads and no callback fires.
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
     * Only placement type 2 with a non-empty id is accepted; anything else reports through
     * notifyAdInfoError and stops before init. On success, H5Manager.init receives this object,
     * whose onInitResult continues the load.
     */
    private void loadAdConfig(String zta, ZtPlacement ztPlacement) {
        int adType = ztPlacement.getZtaps();
        String id = ztPlacement.getZtapsd();
        if (adType != 2) {
            notifyAdInfoError();
            return;
        }

        if (TextUtils.isEmpty(id)) {
            notifyAdInfoError();
            return;
        }

        this.appId = zta;
        this.posId = id;

        H5Manager.getInstance().init(activity.getApplicationContext(), this);
    }

    /**
     * Posts showAd to the task executor instead of calling it inline.
     */
    @Override
    public void show() {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        });
    }

    @Override
    public void close() {

    }

    /**
     * Dismissing the window and cancelling the timer come first, so no later tick writes to the
     * label. The web view is detached from its parent before it is destroyed. H5Manager is shut
     * down only when a web view exists, and exceptions here are printed and swallowed.
     */
    @Override
    public void destroy() {
        if (floatAdView != null) {
            floatAdView.dismiss();
        }
        countDownTimer.cancel();

        if (bridgeListener != null) {
            // bridgeListener is this instance, so this ends in listener.onADClosed.
            bridgeListener.onClosed();
        }
        if (webView != null) {
            try {
                ViewGroup viewGroup = (ViewGroup) webView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(webView);
                }
                webView.destroy();
                webView = null;
                H5Manager.getInstance().destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a full-size root with a translucent dark background, the full-size container for the
     * web view, and the countdown label pinned top-right (96 dp wide, 16 dp margins). It also
     * assigns the container and countdownView fields, so it must run before the web view is added
     * or any countdown value arrives.
     */
    private ViewGroup createOverlay(Activity activity) {
        // 创建一个容器
        RelativeLayout rootOverlay = new RelativeLayout(activity);
        final RelativeLayout.LayoutParams overlayParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        rootOverlay.setLayoutParams(overlayParams);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#77000000"));
        background.setShape(GradientDrawable.RECTANGLE);
        rootOverlay.setBackgroundDrawable(background);

        // 创建放 webView 的布局
        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        // 把 webView 布局的容器放在 rootOverlay中
        rootOverlay.addView(container);

        // 倒计时按钮
        countdownView = new TextView(activity);
        countdownView.setTextColor(Color.parseColor("#ffffffff"));
        countdownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countdownView.setGravity(Gravity.CENTER);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#80000000"));
        buttonBackground.setShape(GradientDrawable.RECTANGLE);
        countdownView.setBackgroundDrawable(buttonBackground);

        // A click before the countdown reaches 0 does nothing. After that, a click only dismisses
        // the floating window and does not call onClosed.
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeEnabled && floatAdView != null) {
                    floatAdView.dismiss();
                }
            }
        });

        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
                activity.getResources().getDisplayMetrics());
        int marginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, activity.getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.setMargins(marginDp, marginDp, marginDp, marginDp);

        // 把 倒计时按钮放进 rootOverlay中，这里要放在webView的容器之后
        // 不然倒计时按钮会被 webView 的容器覆盖掉
        rootOverlay.addView(countdownView, buttonParams);

        return rootOverlay;
    }

    /**
     * Called by H5Manager after init. A failed init forwards its code to the caller as onNoAD. On
     * success it builds the overlay, moves the shared web view into it, creates the floating
     * window on first use, and sends the load request.
     */
    @Override
    public void onInitResult(boolean state, int code) {
        LogUtils.logInfo("H5.IAD", "state: " + state + " code: " + code);
        if (!state) {
            onStatusChanged(code);
        } else {
            ViewGroup rootOverlay = createOverlay(activity);
            webView = null;
            webView = H5Manager.getInstance().getWebView();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A view can have only one parent, and addView throws if the child already has one, so
            // the shared web view is first detached from any earlier host.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            container.addView(webView, params);

            // The window is a square sized to 80% of the screen width; on a 1080 px wide screen
            // that is 864 x 864 px.
            if (floatAdView == null) {
                int displayWidth = DisplayUtils.getScreenWidth(activity.getApplicationContext());
                floatAdView = new FloatAdView.FloatAdViewBuilder(activity.getApplicationContext())
                        .setContainer(rootOverlay)
                        .setSize((int) (displayWidth * .8), (int) (displayWidth * .8))
                        .setCloseable(true).setDraggable(true)
                        .build();
            }

            // The request carries the screen size from the device info, together with this ad's
            // appId.
            AdDeviceInfo adDeviceInfo = DeviceInfoProvider.getDeviceInfo(activity.getApplicationContext());
            int displayWidth = adDeviceInfo.getSw();
            int displayHeight = adDeviceInfo.getSh();
            adDeviceInfo.setAppid(appId);
            loadAd(posId, displayWidth, displayHeight, adDeviceInfo, this);
        }
    }

    /**
     * Runs after a successful loadAd reply. It reports receipt and then shows the window centred
     * on the activity's decor view. The ad page itself is displayed only after show() sends
     * showAd.
     */
    @Override
    public void onReady() {
        if (listener != null) {
            listener.onADReceive();
        }

        if (floatAdView != null) {
            final View rootView = activity.getWindow().getDecorView();
            floatAdView.show(rootView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Runs after a successful showAd reply. It reports exposure, starts the close countdown and
     * records exposure with type 2, the placement type that loadAdConfig requires.
     */
    @Override
    public void onLoaded() {
        if (listener != null) {
            listener.onADExposure();
        }
        countDownTimer.start();
        reportExposure(activity.getApplicationContext(), 1, 2);
    }

    /**
     * Rounds to the nearest second, so any value below 500 ms reads as 0 and enables closing. For
     * example, 3490 ms shows 还剩 3 s, and the 0 from onFinish shows 点击关闭. Any non-zero value turns
     * closing back off.
     */
    @Override
    public void onTimeUpdated(long millisUntilFinished) {
        int second = (int) Math.round(millisUntilFinished / 1000f);
        String text = String.format(Locale.getDefault(), "还剩 %d s", second);
        if (second == 0) {
            closeEnabled = true;
            countdownView.setText("点击关闭");
        } else {
            closeEnabled = false;
            countdownView.setText(text);
        }
    }

    @Override
    public void onClicked() {
        if (listener != null) {
            listener.onADClicked();
        }
        reportClick(activity.getApplicationContext(), 1, 2);
    }

    @Override
    public void onClosed() {
        if (listener != null) {
            listener.onADClosed();
        }
    }

    /**
     * Init failures pass their own code here, and bridge replies that are not successful pass 5.
     * The caller receives either case as onNoAD with an empty message.
     */
    @Override
    public void onStatusChanged(int status) {
        if (listener != null) {
            listener.onNoAD(new AdError(status, ""));
        }
    }

    /**
     * Sets bridgeListener before any work so that replies and timer ticks have a target. The
     * request is serialized in one executor task, and the bridge call is then posted through
     * getExecutor(). An empty or unparsable reply triggers no callback.
     */
    private void loadAd(final String posId, final int displayWidth, final int displayHeight,
                        final AdDeviceInfo adDeviceInfo, H5Listener listener) {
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
                                LogUtils.logInfo("H5.IAD", "data: " + data);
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
     * or unparsable reply leads to nothing.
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
