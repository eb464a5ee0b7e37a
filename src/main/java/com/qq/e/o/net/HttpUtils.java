/*
 * Sends ad-platform requests over HTTP on a shared two-thread pool and, for POSTs, hands the
 * parsed reply back on the Android main thread. Each report overload picks an endpoint. send then
 * queues a PostTask whose head carries a numeric message code and whose body is the payload's
 * JSON. pingAll instead queues one GetTask per URL that only checks the status code. Callbacks are
 * always posted through mainHandler, so they never run on a pool thread. All requests use
 * 15-second connect and read timeouts.
 */
package com.qq.e.o.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.download.AdSettings;
import com.qq.e.download.AppUtils;
import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.download.ServerUrls;
import com.qq.e.o.h5.ReportV2Request;
import com.qq.e.o.d.terminal.AdReportRequest;
import com.qq.e.o.d.terminal.InitRequest;
import com.qq.e.o.net.terminal.RequestHead;
import com.qq.e.o.net.terminal.RequestPacket;
import com.qq.e.o.d.terminal.TerminalInfoHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    /**
     * Only two requests run at once; further POSTs and pings wait in the pool's queue, so a burst
     * of pings can delay reports.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Bound to the main looper so every ResponseCallback runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Init report, message code 101001. The test-environment flag switches between a decoded fixed
     * URL and ServerUrls' terminal URL.
     */
    public static void report(InitRequest initRequest, Class<?> clz, ResponseCallback callback) {
        String url = AdSettings.useTestEnv ? AppUtils.decodeBase64("") : ServerUrls.getTerminalUrl();
        send(url, 101001, initRequest, clz, callback);
    }

    /**
     * Terminal info goes to the same terminal URL as init, but with the code
     * TerminalInfoHolder.CODE.
     */
    public static void report(TerminalInfoHolder terminal, Class<?> clz, ResponseCallback callback) {
        String url = AdSettings.useTestEnv ? AppUtils.decodeBase64("") : ServerUrls.getTerminalUrl();
        send(url, TerminalInfoHolder.CODE, terminal, clz, callback);
    }

    /**
     * Ad events go to the ad-report URL with message code 101002.
     */
    public static void report(AdReportRequest req, Class<?> clz, ResponseCallback callback) {
        String url = AdSettings.useTestEnv ? AppUtils.decodeBase64("") : ServerUrls.getAdReportUrl();
        send(url, 101002, req, clz, callback);
    }

    /**
     * Uses message code 105002. The URL depends on useSecondaryEnv rather than useTestEnv.
     */
    public static void report(ReportV2Request reportV2Request, Class<?> clz, ResponseCallback callback) {
        String url;
        if (AdSettings.useSecondaryEnv) {
            url = AppUtils.decodeBase64("");
        } else {
            url = AppUtils.decodeBase64("");
        }
        send(url, 105002, reportV2Request, clz, callback);
    }

    /**
     * Returns at once; the result arrives later through the callback on the main thread.
     */
    private static void send(String url, int code, Object msg, Class<?> clz, ResponseCallback callback) {
        PostTask task = new PostTask(url, code, msg, clz, callback);
        executor.execute(task);
    }

    /**
     * Null or empty lists are ignored, and each URL becomes its own task with no result reported
     * back.
     */
    public static void pingAll(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String url : urls) {
            ping(url);
        }
    }

    /**
     * Blank URLs are skipped here, so GetTask always gets a non-empty string.
     */
    private static void ping(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        GetTask task = new GetTask(url);
        executor.execute(task);
    }

    private static class GetTask implements Runnable {

        private String url;

        GetTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            RequestPacket request = new RequestPacket();
            request.setRetryCount(0);

            try {
                URL requestUrl = new URL(url);
                LogUtils.logWithTag("HttpUtils", "url: " + url);
                HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.connect();

                int rspCode = conn.getResponseCode();
                // Only the status is needed, so the connection is released without reading the
                // body.
                conn.disconnect();
                LogUtils.logWithTag("HttpUtils", String.format(Locale.getDefault(), "resp code=%s", rspCode));

                // Anything but 200 or 206 counts as a failure, but the exception is caught just
                // below and only printed, so pings fail silently.
                if (rspCode != HttpURLConnection.HTTP_OK && rspCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new Exception("resp error,resp code: " + rspCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps one report request: it builds the packet, POSTs it as JSON text and decodes the reply
     * packet's body into clz.
     */
    private static class PostTask implements Runnable {
        private String url;
        private int code;
        private Object msg;
        private Class<?> clz;
        private ResponseCallback callback;

        PostTask(String url, int code, Object msg, Class<?> clz, ResponseCallback callback) {
            this.url = url;
            this.code = code;
            this.msg = msg;
            this.clz = clz;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The head holds only the message code and the body holds the payload's JSON; both are
            // strings placed inside an outer RequestPacket that is itself serialized again.
            String jsonHead = JsonUtil.toJson(new RequestHead(code));
            String jsonBody = JsonUtil.toJson(msg);

            RequestPacket repRequest = new RequestPacket();
            repRequest.setHead(jsonHead);
            repRequest.setBody(jsonBody);
            repRequest.setRetryCount(0);

            ByteArrayOutputStream baos;
            InputStream is;
            HttpURLConnection conn = null;
            try {
                URL requestUrl = new URL(url);
                LogUtils.logWithTag("HttpUtils", "url: " + url);
                conn = (HttpURLConnection) requestUrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(15 * 1000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.connect();

                OutputStream os = conn.getOutputStream();
                String json = JsonUtil.toJson(repRequest);
                LogUtils.logWithTag("HttpUtils", "msg code: " + code + "\njson: " + json);
                // String.getBytes() uses the platform default charset, so the server receives the
                // JSON in that encoding.
                os.write(json.getBytes());
                os.flush();
                os.close();

                final int rspCode = conn.getResponseCode();

                // Both 200 and 206 are accepted; other statuses jump to the catch block, which
                // reports the message code rather than this HTTP status.
                if (rspCode != HttpURLConnection.HTTP_OK && rspCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new Exception("resp error,resp code: " + rspCode);
                }

                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();

                // per-task buffer, tasks run concurrently on the pool
                byte[] readBuffer = new byte[512];
                int count;
                while ((count = is.read(readBuffer)) != -1) {
                    baos.write(readBuffer, 0, count);
                }

                final byte[] buffer = baos.toByteArray();

                // An empty reply is reported as an error with the real HTTP status, not passed to
                // the JSON parser.
                if (buffer.length > 0) {
                    // The reply is expected in the same packet shape as the request, and only its
                    // body string is decoded further.
                    RequestPacket response = JsonUtil.fromJson(new String(buffer), RequestPacket.class);
                    final String bodyStr = response.getBody();
                    LogUtils.logWithTag("HttpUtils", "body str:" + bodyStr);
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.logWithTag("HttpUtils", "" + bodyStr);
                                // The second decode happens on the main thread. A malformed body
                                // fails there, outside this try block, so it never reaches
                                // onError.
                                callback.onSuccess(rspCode, JsonUtil.fromJson(bodyStr, clz));
                            }
                        });
                    }
                } else {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(rspCode, new Exception("resp buffer len = 0"));
                            }
                        });
                    }
                }

            } catch (final Exception e) {
                // Any exception, including a bad URL or a timeout, is reported with the message
                // code (for example 101002) as statusCode, not an HTTP status.
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(code, e);
                        }
                    });
                }
            } finally {
                // Runs on every path, so the connection is released even after a write or read
                // failure.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


    public static Object lock = new Object();

    /**
     * The type parameter should match the clz given to report, because onSuccess receives the
     * result of decoding into clz.
     */
    public interface ResponseCallback<T> {
        void onSuccess(int statusCode, T result);

        void onError(int statusCode, Throwable error);
    }

}
