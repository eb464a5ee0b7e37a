/*
 * Runtime permission requester built as a lazily created singleton. It reads the permissions
 * declared in the manifest, asks the system only for those not yet granted, and keeps each
 * caller's PermissionsResultAction in a pending list. The activity must pass its result arrays to
 * notifyPermissionsChange, which gives each result to every pending action and drops the ones that
 * report they are finished. Both methods synchronize on the single instance, which guards the
 * pending list.
 */
package com.my.true8.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Android 6.0 动态权限：申请清单里声明而尚未获得的权限，结果由页面的 onRequestPermissionsResult 转给
 * notifyPermissionsChange
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final List<PermissionsResultAction> mPendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    private PermissionsManager() {
    }

    /**
     * 申请清单中声明的全部权限，已获得的不再申请
     */
    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity,
            PermissionsResultAction action) {
        String[] declared;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when nothing is declared. A failed package lookup also
            // counts as nothing declared, which leads to an immediate onGranted.
            declared = info.requestedPermissions != null ? info.requestedPermissions : new String[0];
        } catch (PackageManager.NameNotFoundException e) {
            declared = new String[0];
        }
        List<String> missing = new ArrayList<>();
        for (String permission : declared) {
            if (state(activity, permission) == Permissions.DENIED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        String[] request = missing.toArray(new String[missing.size()]);
        // A null action still triggers the system request, but no one is told the result. The
        // action is added to the pending list before requestPermissions, so it is already waiting
        // when results arrive.
        if (action != null) {
            action.registerPermissions(request);
            mPendingActions.add(action);
        }
        ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
    }

    /**
     * 把系统返回的权限结果交给等待中的回调
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // Only indexes present in both arrays are used. Empty arrays notify no one and leave every
        // action pending.
        int size = Math.min(permissions.length, results.length);
        for (int i = 0; i < size; i++) {
            Permissions result = results[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED
                    : Permissions.DENIED;
            Iterator<PermissionsResultAction> it = mPendingActions.iterator();
            while (it.hasNext()) {
                // Each result goes to every pending action, and one that returns true has fired
                // its callback and is removed. For example, two actions both waiting for CAMERA
                // are both ended by one denied CAMERA result.
                if (it.next().onResult(permissions[i], result)) {
                    it.remove();
                }
            }
        }
    }

    /** 权限当前的状态 */
    private static Permissions state(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                ? Permissions.GRANTED : Permissions.DENIED;
    }
}
