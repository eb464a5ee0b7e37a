/*
 * Checks for a newer app version. checkUpdate asks the server through HttpWrapper and reads
 * versionCode, versionName and url from the "data" object. It compares versionCode with the
 * installed one and shows a dialog only when the server's number is higher. The download button
 * opens the URL with ACTION_VIEW, leaving the download to whatever app handles the link.
 */
package com.my.true8.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.my.true8.util.HttpWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查软件更新：服务器上的版本比安装的新时，提示下载
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /** 向服务器查询最新版本，有新版本时弹框 */
    public void checkUpdate() {
        HttpWrapper.getData("&c=update&a=check", new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing error_code reads as -1, so only an explicit 0 counts as success.
                    if (json.optInt("error_code", -1) != 0) {
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    // Strictly greater: an equal version shows nothing. The installed code is read
                    // again on each check.
                    if (data.getInt("versionCode") > getVersionCode()) {
                        showNoticeDialog(data.optString("versionName"), data.getString("url"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "bad update info", e);
                }
            }
        });
    }

    /** 安装的版本号 */
    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields 0, so any positive server versionCode then counts as
            // newer.
            return 0;
        }
    }

    private void showNoticeDialog(String versionName, final String url) {
        // The response can arrive after the activity has started closing, and then no dialog is
        // shown for it.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + versionName)
                .setMessage("有新版本可用，是否下载更新？")
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
