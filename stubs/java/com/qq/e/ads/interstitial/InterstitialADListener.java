// Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.InterstitialADListener (closed library, no registry serves it).
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public interface InterstitialADListener {

    void onADReceive();

    void onNoAD(AdError adError);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
