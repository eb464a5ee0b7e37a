/*
 * Read-only wrapper around one list of URLs, null when the page sends none.
 */
package com.qq.e.o.h5;

import java.util.List;

/** Tracking URLs the ad page asks to ping. */
public class TrackingUrls {

    private List<String> responseUrl;

    public List<String> getResponseUrl() {
        return responseUrl;
    }
}
