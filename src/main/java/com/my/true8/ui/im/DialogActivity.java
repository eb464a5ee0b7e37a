/*
 * Shows a dialog when the account has been signed in on another device. Because it cannot be
 * cancelled, the user must choose one of the two buttons. "Log in again" calls
 * BaseApplication.loginIm and closes this activity. "Exit" calls BaseApplication.finishAll and
 * then closes this activity.
 */
package com.my.true8.ui.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.my.true8.coom.BaseApplication;

/**
 * 被其他终端踢下线时的提示：重新登录 IM，或退出应用
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle("下线通知")
                .setMessage("你的帐号已在其他终端登录。如非本人操作，请及时修改密码。")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApplication.getInstance().loginIm();
                        finish();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApplication.getInstance().finishAll();
                        finish();
                    }
                })
                .show();
    }
}
