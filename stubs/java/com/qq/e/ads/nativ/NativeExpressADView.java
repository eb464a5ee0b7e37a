// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeExpressADView (closed library, no registry serves it).
// The stand-in network loads no ads, so it never makes one of these views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Does nothing here, so no render callback follows.
     */
    public void render() {
    }

    public void destroy() {
        removeAllViews();
    }
}
