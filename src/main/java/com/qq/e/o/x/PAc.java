/*
 * Lets code without an activity ask for runtime permissions. request collects the ones not yet
 * granted. If any are missing, it keeps the listener in a static field and starts this activity,
 * which asks the system, sorts the answers and reports before finishing. Only one request can be
 * pending, and a new one replaces the earlier listener. The callback form checks the right to
 * install packages and, when it is missing, opens that setting.
 */
package com.qq.e.o.x;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions asked for from any context: a see-through activity asks for the missing
 * ones and reports to the listener. The callback form asks for the right to install apps.
 */
public class PAc extends Activity {

    public interface PermissionListener {
        void onGranted(List<String> granted);

        void onDenied(List<String> deniedPermission, List<String> neverAskPermission);
    }

    public interface SimplePermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Set by request and cleared in onRequestPermissionsResult, so each listener hears at most
     * once.
     */
    private static PermissionListener pending;

    public static void request(Context ctx, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing is missing, so the listener hears at once with the whole input array and no
            // activity starts.
            listener.onGranted(Arrays.asList(permissions));
            return;
        }
        pending = listener;
        Intent intent = new Intent(ctx, PAc.class);
        intent.putExtra(EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** Granted when the app may install packages; otherwise opens the setting for it and reports denied. */
    public static void request(Context ctx, SimplePermissionCallback callback) {
        // canRequestPackageInstalls exists only from API 26. Below that, no per-app install right
        // is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.getPackageManager().canRequestPackageInstalls()) {
            callback.onGranted();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + ctx.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        // Denied is reported as soon as the settings screen opens; the user's choice there is not
        // awaited.
        callback.onDenied();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is fixed; onRequestPermissionsResult does not look at it.
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        } else {
            // Below API 23 there is no runtime request to make, so the activity just closes.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> neverAsk = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // A denied permission with no rationale to show was refused with "don't ask again"
                // or is blocked by policy, so it also goes in neverAsk.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    neverAsk.add(permissions[i]);
                }
            }
        }
        // The listener is taken and cleared before finish, so a later request can set its own.
        PermissionListener listener = pending;
        pending = null;
        finish();
        if (listener != null) {
            // One denial is enough for onDenied. The granted ones are then not reported.
            if (denied.isEmpty()) {
                listener.onGranted(granted);
            } else {
                listener.onDenied(denied, neverAsk);
            }
        }
    }
}
