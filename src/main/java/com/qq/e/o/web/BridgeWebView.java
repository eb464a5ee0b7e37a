/*
 * Runs a JSON message bridge between native code and the loaded page. After each page finishes
 * loading, the JS snippet installs the page side. Page messages arrive through the __nativeBridge
 * object and are posted to receive. Native messages go out by loading a javascript: URL that calls
 * _receive. Each side keeps handlers by name and pending callbacks by id, and a message carrying
 * responseId is always taken as a reply, never as a call.
 */
package com.qq.e.o.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.download.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A web view with a two-way bridge to its page. Each loaded page gets window.WebViewJavascriptBridge
 * with registerHandler(name, fn(data, reply)) and callHandler(name, data, fn(reply)); native code
 * has the same two calls. Messages are JSON: {handlerName, data, callbackId} for a call,
 * {responseId, responseData} for its reply.
 */
public class BridgeWebView extends WebView {

    /**
     * The early return keeps a repeated injection on the same page from wiping its handler and
     * callback tables. Page ids start with 'j' and native ids with 'n', so an id shows which side
     * issued it.
     */
    private static final String JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},id=0;"
            + "function post(m){__nativeBridge.send(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(n,f){handlers[n]=f;},"
            + "callHandler:function(n,d,cb){var m={handlerName:n,data:d};"
            + "if(cb){m.callbackId='j'+(++id);callbacks[m.callbackId]=cb;}post(m);},"
            + "_receive:function(s){var m=JSON.parse(s);"
            + "if(m.responseId){var cb=callbacks[m.responseId];delete callbacks[m.responseId];if(cb)cb(m.responseData);return;}"
            + "var f=handlers[m.handlerName];if(!f)return;"
            + "f(m.data,function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending native calls by id. An entry leaves only when its reply arrives.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Counter behind the native ids, so the first call gets "n1".
     */
    private long nextId;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                // JavascriptInterface methods run on a WebView background thread. Posting moves
                // receive, both maps and every handler onto the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        receive(message);
                    }
                });
            }
        }, "__nativeBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Injected after every finished load, because a new page loses the previous page's
                // scripts.
                loadUrl(JS);
            }
        });
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callback) {
        // Every call stores an entry, even with a null callback. When the reply comes, receive
        // finds null and skips it.
        String callbackId = "n" + (++nextId);
        callbacks.put(callbackId, callback);
        try {
            send(new JSONObject().put("handlerName", name).put("data", data).put("callbackId", callbackId));
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    private void send(JSONObject message) {
        // quote turns the JSON text into a JS string literal, which _receive parses itself. The &&
        // guard drops the message while the page has no bridge yet.
        loadUrl("javascript:window.WebViewJavascriptBridge&&WebViewJavascriptBridge._receive("
                + JSONObject.quote(message.toString()) + ");");
    }

    private void receive(String text) {
        try {
            JSONObject message = new JSONObject(text);
            // With a null default, a missing key gives null, and that is what tells a reply from a
            // call.
            String responseId = message.optString("responseId", null);
            if (responseId != null) {
                CallBackFunction callback = callbacks.remove(responseId);
                if (callback != null) {
                    callback.onCallBack(message.optString("responseData", null));
                }
                return;
            }
            // A call to an unregistered name is dropped with no reply, so the page's callback for
            // it never runs.
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            final String callbackId = message.optString("callbackId", null);
            if (handler != null) {
                handler.handler(message.optString("data", null), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // The page sent no callbackId, so it expects no answer, and the handler's
                        // data is discarded.
                        if (callbackId != null) {
                            try {
                                send(new JSONObject().put("responseId", callbackId).put("responseData", data));
                            } catch (JSONException e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }
}
