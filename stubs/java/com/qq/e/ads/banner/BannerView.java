// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.BannerView (closed library, no registry serves it).
// Plain stand-in: the network is not reached and every load answers "no ad".
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/** A banner slot; empty, since the stand-in network has no ads. */
public class BannerView extends FrameLayout {

    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        // size, appId and posId are ignored, and no ad request is ever made.
        super(activity);
    }

    /**
     * Ignored here.
     */
    public void setShowClose(boolean showClose) {
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    /** Answers onNoAD on the main thread. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(AdError.NO_AD, "no ad"));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
