/*
 * Checks the menu and the sound. The menu should open from the icon, switch sound and music and
 * open the tutorial from its rows, and block the controls underneath. Engine sound should come
 * through the sp sound pool and music through musicPlayer, whose volume is read from its
 * Robolectric shadow. The live tests use the running loop and wait in real time; the rest step
 * update() by hand or call updateSound and updateNumbers directly.
 */
package com.cymetro.stickshift10;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuSoundTest extends GameTest {
    /** Taps the menu row 0 (sound), 1 (music) or 2 (tutorial). */
    private void row(int row) {
        // Rows are 26 px apart, so row 0 is tapped at menuTop + 22 and row 2 at menuTop + 74.
        Phone.tap(v, Math.round(v.menuLeft) + 30, Math.round(v.menuTop) + 22 + 26 * row);
    }

    private float volume() {
        return shadowOf(v.musicPlayer).getLeftVolume();
    }

    // jobs, played on the running game

    @Test
    public void menuOpensSwitchesAndCloses() {
        play();
        int left = Math.round(v.menuLeft);
        int top = Math.round(v.menuTop);
        Phone.menuIcon(v);
        assertTrue(v.menuIsUp);
        // The menu background colour is expected 2 px inside its top-left corner.
        Phone.await("menu drawn", () -> screen.getPixel(left + 2, top + 2) == Color.parseColor("#353d66"), 1000);
        row(0);
        assertTrue(v.soundOn);
        // The drawn sound switch must match the soundOnBtn image.
        Phone.await("sound on shown", () -> screen.getPixel(left + 12, top + 16) == v.soundOnBtn.getPixel(1, 1), 1000);
        row(1);
        assertTrue(v.musicOn);
        row(2);
        assertTrue(v.tutorialUp);
        // Closing the menu also closes the tutorial.
        Phone.menuIcon(v);
        assertFalse(v.menuIsUp);
        assertFalse(v.tutorialUp);
    }

    @Test
    public void engineSoundAndMusicPlayWhileSwitchedOn() {
        play();
        // The music plays from the start but at volume 0 until the music row switches it on.
        Phone.await("music started", () -> v.musicPlayer.isPlaying(), 1000);
        assertEquals("muted", 0f, volume(), 0f);
        Phone.menuIcon(v);
        row(0);
        row(1);
        Phone.menuIcon(v);
        Phone.await("music loud", () -> volume() == 1f, 1000);

        Phone.clutch(v, true);
        Phone.await("clutch pressed", () -> !v.clutchEngaged, 1000);
        Phone.startButton(v);
        // Once the engine runs with sound on, the engine sound is played on sp.
        Phone.await("engine heard", () -> shadowOf(v.sp).wasResourcePlayed(R.raw.engine_sound), 1000);

        // Losing window focus mutes the music at once, and it stays muted while the loop runs more
        // than 10 more steps. Regaining focus brings it back to volume 1.
        game.windowFocusChanged(false);
        assertEquals("muted at once", 0f, volume(), 0f);
        int frame = v.wait60;
        Phone.await("loop running", () -> Math.abs(v.wait60 - frame) > 10, 1000);
        assertEquals("still muted", 0f, volume(), 0f);
        game.windowFocusChanged(true);
        Phone.await("music loud again", () -> volume() == 1f, 1000);
    }

    // rules, stepped by hand

    @Test
    public void menuRowsTutorialAndCoveredControls() {
        // With the menu up, pedal and knob taps leave clutchY and the gear unchanged.
        v = Phone.loaded(game);
        Phone.step(v, 1);
        Phone.menuIcon(v);
        int clutchY = v.clutchY;
        Phone.clutch(v, true);
        Phone.knob(v, 1, 1);
        assertEquals("the pedals are covered", clutchY, v.clutchY);
        assertEquals("the knob is covered", 1, v.realGear);

        // While the tutorial is open, the rows do nothing. Closing and reopening the menu removes
        // it, and the rows then toggle: a second tap on row 0 switches the sound off.
        row(2);
        row(0);
        row(1);
        assertFalse("the tutorial covers the rows", v.soundOn || v.musicOn);
        Phone.menuIcon(v);
        Phone.menuIcon(v);
        assertFalse(v.tutorialUp);
        row(0);
        row(0);
        assertFalse("a second tap switches it off", v.soundOn);
    }

    @Test
    public void engineSoundRateAndWhenItPlays() {
        v = Phone.loaded(game);
        // The engine sound is expected to play only when wait60 is a multiple of 7, with the
        // engine on and sound on. The checks use 7 with the engine off, 8, 14, and 21 with sound
        // off, so only 14 plays. Its rate is 0.3 * (soundRate - 1.2) + 0.8, which is 1.1 at 2.2.
        ShadowSoundPool pool = shadowOf(v.sp);
        v.soundRate = 2.2f;
        v.wait60 = 7;
        v.soundOn = true;
        v.updateSound();
        assertFalse("engine off", pool.wasResourcePlayed(R.raw.engine_sound));
        v.engineOn = true;
        v.wait60 = 8;
        v.updateSound();
        assertFalse("every 7 steps only", pool.wasResourcePlayed(R.raw.engine_sound));
        v.wait60 = 14;
        v.updateSound();
        List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.engine_sound);
        assertEquals(1, played.size());
        assertEquals(0.3f * (2.2f - 1.2f) + 0.8f, played.get(0).rate, 1e-6f);
        v.soundOn = false;
        v.wait60 = 21;
        v.updateSound();
        assertEquals("sound off", 1, pool.getResourcePlaybacks(R.raw.engine_sound).size());
    }

    @Test
    public void musicIsLoudOnlyWhenOnAndLoaded() {
        // Before loading ends, updateNumbers keeps the music at 0 even with musicOn. Two steps
        // after loading make it 1, and one step after musicOn goes false brings it back to 0.
        v = game.get().gameActivity_layout;
        ShadowMediaPlayer music = shadowOf(v.musicPlayer);
        v.musicOn = true;
        v.updateNumbers();
        assertEquals("still loading", 0f, music.getLeftVolume(), 0f);
        Phone.loaded(game);
        Phone.step(v, 2);
        assertEquals(1f, music.getLeftVolume(), 0f);
        v.musicOn = false;
        Phone.step(v, 1);
        assertEquals(0f, music.getLeftVolume(), 0f);
    }
}
