/*
 * Performs a blocking HTTP GET, optionally appending URL-encoded query pairs, and returns the
 * whole response body decoded as UTF-8. Every failure, including a non-200 status, comes back as
 * an empty string.
 */
package com.my.true8.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 同步的 HTTP GET，须在子线程中调用；失败时返回 ""
 * */
public class HttpUtil {

    /**
     * With a null list the encoding loop is skipped, so url is requested exactly as given.
     */
    public static String get(String url) {
        return get(url, null);
    }

    /** url 以 & 结尾，参数以 k=v& 的形式接在后面 */
    public static String get(String url, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder(url);
        HttpURLConnection conn = null;
        try {
            if (params != null) {
                for (NameValuePair pair : params) {
                    // Names and values are encoded as UTF-8 form data. Appending the pair k = "a
                    // b" to "x?t=1&" gives "x?t=1&k=a+b&". A null name or value throws, and the
                    // method then returns "".
                    sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8")).append('&');
                }
            }
            conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 204 or 404, yields "" and the body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
