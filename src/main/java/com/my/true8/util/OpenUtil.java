/*
 * Reports whether one given app package is installed on the device.
 */
package com.my.true8.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 第三方应用
 */
public class OpenUtil {

    /** 是否装了微信 */
    public static boolean isWeixinInstalled(Context context) {
        try {
            // The lookup throws when the package is absent, which maps to false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
