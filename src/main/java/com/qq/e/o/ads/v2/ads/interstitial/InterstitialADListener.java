/*
 * Callbacks an interstitial ad makes: a failure with an AdError, or receipt, exposure, click and
 * close, where receipt and exposure are separate events.
 */
package com.qq.e.o.ads.v2.ads.interstitial;

import com.qq.e.o.ads.v2.error.AdError;

public interface InterstitialADListener {

    void onNoAD(AdError adError);

    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
