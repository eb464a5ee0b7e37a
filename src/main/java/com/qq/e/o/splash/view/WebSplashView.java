/*
 * Splash screen that shows an ad landing page full-screen inside the host Activity. A thin close
 * bar sits on top, then a progress bar, then a WebView that fills most of the height. setAdData
 * must run before onCreate, because setupWebView loads the curl parsed there. Once page progress
 * reaches 80, the cut tracking URLs are pinged, and the MD5 of the list keeps repeated progress
 * events from pinging them twice. Every lifecycle hook except onCreate is empty, and downloads
 * from the page are handed to another app through a VIEW intent.
 */
package com.qq.e.o.splash.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.util.Md5Util;
import com.qq.e.download.JsonUtil;
import com.qq.e.download.LogUtils;
import com.qq.e.o.net.HttpUtils;
import com.qq.e.o.h5.LandingPage;
import com.qq.e.o.splash.SplashView;

import java.util.ArrayList;
import java.util.List;

public class WebSplashView implements SplashView {

	/**
	 * activity is set in onCreate, adInfo in setAdData, and reportedHashes is created lazily on
	 * the first report.
	 */
	private Activity activity;
	private WebView webView;
	private ProgressBar progressBar;
	private LandingPage adInfo;
	private List<String> reportedHashes;

	@Override
	public void onBeforeCreate(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which happens inside setupLayout;
		// reversing them throws. setupWebView must follow setupLayout because webView is created
		// there.
		this.activity = activity;
		this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupLayout();
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setupWebView();

	}

	@Override
	public void onAfterCreate(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	/**
	 * 构建UI
	 */
	private void setupLayout() {
		// Build.VERSION.SDK is a string; if parsing it fails, the exception is swallowed and only
		// the hardware-acceleration flag is skipped.
		activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
		this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 底层容器布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(params);
		// 顶部布局
		LinearLayout areaLayout = new LinearLayout(activity);
		areaLayout.setBackgroundColor(Color.WHITE);
		// The top bar (weight 1) and the WebView (weight 14) both use height 0, so they split
		// whatever the 9 px progress bar leaves. Example: a 1509 px window gives 9 to the bar, 100
		// to the top bar and 1400 to the WebView.
		LinearLayout.LayoutParams areaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		// 关闭按钮
		RelativeLayout backLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		backLayout.setLayoutParams(backParams);
		TextView closeView = new TextView(activity);
		closeView.setText("    关闭");
		closeView.setTextColor(Color.BLACK);
		closeView.setSingleLine(true);
		closeView.getPaint().setFakeBoldText(true);
		closeView.setGravity(Gravity.CENTER);
		closeView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing just finishes the host Activity; no tracking is sent.
				activity.finish();
			}
		});
		backLayout.addView(closeView);
		areaLayout.addView(backLayout);
		areaLayout.setLayoutParams(areaParams);
		linearLayout.addView(areaLayout);
		// 显示网页进度
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		// Fixed 9 px height, max 100 to match WebChromeClient progress values, hidden until a page
		// starts loading.
		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 9);
		progressBarParams.topMargin = 0;
		progressBar.setLayoutParams(progressBarParams);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setBackgroundColor(Color.parseColor("#FFB90F"));
		progressBar.setVisibility(View.GONE);
		linearLayout.addView(progressBar);
		// 创建Webview
		webView = new WebView(activity);
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 14.0f);
		webView.setLayoutParams(webViewParams);
		// The WebView never downloads itself; each download URL is handed to whichever app handles
		// a browsable VIEW intent.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			}
		});
		linearLayout.addView(webView);
		activity.setContentView(linearLayout);
	}

	/** set WebView **/
	private void setupWebView() {
		// Both clients are field initializers, so they are non-null here and attached before
		// loadUrl, so the first page's progress reaches the bar.
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Cache, database and geolocation storage go into the app's private directories.
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
		webSettings.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
		webSettings.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setPluginState(PluginState.ON_DEMAND);
		webSettings.setUserAgentString(webSettings.getUserAgentString());
		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().sync();
		// adInfo must already hold a parsed LandingPage from setAdData, or this dereference fails.
		webView.loadUrl(adInfo.getCurl());
	}

	@Override
	public void setAdData(int vskipTime, int skipTime, String adInfo, String placementID) {
		LogUtils.logError("123123data : " + adInfo);
		this.adInfo = JsonUtil.fromJson(adInfo, LandingPage.class);
		LogUtils.logError("mAL ; " + this.adInfo.toString());
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		// Fires repeatedly as loading proceeds, and every value at or above 80 calls
		// reportCutUrls. Example: progress 80, 95, 100 gives three calls, but only the first
		// pings.
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress >= 80) {
				reportCutUrls();
			}
		}
	};

	/**
	 * Synchronized to guard the lazy list creation and the check-then-add on it. The key is the
	 * MD5 of the list's toString, so the same URLs in the same order count as one report.
	 */
	private synchronized void reportCutUrls() {
		if (adInfo.getCut() == null || adInfo.getCut().isEmpty()) {
			LogUtils.logError("no upload url");
			return;
		}
		List<String> reportUrls = adInfo.getCut();
		String md5Hex = Md5Util.encode(adInfo.getCut().toString());
		if (reportedHashes == null || reportedHashes.isEmpty() || !reportedHashes.contains(md5Hex)) {
			if (reportUrls == null || reportUrls.isEmpty()) {
				return;
			} else {
				if (reportedHashes == null) {
					reportedHashes = new ArrayList<String>();
				}
				// The hash is recorded before pinging, so later calls skip the list even if the
				// ping itself fails.
				reportedHashes.add(md5Hex);
				HttpUtils.pingAll(reportUrls);
			}
		}
	}
}
