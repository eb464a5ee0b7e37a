package com.qq.e.o.ads.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.splash.SplashAD;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.error.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each facade asks the ad server (its stand-in), AdFactory picks the GDT adapter for sdt 0, the
 * adapter requests from the GDT network (its stand-in) and the "no ad" answer reaches the app's
 * listener as the GDT error the adapter wraps, not as the facade's timeout or a config error.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    private final List<AdError> noAd = new ArrayList<>();

    @Test
    public void splashEndsInNoAdThroughSplashAdapter() {
        new SplashAD(activity, container, "YOUR_APP_ID", "YOUR_POS_ID", new SplashADListener() {
            public void onADDismissed() {}
            public void onNoAD(AdError adError) { noAd.add(adError); }
            public void onADPresent() {}
            public void onADClicked() {}
            public void onADSkip() {}
            public void onADTimeOver() {}
        });
        assertTrue(noAd.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertGdtNoAd();
        // SplashAdapter put its ad frame, skip view and skip label into the container.
        assertEquals(3, container.getChildCount());
    }

    @Test
    public void bannerLoadEndsInNoAdThroughBannerAdapter() {
        BannerAD bannerAD = new BannerAD(activity, container, "hx", "C1012", new BannerADListener() {
            public void onNoAD(AdError adError) { noAd.add(adError); }
            public void onADPresent() {}
            public void onADClicked() {}
            public void onADClose() {}
        });
        bannerAD.loadAD();
        shadowOf(Looper.getMainLooper()).idle();

        assertGdtNoAd();
        // BannerAdapter put the network's banner view into the container.
        assertEquals(1, container.getChildCount());
    }

    private void assertGdtNoAd() {
        assertEquals(1, noAd.size());
        assertEquals(com.qq.e.comm.util.AdError.NO_AD, noAd.get(0).getErrorCode());
        assertEquals("no ad", noAd.get(0).getErrorMsg());
    }
}
