package com.my.true8.coom;

import com.my.true8.TestBackend;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric creates this in place of the manifest's BaseApplication (its "Test" + name rule), so
 * the backend runs before the app's onCreate and stops after each test.
 */
public class TestBaseApplication extends BaseApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        TestBackend.start();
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
