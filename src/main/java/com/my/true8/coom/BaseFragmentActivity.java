/*
 * Does for fragment-hosting activities what BaseActivity does, without a loading dialog. It tints
 * the status bar through BaseActivity.initTint, is registered with BaseApplication from onCreate
 * to onDestroy, and forwards permission results to PermissionsManager.
 */
package com.my.true8.coom;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.my.true8.runtimepermissions.PermissionsManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 带 Fragment 的页面的基类：与 BaseActivity 相同的着色和登记（这些页面不用加载框）
 */
public class BaseFragmentActivity extends FragmentActivity {

    /** 当前页面本身 */
    protected Activity mContext;
    /** 状态栏着色 */
    protected SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mTintManager = BaseActivity.initTint(this);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dropped before super.onDestroy, mirroring the add in onCreate, so BaseApplication's
        // record ends with the activity.
        BaseApplication.getInstance().dropActivity(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
