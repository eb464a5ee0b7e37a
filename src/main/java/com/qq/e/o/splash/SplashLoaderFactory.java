/*
 * Maps an ad type string to a SplashView; only "wv_splash" yields a WebSplashView, anything else
 * returns null.
 */
package com.qq.e.o.splash;

import android.text.TextUtils;

import com.qq.e.download.LogUtils;
import com.qq.e.o.splash.view.WebSplashView;

public class SplashLoaderFactory {

	public static SplashView createLoader(String adType) {
		WebSplashView loader = null;
		if (!TextUtils.isEmpty(adType)) {
			if ("wv_splash".equals(adType)) {
				LogUtils.logError("WV_SPLASH");
				loader = new WebSplashView();
			}
		}
		return loader;
	}
}
