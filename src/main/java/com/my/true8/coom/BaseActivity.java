/*
 * Base for plain activities. On create it tints the status bar, keeps itself as mContext and
 * registers with BaseApplication, and it unregisters on destroy. Permission results are forwarded
 * to PermissionsManager, and one loading dialog is created lazily, then shown and dismissed on
 * request.
 */
package com.my.true8.coom;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.my.true8.runtimepermissions.PermissionsManager;
import com.my.true8.view.CustomProgressDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 所有普通页面的基类：透明状态栏并着色，登记到 BaseApplication，提供加载框
 */
public class BaseActivity extends Activity {

    /** 当前页面本身 */
    protected Activity mContext;
    /** 状态栏着色 */
    protected SystemBarTintManager mTintManager;
    private CustomProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Runs after super.onCreate, so a subclass sees mContext and mTintManager already set once
        // its own onCreate continues.
        mTintManager = initTint(this);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().dropActivity(this);
        super.onDestroy();
    }

    /**
     * 状态栏透明并着色，内容从状态栏下方开始
     */
    static SystemBarTintManager initTint(Activity activity) {
        // The translucent status flag is only requested on KitKat and later. The tint and the top
        // padding are applied on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Pads the content frame down by the status bar height the tint manager reports. A 75 px
        // bar gives 75 px of top padding, so content starts below the bar.
        content.setPadding(0, tintManager.getConfig().getStatusBarHeight(), 0, 0);
        return tintManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so that requests waiting in PermissionsManager learn which
        // permissions were granted.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /** 显示加载框 */
    public void dialogShowUi(String msg) {
        // Created on the first call and reused afterwards, so repeated calls show the same dialog.
        if (mDialog == null) {
            mDialog = CustomProgressDialog.createDialog(this);
        }
        mDialog.show();
    }

    /** 关闭加载框 */
    public void dialogDismissUi() {
        // Does nothing if no dialog was ever created.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
