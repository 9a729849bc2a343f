package com.cymetro.stickshift10;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: its whole content is the game view, whose render loop runs between
 * onResume and onPause.
 */
public class GameActivity extends Activity {
    GameActivity_Layout gameActivity_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is made here, before onResume runs, so resume() always has a view to start.
        gameActivity_layout = new GameActivity_Layout(this);
        setContentView(gameActivity_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The render loop starts here and stops in onPause, so it runs only while the activity is
        // resumed.
        gameActivity_layout.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameActivity_layout.pause();
    }
}
