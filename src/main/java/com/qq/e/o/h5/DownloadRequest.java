/*
 * Read-only fields filled reflectively from the page's JSON. Any of them may be null, and curl is
 * the URL to fetch.
 */
package com.qq.e.o.h5;

/** The ad page's download request: APK URL, app name and package. {@link DownloadResponse} adds its tracking URLs. */
public class DownloadRequest {

    private String curl;
    private String appName;
    private String appPkg;

    public String getCurl() {
        return curl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkg() {
        return appPkg;
    }
}
