/*
 * Started with ACTION_DOWNLOAD and a serialized AppInfo, it downloads the APK on a TaskExecutor
 * thread into a .part file named by the app id. It reads the package name from the archive,
 * renames the file to that name, sets it on the AppInfo and posts the AppInfo to the listener on
 * the main thread. A client binds to reach the service and set the listener. Results are not kept,
 * so a download that ends with no listener set reaches nobody. Any IOException is logged and the
 * partial file deleted.
 */
package com.qq.e.o.x;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import com.qq.e.download.AppDownloader;
import com.qq.e.download.LogUtils;
import com.qq.e.download.TaskExecutor;
import com.qq.e.o.d.m.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of an {@link AppInfo} into {@link AppDownloader#downloadDir}, keeps it under its
 * package name and hands the AppInfo, package name set, to the bound listener on the main thread.
 */
public class DService extends Service {

    public static final String ACTION_DOWNLOAD = "com.aspsine.multithreaddownload.demo:action_download";
    public static final String EXTRA_APP_INFO = "extra_app_info";

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Read on the main thread when a download ends; null drops the result.
     */
    private DownloadListener downloadListener;

    public class DownloadBinder extends Binder {
        public DService getService() {
            return DService.this;
        }
    }

    public interface DownloadListener {
        void onResult(Object appInfo);
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
            // A missing or wrong extra gives null, and the command is ignored.
            final AppInfo appInfo = (AppInfo) intent.getSerializableExtra(EXTRA_APP_INFO);
            if (appInfo != null) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        download(appInfo);
                    }
                });
            }
        }
        // Not sticky: if the process dies, the intent is not redelivered and a running download is
        // lost.
        return START_NOT_STICKY;
    }

    private void download(final AppInfo appInfo) {
        File dir = new File(AppDownloader.downloadDir);
        // The .part suffix keeps an unfinished file apart from finished ones, which are named by
        // package.
        File part = new File(dir, appInfo.getId() + ".part");
        try {
            dir.mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(appInfo.getUrl()).openConnection();
            // Allows 15 s to connect and 15 s between reads. A longer stall throws and ends in the
            // catch, which deletes the part.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Parsing the file as an APK both checks it and yields its package name. A body that
            // is not an APK, such as an error page, gives null.
            PackageInfo info = getPackageManager().getPackageArchiveInfo(part.getPath(), 0);
            if (info == null) {
                throw new IOException("not an APK: " + appInfo.getUrl());
            }
            // renameTo reports failure by returning false, so it is turned into an IOException to
            // reach the cleanup.
            if (!part.renameTo(new File(dir, info.packageName))) {
                throw new IOException("cannot keep " + info.packageName);
            }
            appInfo.setPackageName(info.packageName);
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onResult(appInfo);
                    }
                }
            });
        } catch (IOException e) {
            LogUtils.logException(e);
            part.delete();
        }
    }
}
