/*
 * Downloads and installs APKs through DService, tracking each one under the key
 * UrlUtils.toKey(url). startDownload asks AppValueStore for a package name stored under that key
 * and checks whether a file of that name exists in downloadDir. If there is no file, it waits for
 * storage permission, stores the JSON, pings the response's getStdtList entries and starts
 * DService. If the file exists, it pings getSistList and installs it. The constructor binds
 * DService and installs a listener that, when a download finishes, writes the package name under
 * the same key and broadcasts completion to DReceiver.
 */
package com.qq.e.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.qq.e.o.net.HttpUtils;
import com.qq.e.o.d.m.AppInfo;
import com.qq.e.o.h5.DownloadResponse;
import com.qq.e.o.x.ApkInstaller;
import com.qq.e.o.x.DReceiver;
import com.qq.e.o.x.DService;
import com.qq.e.o.x.PAc;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class AppDownloader {
    private DownloadManager downloadManager;
    private ServiceConnection serviceConnection;
    /**
     * Held weakly so the downloader does not keep the caller alive; any get() may return null once
     * the context is collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Computed once at class load from the external storage root. Cached APKs are found here by
     * package name alone, with no extension: package com.example.game maps to
     * <root>/HXDOWNLOAD/com.example.game.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + "/HXDOWNLOAD/";

    public AppDownloader(Context ctx) {

        contextRef = new WeakReference<>(ctx);
        downloadManager = (DownloadManager) contextRef.get().getSystemService(Context.DOWNLOAD_SERVICE);

        // onServiceConnected runs asynchronously after bindDownloadService. It requires the binder
        // to be a DService.DownloadBinder, otherwise the cast throws.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DService downloadService = ((DService.DownloadBinder) service).getService();
                downloadService.setDownloadListener(new DService.DownloadListener() {
                    @Override
                    public void onResult(final Object result) {
                        // The database update runs on TaskExecutor and only while the context is
                        // still reachable. The broadcast below is sent either way, so it is not
                        // ordered after the update.
                        Context ctx = contextRef.get();
                        if (ctx != null) {
                            TaskExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // result must be the AppInfo of the finished download; any
                                    // other type throws ClassCastException.
                                    AppInfo appInfo = (AppInfo) result;
                                    LogUtils.logInfo("for update DB appInfo : " + appInfo);
                                    String key = UrlUtils.toKey(appInfo.getUrl());
                                    LogUtils.logInfo("download over update key : " + key);
                                    AppValueStore.getInstance(ctx).updatePackage(key, appInfo.getPackageName());
                                }
                            });
                        }
                        AppInfo appInfo = (AppInfo)result;
                        String key = UrlUtils.toKey(appInfo.getUrl());
                        String packageName = downloadService.getPackageName();
                        Intent intentReceiver = new Intent();
                        intentReceiver.setAction("ACTION_DOWNLOAD_COMPLETE");
                        intentReceiver.putExtra("DOWNLOAD_KEY", key);
                        // The explicit component means only DReceiver in the service's own package
                        // receives the broadcast, and it gets the URL-derived key, not the package
                        // name.
                        intentReceiver.setComponent(new ComponentName(packageName, DReceiver.class.getName()));
                        downloadService.sendBroadcast(intentReceiver);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        bindDownloadService(ctx);
    }

    /**
     * Returns the absolute path of a previously downloaded APK for url. It returns null when no
     * package name is stored for its key, when the file is missing, or when building the path
     * throws. As a side effect it creates downloadDir if it is absent.
     */
    private String findDownloadedFile(Context ctx, String url){
        String key = UrlUtils.toKey(url);
        String packageName = AppValueStore.getInstance(ctx).getPackageByKey(key);
        // Also covers an unavailable store, whose getPackageByKey returns "".
        if (TextUtils.isEmpty(packageName)) return null;
        File apkFile;
        try{
            File dir = new File(downloadDir);
            if(!dir.exists()||!dir.isDirectory()){
                dir.mkdirs();
            }
            apkFile = new File(downloadDir + packageName);
        }catch(Exception e){
            return null;
        }
        if (apkFile.exists()) {
            return apkFile.getAbsolutePath();
        }
        return null;
    }

    public void startDownload(final String url, String name, final String packageName, final int versionCode, final String vn, final long fileSize, final String json) {
        final Context ctx = contextRef.get();
        // A non-empty path means the APK is already on disk, so the method skips the download and
        // installs the file instead.
        String apkPath = findDownloadedFile(ctx, url);
        if (TextUtils.isEmpty(apkPath)) {
            // downloadDir lies on external storage, so the download path waits for write
            // permission first.
            PAc.request(ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PAc.PermissionListener() {
                @Override
                public void onGranted(List<String> granted) {
                    DownloadResponse downloadResponse = null;
                    try {
                        downloadResponse = JsonUtil.parse(json, DownloadResponse.class);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // A JSON string that fails to parse is only logged, and the download does not
                    // start.
                    if (downloadResponse != null) {
                        HttpUtils.pingAll(downloadResponse.getStdtList());

                        // The row is written off the calling thread with the caller's package
                        // name; updatePackage later overwrites it with the package name from the
                        // finished AppInfo.
                        TaskExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                String key = UrlUtils.toKey(url);
                                AppValueStore.getInstance(ctx).saveValue(key, json, packageName);
                            }
                        });
                        ToastUtils.showToast(ctx, "开始下载...");
                        launchDownload(url, name);
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermission, List<String> neverAskPermission) {
                    LogUtils.logInfo("install denied");
                }
            });

        } else {
            if (ctx != null) {
                PAc.request(ctx, new PAc.SimplePermissionCallback() {
                    @Override
                    public void onGranted() {
                        DownloadResponse downloadResponse = null;
                        try {
                            downloadResponse = JsonUtil.parse(json, DownloadResponse.class);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        if (downloadResponse != null) {
                            HttpUtils.pingAll(downloadResponse.getSistList());
                            // Installs the cached file directly; this path starts no download and
                            // writes nothing to the database.
                            ApkInstaller.install(ctx, new File(apkPath));
                        }
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.logInfo("install denied");
                    }
                });
            }
        }
    }

    /**
     * Builds the AppInfo handed to DService. Its id is the current time in milliseconds, so two
     * calls in the same millisecond get the same id.
     */
    private void launchDownload(String url, String name) {
        String appName = "愤怒的小鸡";
        // A null or empty name falls back to the built-in default title.
        if (name != null && !TextUtils.isEmpty(name)) {
            appName = name;
        }
        Context ctx = contextRef.get();
        String key = "" + System.currentTimeMillis();
        AppInfo appInfo = new AppInfo();
        appInfo.setId(key);
        appInfo.setName(appName);
        appInfo.setStatus(106);
        appInfo.setUrl(url);

        LogUtils.logInfo("appInfo to start service : " + appInfo.toString());
        startDownloadService(ctx, appInfo);
    }

    /**
     * The Intent is built from the application context, but bindService is called on ctx itself,
     * so the binding belongs to that context.
     */
    private void bindDownloadService(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        Intent service = new Intent(appCtx, DService.class);
        ctx.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Passes appInfo as the "extra_app_info" extra under a fixed action. startService creates
     * DService if it is not running, independent of the binding.
     */
    private void startDownloadService(Context ctx, AppInfo appInfo) {
        Context appCtx = ctx.getApplicationContext();
        Intent service = new Intent();
        service.setClass(appCtx, DService.class);
        service.setAction("com.aspsine.multithreaddownload.demo:action_download");
        service.putExtra("extra_app_info", appInfo);
        ctx.startService(service);
    }
}
