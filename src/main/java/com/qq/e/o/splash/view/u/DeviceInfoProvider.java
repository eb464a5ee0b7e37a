/*
 * Builds a TerminalInfo from the build constants, the default locale, the display metrics and the
 * app's own package info. A failed version lookup leaves the version null instead of throwing.
 */
package com.qq.e.o.splash.view.u;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.qq.e.o.d.m.TerminalInfo;

import java.util.Locale;

/** Terminal info for the H5 init request and the ad page: make, system, screen and app. No device ids. */
public final class DeviceInfoProvider {

    public static TerminalInfo getTerminalInfo(Context ctx) {
        // The pixel sizes follow the current orientation, so width and height swap when the device
        // is rotated.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        String version = null;
        try {
            // Flags 0 asks for basic package info only, which is enough for versionName.
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // an app always finds itself
        }
        // Locale.toString gives forms such as en_US, with an underscore where a language tag would
        // have a hyphen.
        return new TerminalInfo(Build.BRAND, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Locale.getDefault().toString(), dm.widthPixels, dm.heightPixels, ctx.getPackageName(), version);
    }
}
