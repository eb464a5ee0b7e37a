/*
 * Supplies the terminal and report URLs to the code that sends requests. Both methods return an
 * empty string.
 */
package com.qq.e.download;

/**
 * The ad server's addresses. Their values are not in the source tree and none is filled in, so
 * reports and H5 init requests fail and the SDK goes on without them.
 */
public final class ServerUrls {

    public static String getTerminalUrl() {
        return "";
    }

    public static String getAdReportUrl() {
        return "";
    }
}
