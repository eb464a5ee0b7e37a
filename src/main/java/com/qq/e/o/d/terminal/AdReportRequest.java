/*
 * Event report body. appId, posId and appVersion are taken from AdSettings' static fields when
 * each request is built, so a report built before those are set carries whatever they held then.
 */
package com.qq.e.o.d.terminal;

import com.qq.e.download.AdSettings;

/** Body of an ad event report: which app, network (0 GDT, 1 H5), ad type and event. */
public class AdReportRequest {

    /**
     * Codes for the event field; the constructor does not check that a value is one of them.
     */
    public static final int EXPOSURE = 1;
    public static final int CLICK = 2;
    public static final int CLOSE = 3;

    private String packageName;
    private String appId = AdSettings.appId;
    private String posId = AdSettings.posId;
    private String appVersion = AdSettings.appVersion;
    private int sdk;
    private int adType;
    private int event;

    public AdReportRequest(String packageName, int sdk, int adType, int event) {
        this.packageName = packageName;
        this.sdk = sdk;
        this.adType = adType;
        this.event = event;
    }
}
