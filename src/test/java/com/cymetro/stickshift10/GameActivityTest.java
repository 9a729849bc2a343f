/*
 * Follows the activity through its life. The game view must be the content view. A black splash
 * frame must be drawn before loading ends, and the sky after resume. Pausing must stop the loop
 * thread and freeze wait60, and resuming must restart it. The splash frame is drawn by calling the
 * private draw() through reflection, because the loop may not have run yet.
 */
package com.cymetro.stickshift10;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    @Test
    public void launchShowsSplashThenDrawsTheSceneAndPausesTheLoop() throws Exception {
        ActivityController<GameActivity> controller = Phone.launch();
        GameActivity activity = controller.get();
        GameActivity_Layout view = activity.gameActivity_layout;
        // The view is expected to be the only child of the activity's content frame.
        assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        Bitmap screen = Phone.screen(view);
        // The loader ends about 1.5 s after the view is made, and a slow machine may start the
        // render loop later than that, so the splash frame is drawn here, as the loop would.
        Method draw = GameActivity_Layout.class.getDeclaredMethod("draw");
        draw.setAccessible(true);
        // initailized is still false here, so draw() must give the splash.
        assertFalse(view.initailized);
        draw.invoke(view);
        assertEquals("splash drawn", Color.BLACK, screen.getPixel(1, 1));

        controller.start().resume().visible();
        Phone.loaded(controller);
        // After loading, the running loop is expected to paint the sky colour at (5, 5) within 2
        // s.
        int sky = Color.parseColor("#cdd5da");
        Phone.await("sky drawn", () -> screen.getPixel(5, 5) == sky, 2000);

        controller.pause();
        // Once paused, the thread field is cleared and wait60 stays put for 200 ms of real time.
        assertNull(view.thread);
        int frozen = view.wait60;
        Thread.sleep(200);
        assertEquals(frozen, view.wait60);

        // After resume there is a thread again, and wait60 moves within a second. The last pause
        // stops the loop, because this test does not use GameTest's cleanup.
        controller.resume();
        assertNotNull(view.thread);
        Phone.await("loop running again", () -> view.wait60 != frozen, 1000);
        controller.pause();
    }
}
