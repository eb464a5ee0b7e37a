/*
 * Runs the splash and banner facades through a full request on the main looper, then drives each
 * adapter pair's callbacks by hand. Anonymous subclasses override the report methods so that each
 * report becomes a "kind sdk" string in reports, while errors given to the app's listener go to
 * noAd. adInfo builds the ad server's configuration for a network and an ad type, and
 * assertGdtNoAd checks the single error the facades must end in.
 */
package com.qq.e.o.ads.v2.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.download.JsonUtil;
import com.qq.e.o.ads.v2.adapter.BannerAdapter;
import com.qq.e.o.ads.v2.adapter.H5BannerAd;
import com.qq.e.o.ads.v2.adapter.H5InterstitialAd;
import com.qq.e.o.ads.v2.adapter.H5NativeAd;
import com.qq.e.o.ads.v2.adapter.H5SplashAd;
import com.qq.e.o.ads.v2.adapter.InterstitialAdapter;
import com.qq.e.o.ads.v2.adapter.NativeExpressAdapter;
import com.qq.e.o.ads.v2.adapter.SplashAdapter;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.splash.SplashAD;
import com.qq.e.o.ads.v2.ads.splash.SplashADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.qq.e.o.data.model.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each facade asks the ad server (its stand-in), AdFactory picks the GDT adapter for sdt 0, the
 * adapter requests from the GDT network (its stand-in) and the "no ad" answer reaches the app's
 * listener as the GDT error the adapter wraps, not as the facade's timeout or a config error.
 * The adapters of both networks (GDT sdt 0, H5 sdt 1) report an exposure when the ad is shown and
 * a click when it is clicked, driven here through the callbacks the network or the H5 page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity, container and
     * empty lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout container = new FrameLayout(activity);
    private final List<AdError> noAd = new ArrayList<>();
    /**
     * Filled by the overridden report methods as "exposure 0", "click 1" and so on, where the
     * number is the sdk argument.
     */
    private final List<String> reports = new ArrayList<>();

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
        // The facade's callbacks run on the main looper, so nothing is reported before it is
        // idled.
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
        // Unlike the splash, the banner requests only when loadAD is called.
        bannerAD.loadAD();
        shadowOf(Looper.getMainLooper()).idle();

        assertGdtNoAd();
        // BannerAdapter put the network's banner view into the container.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void splashAdaptersReportExposureWhenShownAndClickWhenClicked() {
        SplashAdapter gdt = new SplashAdapter(adInfo(0, 3), activity, container, null) {
            // Building an adapter alone must not report anything; exposures and clicks come only
            // from the callbacks driven below.
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        H5SplashAd h5 = new H5SplashAd(adInfo(1, 3), activity, container, null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        // Requested, nothing shown yet.
        assertEquals(Collections.emptyList(), reports);

        gdt.onADPresent();
        gdt.onADClicked();
        h5.onLoaded();
        h5.onClicked();
        // No close is reported, and the order shows each exposure comes before its click and the
        // GDT pair before the H5 pair.
        assertEquals(Arrays.asList("exposure 0", "click 0", "exposure 1", "click 1"), reports);
    }

    @Test
    public void bannerAdaptersReportExposureWhenShownAndClickWhenClicked() {
        new BannerAdapter(adInfo(0, 1), activity, container, null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        // The H5 banner gets its own layout so that the container's first child stays the GDT
        // banner view read below.
        H5BannerAd h5 = new H5BannerAd(adInfo(1, 1), activity, new FrameLayout(activity), null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        assertEquals(Collections.emptyList(), reports);

        // The GDT network calls back the listener BannerAdapter gave its banner view.
        com.qq.e.ads.banner.BannerADListener gdt = ReflectionHelpers.getField(container.getChildAt(0), "listener");
        gdt.onADReceiv();
        gdt.onADClicked();
        // The H5 banner needs a successful init result before its load counts as shown.
        h5.onInitResult(true, 0);
        h5.onLoaded();
        h5.onClicked();
        assertEquals(Arrays.asList("exposure 0", "click 0", "exposure 1", "click 1"), reports);
    }

    @Test
    public void interstitialAdaptersReportExposureWhenShownAndClickWhenClicked() {
        // The interstitial takes no container, and its exposure comes from onADExposure rather
        // than onADPresent.
        InterstitialAdapter gdt = new InterstitialAdapter(adInfo(0, 2), activity, null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        H5InterstitialAd h5 = new H5InterstitialAd(adInfo(1, 2), activity, null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        assertEquals(Collections.emptyList(), reports);

        gdt.onADExposure();
        gdt.onADClicked();
        h5.onLoaded();
        h5.onClicked();
        assertEquals(Arrays.asList("exposure 0", "click 0", "exposure 1", "click 1"), reports);
    }

    @Test
    public void nativeAdaptersReportExposureWhenShownAndClickWhenClicked() {
        NativeExpressAdapter gdt = new NativeExpressAdapter(adInfo(0, 4), activity, container, null) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        H5NativeAd h5 = new H5NativeAd(adInfo(1, 4), activity, container, null, true) {
            @Override public void reportExposure(Context c, int sdk, int type) { reports.add("exposure " + sdk); }
            @Override public void reportClick(Context c, int sdk, int type) { reports.add("click " + sdk); }
            @Override public void reportClose(Context c, int sdk, int type) { reports.add("close " + sdk); }
        };
        assertEquals(Collections.emptyList(), reports);

        NativeExpressADView adView = new NativeExpressADView(activity);
        // Loading and then rendering one view produces a single exposure between them, before the
        // click.
        gdt.onADLoaded(Collections.singletonList(adView));
        gdt.onRenderSuccess(adView);
        gdt.onADClicked(adView);
        h5.onLoaded();
        h5.onClicked();
        assertEquals(Arrays.asList("exposure 0", "click 0", "exposure 1", "click 1"), reports);
    }

    @Test
    public void h5SplashSkipEndsTheCountdown() {
        final List<String> events = new ArrayList<>();
        H5SplashAd h5 = new H5SplashAd(adInfo(1, 3), activity, container, new SplashADListener() {
            public void onADDismissed() {}
            public void onNoAD(AdError adError) {}
            public void onADPresent() {}
            public void onADClicked() {}
            public void onADSkip() { events.add("skip"); }
            public void onADTimeOver() { events.add("time over"); }
        });
        // onInitResult adds the layout that holds the web view and, as child 1, the skip button.
        h5.onInitResult(true, 0);
        h5.onLoaded();
        // The skip button sits over the web view in the layout onInitResult added.
        ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
        // Six seconds of looper time let any countdown still running report time over; only the
        // skip may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(Collections.singletonList("skip"), events);
    }

    /** The ad server's answer: network sdt with one placement of the ad type. */
    private static AdInfo adInfo(int sdt, int adType) {
        // Single-quoted JSON with the ad type used for both networks' placements; the tests use
        // types 1 banner, 2 interstitial, 3 splash and 4 native, so adInfo(0, 3) is sdt 0 with
        // splash placements.
        return JsonUtil.fromJson(String.format("{'sdt':%d,'gdtAd':{'gdtan':'a','gdtap':'p','gdta':'a','gdtAv':'1',"
                + "'gdtapo':[{'gdtaps':%d,'gdtapsd':'p'}]},'ztAdConfig':{'zta':'a','ztapo':[{'ztaps':%d,'ztapsd':'p'}]}}",
                sdt, adType, adType), AdInfo.class);
    }

    private void assertGdtNoAd() {
        // Exactly one error, carrying the network's NO_AD code and message "no ad", so neither a
        // facade timeout nor a configuration error reached the listener first.
        assertEquals(1, noAd.size());
        assertEquals(com.qq.e.comm.util.AdError.NO_AD, noAd.get(0).getErrorCode());
        assertEquals("no ad", noAd.get(0).getErrorMsg());
    }
}
