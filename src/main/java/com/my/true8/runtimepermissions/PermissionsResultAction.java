/*
 * Per-request callback that tracks which permissions are still waiting for a result. The manager
 * registers them and then calls onResult once per result. At most one of onGranted or onDenied
 * fires, and results for permissions that are not registered are ignored.
 */
package com.my.true8.runtimepermissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 一次权限申请的结果回调：全部允许时 onGranted，有一项被拒时 onDenied(该权限)，只回调一次
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPermissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /** 记下还在等待结果的权限 */
    final synchronized void registerPermissions(String[] permissions) {
        Collections.addAll(mPermissions, permissions);
    }

    /**
     * 收到一项权限的结果
     *
     * @return true-本次申请已结束（已回调）
     */
    final synchronized boolean onResult(String permission, Permissions result) {
        if (!mPermissions.remove(permission)) {
            return false;
        }
        // A denial clears the remaining permissions, so later results for the same request are
        // ignored. For example, when waiting for A and B, a denied A calls onDenied(A), and a
        // later B result returns false.
        if (result == Permissions.DENIED) {
            mPermissions.clear();
            onDenied(permission);
            return true;
        }
        if (mPermissions.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
