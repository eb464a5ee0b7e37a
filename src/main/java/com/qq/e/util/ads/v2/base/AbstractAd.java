/*
 * Base of every ad adapter. It holds the error code for an unusable config and sends exposure,
 * click and close events to the ad server. Each event is an AdReportRequest carrying the package
 * name, the sdk number and the ad type.
 */
package com.qq.e.util.ads.v2.base;

import android.content.Context;

import com.qq.e.o.d.terminal.AdReportRequest;
import com.qq.e.o.net.HttpUtils;

/**
 * What the four ad bases share: the code for a config the adapter cannot use, and the event
 * reports to the ad server (sdk 0 GDT, 1 H5; ad type 1 banner, 2 interstitial, 3 splash,
 * 4 native). The adapters report exposure when the ad shows and click when it is clicked.
 */
public abstract class AbstractAd {

    protected static final int AD_INFO_ERROR = 200001;

    public void reportExposure(Context ctx, int sdk, int adType) {
        report(ctx, sdk, adType, AdReportRequest.EXPOSURE);
    }

    public void reportClick(Context ctx, int sdk, int adType) {
        report(ctx, sdk, adType, AdReportRequest.CLICK);
    }

    public void reportClose(Context ctx, int sdk, int adType) {
        report(ctx, sdk, adType, AdReportRequest.CLOSE);
    }

    private void report(Context ctx, int sdk, int adType, int event) {
        // The two trailing arguments are null, and nothing here waits for or reads a result.
        HttpUtils.report(new AdReportRequest(ctx.getPackageName(), sdk, adType, event), null, null);
    }
}
