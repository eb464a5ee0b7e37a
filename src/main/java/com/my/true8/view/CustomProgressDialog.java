/*
 * Builds a plain dialog whose only content is an indeterminate spinner.
 */
package com.my.true8.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 网络请求时显示的加载框
 * */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Neither the back key nor outside taps dismiss it, so callers must dismiss it themselves.
        dialog.setCancelable(false);
        return dialog;
    }
}
