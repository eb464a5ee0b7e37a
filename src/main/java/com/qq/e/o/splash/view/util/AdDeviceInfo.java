/*
 * Holds one device's description for an ad request. The constructor sets every field except appid,
 * which is set later, and only the screen width and height can be read back.
 */
package com.qq.e.o.splash.view.util;

/** The device as an ad request describes it to the ad page. */
public class AdDeviceInfo {

    private String appid;
    private String pkg;
    private String brand;
    private String model;
    private String osv;
    private String lang;
    /**
     * Screen width and height in pixels. DeviceInfoProvider fills them, with density, from the
     * display metrics.
     */
    private int sw;
    private int sh;
    private float density;

    public AdDeviceInfo(String pkg, String brand, String model, String osv, String lang, int sw, int sh, float density) {
        this.pkg = pkg;
        this.brand = brand;
        this.model = model;
        this.osv = osv;
        this.lang = lang;
        this.sw = sw;
        this.sh = sh;
        this.density = density;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public int getSw() {
        return sw;
    }

    public int getSh() {
        return sh;
    }
}
