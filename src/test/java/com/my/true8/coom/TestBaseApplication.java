/*
 * Hooks the app into Robolectric's test lifecycle. onCreate brings up TestBackend and a
 * MediaPlayer info provider ahead of BaseApplication's own setup. afterTest tears the backend
 * down, and the other two lifecycle hooks do nothing.
 */
package com.my.true8.coom;

import com.my.true8.TestBackend;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric creates this in place of the manifest's BaseApplication (its "Test" + name rule), so
 * the backend runs before the app's onCreate and stops after each test.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        TestBackend.start();
        // Robolectric's MediaPlayer plays any sound it is given information for: the app's silent sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The parent's onCreate comes last so the app's startup already finds the backend and the
        // media info provider in place.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestBackend.stop();
    }
}
