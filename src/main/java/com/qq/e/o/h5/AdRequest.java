/*
 * Immutable arguments for the ad page's loadAd, fixed at construction and read only by serialising
 * the fields.
 */
package com.qq.e.o.h5;

import com.qq.e.o.splash.view.util.AdDeviceInfo;

/** What the ad page's loadAd is asked for: placement, size and device. */
public class AdRequest {

    private String posId;
    /**
     * Width and height are stored as given; nothing here checks their unit or that they are
     * positive.
     */
    private int width;
    private int height;
    private AdDeviceInfo deviceInfo;

    public AdRequest(String posId, int width, int height, AdDeviceInfo deviceInfo) {
        this.posId = posId;
        this.width = width;
        this.height = height;
        this.deviceInfo = deviceInfo;
    }
}
