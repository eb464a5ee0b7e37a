/*
 * Callbacks a banner ad makes to its host: a failure with its AdError, or presentation, click and
 * close.
 */
package com.qq.e.o.ads.v2.ads.banner;

import com.qq.e.o.ads.v2.error.AdError;

public interface BannerADListener {

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADClose();
}
