package com.cymetro.stickshift10;

import android.graphics.Bitmap;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** A test on a launched GameActivity; a render loop that it started is stopped after it. */
abstract class GameTest {
    /**
     * The field initialiser runs for each test, so every test gets a fresh activity.
     */
    final ActivityController<GameActivity> game = Phone.launch();
    GameActivity_Layout v;
    Bitmap screen;

    /** Gives the view its screen, starts the render loop and waits for loading to end. */
    void play() {
        screen = Phone.screen(game.get().gameActivity_layout);
        game.start().resume().visible();
        v = Phone.loaded(game);
    }

    @After
    public void stopLoop() {
        // Tests that step by hand never resume the activity, so no loop runs that needs stopping.
        if (v != null && v.thread != null) {
            game.pause();
        }
    }
}
