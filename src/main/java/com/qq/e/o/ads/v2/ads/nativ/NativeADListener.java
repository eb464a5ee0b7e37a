/*
 * Callbacks a native ad makes: a failure with an AdError, or presentation, click and close.
 */
package com.qq.e.o.ads.v2.ads.nativ;

import com.qq.e.o.ads.v2.error.AdError;

public interface NativeADListener {

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADClose();
}
