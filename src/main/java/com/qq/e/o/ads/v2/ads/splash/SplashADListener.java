/*
 * Callbacks a splash ad makes: a failure with an AdError, or presentation, click, skip, running
 * out of time and dismissal.
 */
package com.qq.e.o.ads.v2.ads.splash;

import com.qq.e.o.ads.v2.error.AdError;

public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADSkip();

    void onADTimeOver();
}
