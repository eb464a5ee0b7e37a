/*
 * Snapshot of device and app details, fixed at construction. There are no getters, so the fields
 * are read only reflectively, as a JSON serialiser does.
 */
package com.qq.e.o.d.m;

/** Terminal info sent with the H5 init request and handed to the ad page. */
public class TerminalInfo {

    private String brand;
    private String model;
    private String osVersion;
    /**
     * The numeric API level kept beside osVersion's release string, for example 33 next to "13".
     */
    private int sdkInt;
    private String language;
    /**
     * Screen size in pixels from the display metrics at the time of building, so the two values
     * follow the orientation at that moment.
     */
    private int screenWidth;
    private int screenHeight;
    private String packageName;
    /**
     * Null when the version name could not be read.
     */
    private String appVersion;

    public TerminalInfo(String brand, String model, String osVersion, int sdkInt, String language,
              int screenWidth, int screenHeight, String packageName, String appVersion) {
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.sdkInt = sdkInt;
        this.language = language;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.packageName = packageName;
        this.appVersion = appVersion;
    }
}
