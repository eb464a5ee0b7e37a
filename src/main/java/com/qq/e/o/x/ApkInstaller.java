/*
 * Opens the system package installer on an APK file through an ACTION_VIEW intent typed as a
 * package archive.
 */
package com.qq.e.o.x;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands a downloaded APK to the system installer (through the SDK's file provider from API 24). */
public final class ApkInstaller {

    private static String authority(Context ctx) {
        return ctx.getPackageName() + ".qqe.fileprovider";
    }

    public static void install(Context ctx, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(ctx, authority(ctx), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because ctx may be an application or receiver context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
