/*
 * Immutable answer from the ad server that picks one network through sdt and carries the config
 * for it.
 */
package com.qq.e.o.data.model;

/**
 * The ad server's answer for one request: which network serves it (sdt 0 GDT, 1 H5) and that
 * network's config.
 */
public class AdInfo {

    private int sdt;
    /**
     * Both configs are stored as given; getSdt tells a caller which one to read, and the other may
     * be null.
     */
    private GdtAdInfo gdtAd;
    private ZtAdConfig ztAdConfig;

    public AdInfo(int sdt, GdtAdInfo gdtAd, ZtAdConfig ztAdConfig) {
        this.sdt = sdt;
        this.gdtAd = gdtAd;
        this.ztAdConfig = ztAdConfig;
    }

    public int getSdt() {
        return sdt;
    }

    public GdtAdInfo getGdtAd() {
        return gdtAd;
    }

    public ZtAdConfig getZTAdConfig() {
        return ztAdConfig;
    }

    @Override
    public String toString() {
        // Nested configs print through their own toString, so one line shows the whole answer.
        return "AdInfo{sdt=" + sdt + ", gdtAd=" + gdtAd + ", ztAdConfig=" + ztAdConfig + "}";
    }
}
