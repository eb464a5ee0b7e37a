/*
 * Holds process-wide static settings: three debug and environment flags and three id strings
 * written by setters.
 */
package com.qq.e.download;

/**
 * Global switches of the ad SDK and the GDT ids of the last valid ad config. The adapters write the
 * ids through two families of setters (setAppId/setGdtan, ...); both families keep the same fields.
 */
public final class AdSettings {

    public static boolean debugEnabled = false;
    public static boolean useTestEnv = false;
    public static boolean useSecondaryEnv = false;

    /**
     * Stays null until a setter runs.
     */
    public static String appId;
    public static String posId;
    public static String appVersion;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setPosId(String id) {
        posId = id;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Writes the same field as setAppId, so whichever of the two setters ran last wins.
     */
    public static void setGdtan(String gdtan) {
        setAppId(gdtan);
    }

    public static void setGdtap(String gdtap) {
        setPosId(gdtap);
    }

    public static void setGdtAv(String gdtAv) {
        setAppVersion(gdtAv);
    }
}
