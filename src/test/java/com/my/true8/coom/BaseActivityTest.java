/*
 * Checks that BaseApplication.finishAll finishes every open BaseActivity and BaseFragmentActivity,
 * and that a destroyed activity has already left the application's list.
 */
package com.my.true8.coom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void finishAllFinishesEveryOpenBaseActivity() {
        BaseActivity plain = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BaseFragmentActivity tabs = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        ActivityController<BaseActivity> closed = Robolectric.buildActivity(BaseActivity.class).setup();
        closed.pause().stop().destroy();
        // Destroying takes the activity off the list, so finishAll does not reach it.
        assertFalse(BaseApplication.getInstance().getAll().contains(closed.get()));

        // Both remaining activities are still resumed here; finishAll must mark each as finishing.
        BaseApplication.getInstance().finishAll();

        assertTrue(plain.isFinishing());
        assertTrue(tabs.isFinishing());
    }
}
