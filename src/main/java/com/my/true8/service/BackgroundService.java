/*
 * Background start-only service that keeps two local question databases in step with the server.
 * Each start fires two independent checks: one runs on plain threads with HttpUtil and refreshes
 * the main table, the other uses HttpWrapper callbacks and refreshes the online table. Each check
 * compares the server's version with the one saved through SPUtils and, when they differ,
 * downloads rows, inserts them through TruthDao and only then saves the new version. The version
 * read by the check is parked in a field so that the later download step can store it.
 */
package com.my.true8.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.my.true8.dao.TruthDao;
import com.my.true8.model.QuestionData;
import com.my.true8.util.BaseJsonHandler;
import com.my.true8.util.HttpUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xutils.common.util.KeyValue;

public class BackgroundService extends Service {

    /**
     * The thread-based flow uses jsonHandler and the callback flow uses jsonOnlineHandler, so the
     * two checks, which can run at the same time, never parse through the same instance.
     */
    BaseJsonHandler jsonHandler = new BaseJsonHandler();
    BaseJsonHandler jsonOnlineHandler = new BaseJsonHandler();
    /**
     * Set by the version check and read by the download step after insertion; while empty, the
     * saved version is left unchanged.
     */
    private String dbVersion = "";
    private String dbOnlineVersion = "";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both checks are asynchronous and run again on every start, so this method returns at
        // once while the network work continues.
        checkGameVersion();
        checkGameOnlineVersion();
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkGameOnlineVersion() {
        HttpWrapper.getData("&c=game&a=onlineVersion", new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                String version = jsonOnlineHandler.dealData(result, "version");
                // An empty or missing version ends the check without touching the saved version or
                // the database.
                if (!TextUtils.isEmpty(version)) {
                    dbOnlineVersion = version;
                    //获取本地存储的版本信息
                    String curGameOnlineVersion = (String) SPUtils.get(BackgroundService.this.getApplicationContext(), "game_onlineversion", "");
                    // For example, on first run the saved value is "" and the server reports "3",
                    // so a download starts; when both are "3" nothing happens.
                    if (!version.equals(curGameOnlineVersion)) {
                        // The locally saved, older version is sent as "ver", not the new one just
                        // fetched.
                        getGameOnlineDb(curGameOnlineVersion);
                    }
                }
            }
        });
    }
    private void getGameOnlineDb(String curGameVersion) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("ver", curGameVersion));
        HttpWrapper.getData("&c=game&a=onlineDb", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                List<Object> object = jsonOnlineHandler.dealListData(result, QuestionData.class);
                // A null parse result skips both the insert and the version save, so the next
                // start will try again.
                if (object != null) {
                    List<QuestionData> datas = (List) object;
                    TruthDao dao = TruthDao.getInstance(BackgroundService.this.getApplicationContext());
                    dao.insertOnlineDb(datas);
                    // The version is saved only after insertOnlineDb has returned, so a failed
                    // download never marks the new version as present.
                    if (!TextUtils.isEmpty(dbOnlineVersion)) {
                        SPUtils.put(BackgroundService.this.getApplicationContext(), "game_onlineversion", dbOnlineVersion);
                    }
                }
            }
        });
    }
    public void checkGameVersion() {
        // The check calls HttpUtil.get directly inside run, so it needs its own thread to stay off
        // the main thread.
        new Thread(new BackgroundService.CheckGameVersionRunnable()).start();
    }
    public class CheckGameVersionRunnable implements Runnable {

        @Override
        public void run() {
            String result = HttpUtil.get("http://www.app-server.example/client.php?m=client&os=1&c=game&a=version");
            String version = jsonHandler.dealData(result, "version");
            if (!TextUtils.isEmpty(version)) {
                dbVersion = version;
                //获取本地存储的版本信息
                String curGameVersion = (String) SPUtils.get(BackgroundService.this.getApplicationContext(), "game_version", "");
                if (!version.equals(curGameVersion)) {
                    // The download runs on a second new thread rather than on this one.
                    getGameDb(curGameVersion);
                }
            }
        }
    }

    public void getGameDb(String version) {
        new Thread(new BackgroundService.GetGameDbRunnable(version)).start();
    }

    public class GetGameDbRunnable implements Runnable {
        private String version;

        GetGameDbRunnable(String version) {
            this.version = version;
        }
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("ver", version));
            // The "ver" pair is added to this query, which already ends in "&".
            String result = HttpUtil.get("http://www.app-server.example/client.php?m=client&os=1&c=game&a=db&", params);
            List<Object> object = jsonHandler.dealListData(result, QuestionData.class);
            if (object != null) {
                List<QuestionData> datas = (List) object;
                TruthDao dao = TruthDao.getInstance(BackgroundService.this.getApplicationContext());
                dao.insert(datas);
                // As in the online flow, "game_version" moves forward only after dao.insert has
                // finished.
                if (!TextUtils.isEmpty(dbVersion)) {
                    SPUtils.put(BackgroundService.this.getApplicationContext(), "game_version", dbVersion);
                }
            }
        }
    }

}
