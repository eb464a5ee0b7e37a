/*
 * On ACTION_DOWNLOAD_COMPLETE, looks up the download key in AppValueStore. It pings the
 * install-start URLs of the stored DownloadResponse, then opens the installer on the APK kept
 * under the package name.
 */
package com.qq.e.o.x;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.e.download.AppDownloader;
import com.qq.e.download.AppValueStore;
import com.qq.e.download.JsonUtil;
import com.qq.e.o.h5.DownloadResponse;
import com.qq.e.o.net.HttpUtils;

import java.io.File;

/** When a download is complete: pings the ad page's install-start URLs and starts the install. */
public class DReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"ACTION_DOWNLOAD_COMPLETE".equals(intent.getAction())) {
            return;
        }
        String key = intent.getStringExtra("DOWNLOAD_KEY");
        AppValueStore store = AppValueStore.getInstance(context);
        String packageName = store.getPackageByKey(key);
        // A key with no stored package ends here, with no ping and no install.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        DownloadResponse response = JsonUtil.fromJson(store.getValueByKey(key), DownloadResponse.class);
        // A missing or unreadable stored response skips the pings, but the install still starts.
        if (response != null) {
            HttpUtils.pingAll(response.getSistList());
        }
        // The file name is the package name alone, the name under which DService keeps a finished
        // download.
        ApkInstaller.install(context, new File(AppDownloader.downloadDir + packageName));
    }
}
