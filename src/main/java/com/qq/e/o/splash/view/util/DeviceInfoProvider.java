/*
 * Builds an AdDeviceInfo from the context's package name, the Build constants, the default locale
 * and the display metrics.
 */
package com.qq.e.o.splash.view.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/** Device info for ad requests: package, make, system, language and screen. No device ids. */
public final class DeviceInfoProvider {

    public static AdDeviceInfo getDeviceInfo(Context ctx) {
        // The result leaves appid unset, so a caller must call setAppid itself.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new AdDeviceInfo(ctx.getPackageName(), Build.BRAND, Build.MODEL, Build.VERSION.RELEASE,
                Locale.getDefault().toString(), dm.widthPixels, dm.heightPixels, dm.density);
    }
}
