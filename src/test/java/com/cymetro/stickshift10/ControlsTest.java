/*
 * Checks how taps on the start button, the three pedals and the gear knob change the game view's
 * state. The first three tests run the live render loop through play() and wait in real time with
 * Phone.await. The others only wait for loading, then run update() by hand through Phone.step, so
 * each rule is seen one step at a time. GameTest gives every test a freshly launched activity and
 * pauses it afterwards if a loop was started.
 */
package com.cymetro.stickshift10;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest extends GameTest {
    // jobs, played on the running game

    @Test
    public void startButtonStartsWithClutchPressedAndStops() {
        play();
        // The game is expected to come up in first gear with the clutch out, so the start tap
        // below is made in exactly that state.
        Phone.await("clutch engaged", () -> v.clutchEngaged, 1000);
        Phone.startButton(v);
        assertFalse("in gear with the clutch out, the start is refused", v.engineOn);

        // Pressing the pedal is not enough: the test waits until the loop has cleared
        // clutchEngaged, and only then is the start expected to work.
        Phone.clutch(v, true);
        Phone.await("clutch pressed", () -> !v.clutchEngaged, 1000);
        Phone.startButton(v);
        assertTrue(v.engineOn);
        // A second tap on the same spot stops the engine, so the button toggles.
        Phone.startButton(v);
        assertFalse(v.engineOn);
    }

    @Test
    public void pedalsFollowTapsAndDrags() {
        play();
        // Pedal heights are read relative to the panel top: a pressed pedal sits at top + 5 and a
        // released one at top + 35.
        int top = Phone.controlsTop(v);
        Phone.clutch(v, true);
        assertEquals(top + 5, v.clutchY);
        // inX is expected to be 1 only once the clutch is released, as the assert after the
        // release shows.
        assertNotEquals(1, v.inX);
        // A drag puts the middle of the pedal under the finger, so clutchY is the touch y minus
        // half the pedal height. The later top + 17 for a touch at top + 30 shows that this half
        // is 13.
        Phone.touch(v, MotionEvent.ACTION_MOVE, Phone.pedalX(v, 104), top + 30);
        assertEquals(top + 30 - v.pedal.getHeight() / 2, v.clutchY);
        Phone.clutch(v, false);
        assertEquals(top + 35, v.clutchY);
        assertEquals(1, v.inX);

        // The snapped fully pressed position gives gas 10 and brake 3; these are the top values of
        // the two pedals.
        Phone.tap(v, Phone.pedalX(v, 172), Phone.pedalY(v, true));
        assertEquals(10, v.gas);
        Phone.tap(v, Phone.pedalX(v, 138), Phone.pedalY(v, true));
        assertEquals(3, v.Break);
    }

    @Test
    public void gearKnobShiftsWithClutchPressed() {
        play();
        Phone.clutch(v, true);
        Phone.await("clutch pressed", () -> !v.clutchEngaged, 1000);
        // Column 1, row 2 is fourth gear and column 1, row 1 is neutral (0), as in the slot table
        // of knobSlotsAndRefusals.
        Phone.knob(v, 1, 2);
        assertEquals(4, v.realGear);
        Phone.knob(v, 1, 1);
        assertEquals(0, v.realGear);
    }

    // rules, stepped by hand

    @Test
    public void startRulesAndSounds() {
        // No loop runs here, so a pedal change counts only after a step. The sequence presses the
        // clutch, steps, moves the knob to neutral, releases the clutch and steps again.
        v = Phone.loaded(game);
        Phone.step(v, 1);
        Phone.clutch(v, true);
        Phone.step(v, 1);
        Phone.knob(v, 1, 1);
        Phone.clutch(v, false);
        Phone.step(v, 1);
        assertTrue("neutral with the clutch out", v.clutchEngaged);
        // soundOn is set directly, so the start and stop sounds go through sp2, whose shadow
        // records every resource id it plays.
        v.soundOn = true;
        Phone.startButton(v);
        assertTrue(v.engineOn);
        assertTrue(shadowOf(v.sp2).wasResourcePlayed(R.raw.engine_start));
        assertFalse(shadowOf(v.sp2).wasResourcePlayed(R.raw.engine_stop));
        Phone.startButton(v);
        assertFalse(v.engineOn);
        assertTrue(shadowOf(v.sp2).wasResourcePlayed(R.raw.engine_stop));

        // With the menu up, the same tap must not reach the button.
        v.menuIsUp = true;
        Phone.startButton(v);
        assertFalse("the menu covers the button", v.engineOn);
    }

    @Test
    public void pedalValuesAndSnapping() {
        v = Phone.loaded(game);
        int top = Phone.controlsTop(v);
        // Panel offsets 172 and 138 are the gas and the brake; 104 is the clutch.
        int gasX = Phone.pedalX(v, 172);
        int brakeX = Phone.pedalX(v, 138);
        Phone.tap(v, gasX, top + 30);
        assertEquals(top + 30 - v.pedal.getHeight() / 2, v.gasY);
        // A touch at top + 30 leaves the gas half way (6). A touch at top + 20 snaps to the
        // pressed end, top + 5, and one at top + 44 snaps to the released end, top + 35, with gas
        // 0.
        assertEquals(6, v.gas);
        Phone.tap(v, gasX, top + 20);
        assertEquals("near the end it snaps down", top + 5, v.gasY);
        Phone.tap(v, gasX, top + 44);
        assertEquals("near the other end it snaps up", top + 35, v.gasY);
        assertEquals(0, v.gas);

        // In these steps the gas and the brake exclude each other: pressing one springs the other
        // back to top + 35 and zeroes its value.
        Phone.tap(v, gasX, Phone.pedalY(v, true));
        Phone.tap(v, brakeX, top + 30);
        assertEquals(1, v.Break);
        assertEquals("the brake lets go of the gas", top + 35, v.gasY);
        Phone.touch(v, MotionEvent.ACTION_MOVE, gasX, top + 30);
        assertEquals(0, v.Break);
        assertEquals("the gas lets go of the brake", top + 35, v.breakY);

        // A half-pressed clutch still counts as not engaged after a step. A touch at top + 60 lies
        // below the pedals, so clutchY stays at the dragged top + 17.
        Phone.tap(v, Phone.pedalX(v, 104), top + 30);
        Phone.step(v, 1);
        assertFalse("a half-pressed clutch is not engaged", v.clutchEngaged);
        Phone.tap(v, Phone.pedalX(v, 104), top + 60);
        assertEquals("below the pedals nothing moves", top + 17, v.clutchY);
    }

    @Test
    public void knobSlotsAndRefusals() {
        v = Phone.loaded(game);
        Phone.step(v, 1);
        ShadowLog.clear();
        // Without the clutch pressed, a shift to slot (2, 2) is refused. The car stays in first,
        // and exactly one line is logged under tag GEAR, which ShadowLog keeps since the clear
        // above.
        Phone.knob(v, 2, 2);
        assertEquals("refused with the clutch out", 1, v.realGear);
        assertEquals(1, ShadowLog.getLogsForTag("GEAR").size());

        Phone.clutch(v, true);
        Phone.step(v, 1);
        // slots[row][column] is the expected realGear: odd gears on the top row, neutral across
        // the middle and even gears below. Slot (2, 2), value 6, is the slot the reverse tests
        // use. gear counts slots row by row, so row 2, column 1 gives 8. nobX moves 19 px per
        // column, so column 2 gives controlsLeft + 74.
        int[][] slots = {{1, 3, 5}, {0, 0, 0}, {2, 4, 6}};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Phone.knob(v, column, row);
                assertEquals(slots[row][column], v.realGear);
                assertEquals(row * 3 + column + 1, v.gear);
                assertEquals(Phone.controlsLeft(v) + 36 + 19 * column, v.nobX);
            }
        }
        // Back in first with speed 2, the same reverse slot is refused.
        Phone.knob(v, 0, 0);
        v.speed = 2;
        Phone.knob(v, 2, 2);
        assertEquals("no reverse while moving", 1, v.realGear);
    }
}
