package com.cymetro.stickshift10;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** A test on a launched GameActivity; a render loop that it started is stopped after it. */
abstract class GameTest {
    final ActivityController<GameActivity> game = Phone.launch();
    GameActivity_Layout v;

    @After
    public void stopLoop() {
        if (v != null && v.thread != null) {
            game.pause();
        }
    }
}
