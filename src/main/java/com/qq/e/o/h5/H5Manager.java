/*
 * Runs an H5 ad page inside one shared BridgeWebView and turns the page's JavaScript bridge calls
 * into native actions. init creates the downloader and web view once from the application context,
 * then posts an init request carrying terminal info. Only a response with a non-empty tu registers
 * the bridge handlers and loads tu. After that, the page drives everything: it reports its own
 * init result, asks for terminal info, and triggers tracking pings, app downloads, click notices,
 * in-app browsing and deep links. The init outcome reaches the listener through notifyResult.
 * getWebView and getAppDownloader return null until init has run, and getWebView is null again
 * after destroy.
 */
package com.qq.e.o.h5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.download.AppDownloader;
import com.qq.e.download.AppUtils;
import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.d.m.DeepLink;
import com.qq.e.o.net.HttpUtils;
import com.qq.e.o.splash.view.u.DeviceInfoProvider;
import com.qq.e.o.web.BridgeHandler;
import com.qq.e.o.web.BridgeWebView;
import com.qq.e.o.web.CallBackFunction;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Manager {

    /**
     * The holder class is only initialized on first access, so the instance is created lazily and
     * exactly once under JVM class-initialization rules.
     */
    public static H5Manager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppDownloader appDownloader;
    private BridgeWebView webView;

    /**
     * Synchronized so concurrent callers cannot each create a downloader or web view. Existing
     * objects are reused and only null ones are built, so init after destroy() makes a fresh web
     * view. Every call still sends a new init request.
     */
    public synchronized void init(final Context context, final H5Listener listener) {
        if (appDownloader == null) {
            appDownloader = new AppDownloader(context.getApplicationContext());
        }
        if (webView == null) {
            webView = new BridgeWebView(context.getApplicationContext());
        }
        requestInit(context.getApplicationContext(), listener);
    }

    /**
     * Error codes passed to onInitResult: 1 on a transport error, 2 on a null response body, 3
     * when tu is empty. Code 4 and success (0) come later, from the page through the bridge.
     */
    private void requestInit(final Context context, final H5Listener listener) {
        H5InitRequest request = new H5InitRequest();
        request.setTInfo(DeviceInfoProvider.getTerminalInfo(context));
        request.setTvc(AppUtils.getPref(context, ""));
        HttpUtils.report(request, H5InitResponse.class, new HttpUtils.ResponseCallback<H5InitResponse>() {
            @Override
            public void onSuccess(int httpCode, H5InitResponse data) {
                if (data != null) {
                    String tvc = data.getTvc();
                    String tu = data.getTu();
                    if (!TextUtils.isEmpty(tu)) {
                        // Handlers are attached before tu is stored; registerHandlers ends by
                        // loading tu, so the page can call them as soon as it runs.
                        registerHandlers(context, tu, listener);
                        AppUtils.savePref(context, "", tvc);
                        AppUtils.savePref(context, "", tu);
                    } else {
                        notifyResult(listener, false, 3);
                    }
                } else {
                    notifyResult(listener, false, 2);
                }
            }

            @Override
            public void onError(int httpCode, Throwable e) {
                notifyResult(listener, false, 1);
            }
        });
    }

    public AppDownloader getAppDownloader() {
        return appDownloader;
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    /**
     * The view is detached from any parent before destroy so the hierarchy never holds a destroyed
     * WebView. If anything throws before the null assignment, the field keeps its old reference.
     */
    public void destroy() {
        if (webView != null) {
            try {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static final class SingletonHolder {
        private static final H5Manager INSTANCE = new H5Manager();
    }

    /**
     * Hops onto TaskExecutor's callback executor, so onInitResult runs there and not on the HTTP
     * or bridge thread that produced the result. A null listener means nothing is posted.
     */
    private void notifyResult(final H5Listener listener, final boolean success, final int code) {
        if (listener != null) {
            TaskExecutor.getInstance().getCallbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    listener.onInitResult(success, code);
                }
            });
        }
    }

    /**
     * Registers every bridge handler on the shared web view and then loads url; handler names must
     * match what the page calls.
     */
    private void registerHandlers(final Context context, String url, final H5Listener listener) {
        // Success (0) or failure (4) is reported only when data is non-empty and parses. Either
        // way the page is answered "success", so a malformed message produces no onInitResult at
        // all.
        webView.registerHandler("noriceBridgeSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtils.logWithTag("H5Manager", "init: " + data);
                if (!TextUtils.isEmpty(data)) {
                    BridgeInitResponse response = JsonUtil.fromJson(data, BridgeInitResponse.class);
                    if (response != null) {
                        if (response.isSuccess()) {
                            notifyResult(listener, true, 0);
                        } else {
                            notifyResult(listener, false, 4);
                        }
                    }
                }
                function.onCallBack("success");
            }
        });

        // Answers synchronously with the terminal info serialized as JSON, gathered fresh on each
        // call.
        webView.registerHandler("getTerminalInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(JsonUtil.toJson(DeviceInfoProvider.getTerminalInfo(context)));
            }
        });

        // The JSON is parsed and its responseUrl list pinged on TaskExecutor, off the bridge's
        // calling thread, because pinging is network I/O. No callback is sent back to the page.
        webView.registerHandler("responseAd", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            TrackingUrls responseInfo = JsonUtil.fromJson(data, TrackingUrls.class);
                            if (responseInfo != null) {
                                List<String> responseUrl = responseInfo.getResponseUrl();
                                if (!responseUrl.isEmpty()) {
                                    HttpUtils.pingAll(responseUrl);
                                }
                            }
                        }
                    }
                });
            }
        });
        // Starts an app download from the page's JSON using curl, appName and appPkg. The
        // remaining arguments are fixed (0, "", 0L) plus the raw JSON. The work runs on
        // TaskExecutor.
        webView.registerHandler("noticeAndroidDown", new BridgeHandler() {
            @Override
            public void handler(final String data, CallBackFunction function) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(data)) {
                            LogUtils.logWithTag("H5Manager", String.format(Locale.getDefault(), "data=%s", data));
                            DownloadRequest download = JsonUtil.fromJson(data, DownloadRequest.class);
                            if (download != null) {
                                H5Manager.getInstance().getAppDownloader().startDownload(download.getCurl(), download.getAppName(), download.getAppPkg(), 0, "", 0L, data);
                            }
                        }
                    }
                });
            }
        });

        // Forwards straight to onClicked on the bridge's calling thread, with no executor hop and
        // no reply to the page.
        webView.registerHandler("noticeClicked", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
        // The whole JSON string, not just clickUrl, is handed to openUrlInWebView, and only when
        // clickUrl is present and non-empty. Malformed JSON is printed and otherwise ignored.
        webView.registerHandler("open_browser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject clickJsonObject = new JSONObject(data);
                    if (clickJsonObject.has("clickUrl")
                            && !TextUtils.isEmpty(clickJsonObject.optString("clickUrl",
                            ""))) {
                        AppUtils.openUrlInWebView(context, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Exceptions from parsing or launching are logged here so they never propagate back into
        // the bridge dispatch.
        webView.registerHandler("handleDeepLink", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (TextUtils.isEmpty(data)) {
                    LogUtils.logError("dp data null.");
                } else {
                    try {
                        DeepLink deepLink = JsonUtil.fromJson(data, DeepLink.class);
                        handleDeepLink(deepLink);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Launches the deep link through an ACTION_VIEW intent, optionally pinned to packageName.
     * FLAG_ACTIVITY_NEW_TASK is needed because the web view holds the application context, not an
     * Activity. On launch, the dps URLs are pinged. Every failure path (empty link, unparsable
     * Uri, no resolving app, startActivity throwing) pings dpf and then runs the fallback.
     * Example: an empty deep link with fallbackType 1 pings dpf and opens fallbackUrl in the
     * in-app web view.
     */
    private void handleDeepLink(DeepLink deepLink) {
        if (deepLink != null) {
            String curl = deepLink.getDeepLink();
            String fallbackUrl = deepLink.getFallbackUrl();
            int fallbackType = deepLink.getFallbackType();
            String packageName = deepLink.getPackageName();
            List<String> dps = deepLink.getActionSuccess();
            List<String> dpf = deepLink.getActionFailed();
            if (!TextUtils.isEmpty(curl)) {
                // A parse exception is swallowed and leaves dpUri null, which routes to the
                // failure branch below.
                Uri dpUri = null;
                try {
                    dpUri = Uri.parse(curl);
                } catch (Exception e) {
                }
                if (dpUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(dpUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!TextUtils.isEmpty(packageName)) {
                        intent.setPackage(packageName);
                    }
                    // Checking resolvability first keeps the no-handler case out of the exception
                    // path; other startActivity failures are still caught below.
                    if (AppUtils.isIntentResolvable(webView.getContext(), intent)) {
                        try {
                            webView.getContext().startActivity(intent);
                            if (dps != null && !dps.isEmpty()) {
                                HttpUtils.pingAll(dps);
                            }
                        } catch (Exception e) {
                            reportUrls(dpf);
                            handleFallback(fallbackType, fallbackUrl);
                        }
                    } else {
                        reportUrls(dpf);
                        handleFallback(fallbackType, fallbackUrl);
                    }
                } else {
                    reportUrls(dpf);
                    handleFallback(fallbackType, fallbackUrl);
                }
            } else {
                reportUrls(dpf);
                handleFallback(fallbackType, fallbackUrl);
            }
        }
    }

    /**
     * Type 0 and type 2 only log, type 1 opens fallbackUrl in the app's web view, and any other
     * value does nothing. Example: type 1 with a non-empty URL wraps it as the curl of a
     * LandingPage and passes that JSON to openUrlInWebView, the same JSON-string form that
     * open_browser passes.
     */
    private void handleFallback(int fallbackType, String fallbackUrl) {
        switch (fallbackType) {
            case 0://UN_KNOWN
                LogUtils.logError("UN_KNOWN");
                break;
            case 1://AL
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    LandingPage response = new LandingPage();
                    response.setCurl(fallbackUrl);
                    String data = null;
                    try {
                        data = JsonUtil.toJson(response);
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(data)) {
                        AppUtils.openUrlInWebView(webView.getContext(), data);
                    }
                }
                break;
            case 2://DL
                LogUtils.logError("dl " + fallbackUrl);
                break;
            default:
                break;
        }
    }

    /**
     * Pings only a non-null, non-empty list, so callers can pass dpf without checking it.
     */
    private void reportUrls(List<String> reportUrls) {
        if (reportUrls != null && !reportUrls.isEmpty()) {
            HttpUtils.pingAll(reportUrls);
        }
    }
}
