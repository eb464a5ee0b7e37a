/*
 * Plays the offline game end to end. openGame goes from the main tabs through the selector into
 * GameActivity. A shadow SurfaceView hands the lucky plate a bitmap-backed canvas so its draw
 * thread can render, and the tests fire the surface callbacks themselves. Popups are reached
 * through the application's latest PopupWindow, and images are checked by the drawable resource
 * they were created from.
 */
package com.my.true8.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.Ui;
import com.my.true8.coom.BaseApplication;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.QuestionData;
import com.my.true8.util.SoundPlayerUtil;
import com.my.true8.view.LuckyPlate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The offline game from the main tabs: mode, players, spin, truth or dare, the library tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineGameTest.DrawnSurface.class)
public class OfflineGameTest {

    /** Robolectric's surface has no canvas; this one draws into a bitmap, as a device's surface does. */
    @Implements(SurfaceView.class)
    public static class DrawnSurface extends ShadowSurfaceView {
        /**
         * One holder per shadow, so the callbacks the view registers and the ones the test fires
         * are the same list.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // A fixed 600 by 600 ARGB bitmap; every lockCanvas returns the same canvas, so each
            // frame draws over the last.
            private final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));

            @Override
            public Canvas lockCanvas() {
                return canvas;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private SurfaceHolder surface;

    @After
    public void destroySurface() throws InterruptedException {
        if (surface != null) {
            // surfaceDestroyed lets the plate's draw thread end, so it does not keep drawing into
            // the next test.
            for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface).getCallbacks()) {
                callback.surfaceDestroyed(surface);
            }
            Thread.sleep(200); // the draw thread ends its last frame
        }
    }

    @Test
    public void pickPlayersSpinAndDrawATruthOrADare() {
        Activity game = openGame().get();
        surface = ((SurfaceView) game.findViewById(R.id.lp_luckypan)).getHolder();
        // The fake holder never creates a surface by itself, so surfaceCreated is called on every
        // registered callback to start the plate drawing.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) surface).getCallbacks()) {
            callback.surfaceCreated(surface);
        }

        // the twelve players of the first page; a thirteenth is refused until one is dropped
        game.findViewById(R.id.rl_player).performClick();
        Ui.idle();
        View picker = popup().getContentView();
        ViewPager pages = (ViewPager) picker.findViewById(R.id.vp_content);
        for (int i = 0; i < 12; i++) {
            icon(pages, 0, i, R.id.iv_icon).performClick();
        }
        picker.findViewById(R.id.bn_next).performClick();
        Ui.idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bn_pre).getVisibility());
        // The thirteenth pick is refused: its cover stays invisible.
        icon(pages, 1, 0, R.id.iv_icon).performClick();
        assertEquals(View.INVISIBLE, icon(pages, 1, 0, R.id.iv_cover).getVisibility());
        picker.findViewById(R.id.bn_pre).performClick();
        Ui.idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bn_next).getVisibility());
        // Clicking the cover of page 0's second slot drops that player, freeing a place for page
        // 1's first icon.
        icon(pages, 0, 1, R.id.iv_cover).performClick();
        picker.findViewById(R.id.bn_next).performClick();
        Ui.idle();
        icon(pages, 1, 0, R.id.iv_icon).performClick();
        picker.findViewById(R.id.btn_start).performClick();
        Ui.idle();
        // Twelve picked, one dropped and one added again gives twelve, so the count image must be
        // i12.
        assertEquals(R.drawable.i12, resId((ImageView) game.findViewById(R.id.iv_count)));

        // asked for the last slot, the plate stops on its player through a tab switch mid-spin, then tells it has stopped
        LuckyPlate plate = (LuckyPlate) game.findViewById(R.id.lp_luckypan);
        // Slot 11 is the last of twelve. With index 1 dropped, the players are array indices 0 and
        // 2 to 12, so slot 11 holds ICON_DRAWABLE_ARRAY[12].
        plate.luckyStart(11);
        // Switching to the library tab and back mid-spin must not cancel the spin or change where
        // it stops.
        game.findViewById(R.id.rb_lib).performClick();
        game.findViewById(R.id.rb_plate).performClick();
        waitForPopup();
        assertEquals(ConstantValue.ICON_DRAWABLE_ARRAY[12], resId((ImageView) popup().getContentView().findViewById(R.id.iv_icon)));
        assertFalse(plate.isStart());
        // Choosing dare and then completed closes the question, leaving the plate ready for a free
        // spin.
        popup().getContentView().findViewById(R.id.btn_risk).performClick();
        Ui.idle();
        popup().getContentView().findViewById(R.id.btn_completed).performClick();
        Ui.idle();

        game.findViewById(R.id.iv_go).performClick();
        waitForPopup();
        View winner = popup().getContentView();
        int player = resId((ImageView) winner.findViewById(R.id.iv_icon));
        List<Integer> players = new ArrayList<>();
        for (int i = 0; i < 13; i++) {
            players.add(ConstantValue.ICON_DRAWABLE_ARRAY[i]);
        }
        // Removes R.drawable.a02 from the thirteen icons, leaving the twelve players a free spin
        // may land on.
        players.remove(Integer.valueOf(R.drawable.a02));
        assertTrue(players.contains(player));

        winner.findViewById(R.id.btn_truth).performClick();
        Ui.idle();
        View qa = popup().getContentView();
        assertEquals(player, resId((ImageView) qa.findViewById(R.id.iv_icon)));
        assertEquals(R.drawable.truth_icon, resId((ImageView) qa.findViewById(R.id.iv_type)));
        // The winner chose truth, so the question must come from type "0" of the local table.
        drawChangeShareAndClose(game, "0");
    }

    @Test
    public void libraryTabDrawsADareAndSoundFollowsMuteAndTheGame() throws Exception {
        ActivityController<GameActivity> controller = openGame();
        Activity game = controller.get();
        game.findViewById(R.id.rb_lib).performClick();
        Ui.idle();
        // The library tab draws without spinning; the risk button must give a dare popup of type
        // "1".
        game.findViewById(R.id.btn_risk).performClick();
        Ui.idle();
        assertEquals(R.drawable.risk_icon, resId((ImageView) popup().getContentView().findViewById(R.id.iv_type)));
        drawChangeShareAndClose(game, "1");

        game.findViewById(R.id.rb_plate).performClick();
        Ui.idle();
        // Going back to the plate tab starts the background music.
        assertTrue(music().isPlaying());
        ImageView mute = (ImageView) game.findViewById(R.id.iv_mute);
        mute.performClick();
        assertEquals(R.drawable.mute, resId(mute));
        assertFalse(music().isPlaying());
        assertFalse(SoundPlayerUtil.isSoundSt());

        // the next start keeps it muted
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Running onCreate again stands in for the next app start; the mute choice must survive
        // it.
        app.onCreate();
        controller = openGame();
        game = controller.get();
        mute = (ImageView) game.findViewById(R.id.iv_mute);
        assertEquals(R.drawable.mute, resId(mute));
        assertFalse(music().isPlaying());
        mute.performClick();
        assertEquals(R.drawable.mute_, resId(mute));
        assertTrue(music().isPlaying());
        assertTrue(SoundPlayerUtil.isSoundSt());

        // Back from the game finishes it with RESULT_OK for the main tabs.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
        // Pausing must stop the music even though it was unmuted just before.
        controller.pause();
        assertFalse(music().isPlaying());
    }

    /** From the main tabs: the game button, then the offline picture. */
    private static ActivityController<GameActivity> openGame() {
        Activity main = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MainTabbarActivity.class));
        main.findViewById(R.id.rb_game).performClick();
        Activity selector = Ui.next(main);
        selector.findViewById(R.id.iv_offline).performClick();
        Intent intent = shadowOf(selector).getNextStartedActivity();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        Ui.idle();
        return game;
    }

    /** Lets the plate spin out until the winner popup shows. */
    private static void waitForPopup() {
        // Up to three waits, since one waitUntil may time out before the spin ends; the final
        // assert reports the failure if none sees the popup.
        for (int i = 0; i < 3 && !popup().isShowing(); i++) {
            try {
                Ui.waitUntil(() -> popup().isShowing());
            } catch (AssertionError slow) {
                // a spin may take longer than one wait
            }
        }
        assertTrue(popup().isShowing());
    }

    /** The question popup: a question of the type from the local library, another, shared, closed. */
    private static void drawChangeShareAndClose(Activity game, String type) {
        // Both the first question and the one after a change must come from the local table of
        // that type.
        List<String> library = new ArrayList<>();
        for (QuestionData data : TruthDao.getInstance(game).select(type)) {
            library.add(data.getContent());
        }
        View qa = popup().getContentView();
        TextView question = (TextView) qa.findViewById(R.id.tv_question);
        assertTrue(library.contains(question.getText().toString()));
        qa.findViewById(R.id.btn_questionchange).performClick();
        assertTrue(library.contains(question.getText().toString()));
        qa.findViewById(R.id.iv_share).performClick();
        // Share starts a chooser; the wrapped ACTION_SEND intent sits in EXTRA_INTENT, and its
        // text must equal the question shown.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(question.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
        qa.findViewById(R.id.btn_completed).performClick();
        Ui.idle();
        assertFalse(popup().isShowing());
    }

    private static MediaPlayer music() throws Exception {
        // Reads SoundPlayerUtil's private static music player by reflection, so the test sees the
        // very player the game controls.
        Field music = SoundPlayerUtil.class.getDeclaredField("music");
        music.setAccessible(true);
        return (MediaPlayer) music.get(null);
    }

    private static int resId(ImageView view) {
        // Images hold no resource id of their own, so this uses the id Robolectric records when
        // the drawable is loaded.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static PopupWindow popup() {
        // The newest popup shown anywhere in the app, so a call after each click sees the popup
        // that click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View icon(ViewPager pages, int page, int slot, int id) {
        // Relies on page n being the pager's child n, with each page a grid whose child at slot
        // holds that player's views.
        ViewGroup grid = (ViewGroup) pages.getChildAt(page);
        return grid.getChildAt(slot).findViewById(id);
    }
}
