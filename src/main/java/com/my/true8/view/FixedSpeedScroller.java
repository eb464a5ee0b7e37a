/*
 * A Scroller that runs every scroll over the same fixed duration, whatever duration the caller
 * asks for.
 */
package com.my.true8.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，反射设置给 ViewPager 以放慢翻页
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * In milliseconds. Both startScroll overloads use it.
     */
    private int mDuration = 800;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The passed duration is discarded, so fast and slow page changes both animate for 800 ms.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
