/*
 * Launch screen. After a 1.5 s timer, a worker thread asks the server for the question database
 * version and posts the reply to mHandler as message 1. If that version differs from the one saved
 * under "game_version", a second worker fetches questions, sending the saved version. Its reply
 * comes back as message 2, the questions are inserted through TruthDao, and the new version is
 * saved. Every path through the handler ends in goToMain, which opens the tab activity and
 * finishes the splash.
 */
package com.my.true8.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.my.true8.R;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.QuestionData;
import com.my.true8.util.BaseJsonHandler;
import com.my.true8.util.HttpUtil;
import com.my.true8.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends Activity {

	private Timer mTimer;
	/**
	 * Delay in milliseconds before the version check starts.
	 */
	private static final long SCHEDULED_TIME = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(com.my.true8.R.layout.activity_splash);

		mTimer = new Timer();
		initTimer();
	}

	private void initTimer() {
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkGameVersion();
			}
		}, SCHEDULED_TIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the delay ends drops the pending check, and the timer's thread with it.
		mTimer.cancel();
	}

	public void goToMain() {
		Intent intent = new Intent(getApplicationContext(),
				MainTabbarActivity.class);
		startActivity(intent);
		finish();
	}

	public void checkGameVersion() {
		new Thread(new CheckGameVersionRunnable()).start();
	}

	/**
	 * Set when message 1 is handled and read for message 2. The version saved after a download is
	 * therefore the server's version, not the one sent in the request.
	 */
	private String dbVersion = "";

	/**
	 * Created on the thread running onCreate, so both workers' results are handled there,
	 * including the DAO insert and the switch to the main screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			BaseJsonHandler jsonHandler = new BaseJsonHandler();
			switch (msg.what) {
			case 1:
				// 获取数据库版本，比较之后进行数据下载
				String version = jsonHandler.dealData(result, "version");
				// An empty or missing version skips syncing and goes straight to the main screen.
				if (!TextUtils.isEmpty(version)) {
					dbVersion = version;
					String curGameVersion = (String) SPUtils.get(getApplicationContext(), "game_version", "");
					// The saved version is empty on first run, so the first check always
					// downloads. Any difference triggers a download, not only a newer server
					// version.
					if (!version.equals(curGameVersion)) {
						// 数据库不一致，进行同步数据库
						getGameDb(curGameVersion);
					} else {
						goToMain();
					}
				} else {
					goToMain();
				}
				break;
			case 2:
				List<Object> list = jsonHandler.dealListData(result,
						QuestionData.class);
				// A null list leaves the saved version unchanged, so the next launch tries the
				// download again.
				if (list != null) {
					List<QuestionData> datas = (List) list;
					TruthDao dao = TruthDao
							.getInstance(getApplicationContext());
					dao.insert(datas);
					
					// The version is saved only after the insert returns, and only when message 1
					// supplied a non-empty one.
					if (!TextUtils.isEmpty(dbVersion)) {
						SPUtils.put(getApplicationContext(), "game_version", dbVersion);
					}
					goToMain();
				} else {
					goToMain();
				}
				break;
			}

		}
	};

	public void getGameDb(String version) {
		new Thread(new GetGameDbRunnable(version)).start();
	}

	public class CheckGameVersionRunnable implements Runnable {
		@Override
		public void run() {
			String result = HttpUtil.get("http://www.partyquiz.example/client.php?m=client&os=1&c=game&a=version");

			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			msg.obj = result;
			msg.sendToTarget();
		}
	}

	public class GetGameDbRunnable implements Runnable {
		private String version;

		GetGameDbRunnable(String version) {
			this.version = version;
		}

		@Override
		public void run() {
			// get请求
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ver", version));
			String result = HttpUtil.get("http://www.partyquiz.example/client.php?m=client&os=1&c=game&a=db&", params);

			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.obj = result;
			msg.sendToTarget();
		}

	}
}
