package com.cymetro.stickshift10;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * What the phone gives the game and Robolectric does not: the media decoder's info and a screen
 * to draw on. Also the touches a player makes, and the program's own simulation step.
 */
final class Phone {
    private Phone() {
    }

    /** Creates GameActivity as the launcher would; the render loop starts with resume(). */
    static ActivityController<GameActivity> launch() {
        // Every data source reports 60 s long, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Only created, so no render loop runs until resume().
        return Robolectric.buildActivity(GameActivity.class).create();
    }

    /** Gives the view a screen: a Bitmap that each frame is drawn into. */
    static Bitmap screen(GameActivity_Layout view) {
        Bitmap bitmap = Bitmap.createBitmap(view.screen_width, view.screen_height, Bitmap.Config.ARGB_8888);
        // This surface always reports valid, so any validity check on it passes.
        Surface surface = new Surface(new SurfaceTexture(false)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        // Call this before resume() so that every frame the loop draws lands in the returned
        // bitmap.
        view.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public Canvas lockCanvas() {
                // Each lock draws straight into the same bitmap.
                return new Canvas(bitmap);
            }
        };
        return bitmap;
    }

    static void await(String what, BooleanSupplier condition, long ms) {
        // Real time: Robolectric's SystemClock stands still unless a test moves it.
        long end = System.currentTimeMillis() + ms;
        // The condition is polled every 20 ms until it holds or the time runs out.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The last check runs after the deadline too, and its message names what was awaited.
        assertTrue(what, condition.getAsBoolean());
    }

    static GameActivity_Layout loaded(ActivityController<GameActivity> controller) {
        GameActivity_Layout view = controller.get().gameActivity_layout;
        await("loaded", () -> view.initailized, 5000);
        return view;
    }

    static void touch(GameActivity_Layout view, int action, int x, int y) {
        // Down time and event time come from Robolectric's clock, like a fresh touch.
        long t = SystemClock.uptimeMillis();
        // The event goes through the view's own touch dispatch, as a finger's would.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(GameActivity_Layout view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The top of the controls panel, as the code computes it. */
    static int controlsTop(GameActivity_Layout v) {
        // The division by 8 comes first, rounding exactly as the game does.
        return v.screen_height / 8 * 5 - v.controls.getHeight() / 2;
    }

    static int controlsLeft(GameActivity_Layout v) {
        return (v.screen_width - v.controls.getWidth()) / 2;
    }

    /** x of the middle of the pedal that starts offset px into the panel (104, 138 or 172). */
    static int pedalX(GameActivity_Layout v, int offset) {
        return controlsLeft(v) + offset + v.pedal.getWidth() / 2;
    }

    /** y that snaps a pedal fully down (pressed) or fully up (released). */
    static int pedalY(GameActivity_Layout v, boolean pressed) {
        // Pressed puts the pedal's middle at the fully pressed spot, top + 5 + half its height.
        // Released taps low enough to snap up to top + 35.
        return controlsTop(v) + (pressed ? 5 + v.pedal.getHeight() / 2 : 22 + v.pedal.getHeight());
    }

    static void clutch(GameActivity_Layout v, boolean pressed) {
        tap(v, pedalX(v, 104), pedalY(v, pressed));
    }

    /** Centre of the knob slot in column 0..2 and row 0..2. */
    static void knob(GameActivity_Layout v, int column, int row) {
        // Slots are 19 px wide and 24 px tall from (36, 5) in the panel; + 9 and + 10 land near
        // each slot's centre.
        tap(v, controlsLeft(v) + 36 + 19 * column + 9, controlsTop(v) + 5 + 24 * row + 10);
    }

    static void startButton(GameActivity_Layout v) {
        // This is the middle of the button at the top of the meters.
        tap(v, v.screen_width / 2, v.screen_height / 8 * 3 - v.meters.getHeight() / 2 + v.start.getHeight() / 2);
    }

    static void menuIcon(GameActivity_Layout v) {
        // The menu icon sits 5 px in from the right edge, at the meters' height.
        tap(v, v.screen_width - 5, v.screen_height / 8 * 3);
    }

    /** Runs the program's own simulation step, update(), n times on this thread. */
    static void step(GameActivity_Layout view, int n) {
        try {
            // update() is private. Tests step it only while the render loop is stopped, so no
            // other thread changes the same fields.
            Method update = GameActivity_Layout.class.getDeclaredMethod("update");
            update.setAccessible(true);
            for (int k = 0; k < n; k++) {
                update.invoke(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
