/*
 * Shows a short toast from any thread by posting it to the main thread.
 */
package com.qq.e.download;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showToast(final Context ctx, final String msg) {
        TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Using the application context keeps the toast from holding an activity.
                Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
