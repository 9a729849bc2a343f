/*
 * Checks the game's engine, speed, odometer, gauges, gearbox picture, wheels and scrolling
 * scenery. The two live tests drive off on the running loop through driveOff: it presses the
 * clutch, starts the engine, holds full gas until rpmNo reaches 4 and lets the clutch out, waiting
 * in real time after each step. The other tests set fields by hand and then call update() through
 * Phone.step, or call single update and draw methods, so step counts turn straight into expected
 * numbers. Drawing checks render into a screen-sized Bitmap and compare its pixels with pixels of
 * the source images.
 */
package com.cymetro.stickshift10;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrivingTest extends GameTest {
    /** Starts with the clutch pressed, revs in first with full gas and lets the clutch out. */
    private void driveOff() {
        // The clutch goes down before the start because, as ControlsTest shows, the start is
        // refused in gear with the clutch out.
        Phone.clutch(v, true);
        Phone.await("clutch pressed", () -> !v.clutchEngaged, 1000);
        Phone.startButton(v);
        Phone.tap(v, Phone.pedalX(v, 172), Phone.pedalY(v, true));
        // The revs must rise before the clutch comes out; up to 3 s of real time are allowed, and
        // up to 8 s for reaching speed 2.
        Phone.await("revving", () -> v.rpmNo >= 4, 3000);
        Phone.clutch(v, false);
        Phone.await("moving", () -> v.speed >= 2, 8000);
    }

    /**
     * The bounds are inclusive, and the message shows the value and the range.
     */
    private static void assertWithin(int low, int high, int x) {
        assertTrue(x + " not in " + low + ".." + high, x >= low && x <= high);
    }

    // jobs, played on the running game

    @Test
    public void drivesOffInFirst() {
        play();
        driveOff();
        assertTrue(v.engineOn);
        assertTrue(v.km > 0);
    }

    @Test
    public void dashboardAndSceneFollowTheCar() {
        play();
        driveOff();
        Phone.await("wheels turn", () -> v.wheelNo != 0, 2000);
        // Pausing stops the loop, so the fields and the screen hold still while they are compared.
        game.pause();
        // Each needle image is picked by index: the speed needle from hands at speed and the rev
        // needle at rpmNo. The last odometer digit is km mod 10, so km 3.7 shows digit 3.
        assertSame(v.hands.get(v.speed), v.currentKmHand);
        assertSame(v.hands.get(v.rpmNo), v.currentRpmHand);
        assertSame(v.digits.get((int) v.km % 10), v.currentFourthDigit);
        // Driving forward has scrolled the mountains to the left of zero.
        assertTrue(v.mountinX < 0);
        // One pixel below the top of the meters at mid-width lies the start button's area; with
        // the engine on it must show the stop image.
        int button = screen.getPixel(v.screen_width / 2, v.screen_height / 8 * 3 - v.meters.getHeight() / 2 + 1);
        assertEquals("the stop button shows", v.stop.getPixel(v.stop.getWidth() / 2, 1), button);
    }

    // rules, stepped by hand

    @Test
    public void rpmClimbsTowardGasPlusTwoAtTheGearsRate() {
        v = Phone.loaded(game);
        v.engineOn = true;
        v.inX = 0;
        v.gas = 10;
        // inX 0 is the clutch-pressed state, and gas 10 aims the revs at 12. After 60 steps,
        // selected gear 1 reaches 6 (one per 10 steps), gear 5 only 2 (one per 30), and gear 0 the
        // full 12.
        int[] selected = {1, 5, 0};
        int[] after60 = {6, 2, 12};
        for (int k = 0; k < 3; k++) {
            v.selectedGear = selected[k];
            v.rpmNo = 0;
            v.wait60 = 0;
            Phone.step(v, 60);
            assertEquals("selected gear " + selected[k], after60[k], v.rpmNo);
        }
        // With the gas at 0, 60 steps bring the revs from 12 down to 10.
        v.gas = 0;
        Phone.step(v, 60);
        assertEquals("without gas the revs fall one per 30 steps", 10, v.rpmNo);
    }

    @Test
    public void speedOdometerBrakeShiftAndCoasting() {
        v = Phone.loaded(game);
        // Gas 12 holds the revs at 14 in second gear, and wait60 at 0 starts the step count from a
        // known point.
        v.engineOn = true;
        v.gas = 12;
        v.realGear = 2;
        v.selectedGear = 2;
        v.previousGear = 2;
        v.rpmNo = 14;
        v.wait60 = 0;
        Phone.step(v, 360);
        // 2 * 14 / 2 = 14, 14 / 3.35 ≈ 4.18, which rounds to 4, plus 1 gives 5.
        assertEquals("round(2 * 14 / 2 / 3.35) + 1", 5, v.speed);
        // Speed is expected to climb one step every 60 steps, from 1 through 4, then hold at 5 for
        // the last 120 steps. Adding speed / 300 per step gives 10 * 60 / 300 = 2 plus 5 * 120 /
        // 300 = 2, so km is 4.
        assertEquals((1 + 2 + 3 + 4) * 60 / 300.0 + 5 * 120 / 300.0, v.km, 1e-9);

        // Full brake for 60 steps: the revs go from 14 to 10 and the speed from 5 to 4.
        Phone.tap(v, Phone.pedalX(v, 138), Phone.pedalY(v, true));
        v.wait60 = 0;
        Phone.step(v, 60);
        assertEquals("the brake takes two revs per 30 steps", 10, v.rpmNo);
        assertEquals(4, v.speed);

        // Pressing the gas lets go of the brake. With the clutch down, the knob goes to column 1,
        // row 2 (fourth gear); on release the revs drop by 8, from 10 to 2.
        Phone.tap(v, Phone.pedalX(v, 172), Phone.pedalY(v, true));
        Phone.clutch(v, true);
        v.wait60 = 1;
        Phone.step(v, 1);
        Phone.knob(v, 1, 2);
        Phone.clutch(v, false);
        Phone.step(v, 1);
        assertEquals(4, v.selectedGear);
        assertEquals("up from 2 to 4 costs 8 revs", 2, v.rpmNo);

        // With the clutch held down, 300 steps bring the car to a stop.
        Phone.clutch(v, true);
        Phone.step(v, 300);
        assertEquals("coasts to a standstill", 0, v.speed);
    }

    @Test
    public void stallsInGearAtZeroRevsAndReverses() {
        // Releasing the clutch in first with the engine running at no revs stalls it. The knob
        // then shows neutral: gear 5 is row 1, column 1. nobX is controlsLeft + 36 + 19 and nobY
        // is controlsTop + 5 + 24.
        v = Phone.loaded(game);
        Phone.step(v, 1);
        Phone.clutch(v, true);
        Phone.step(v, 1);
        Phone.startButton(v);
        Phone.clutch(v, false);
        Phone.step(v, 1);
        assertFalse(v.engineOn);
        assertEquals(5, v.gear);
        assertEquals(0, v.realGear);
        assertEquals(Phone.controlsLeft(v) + 55, v.nobX);
        assertEquals(Phone.controlsTop(v) + 29, v.nobY);

        // Once restarted in neutral, the engine keeps running through a step.
        Phone.startButton(v);
        Phone.step(v, 1);
        assertTrue("no stall in neutral", v.engineOn);

        // Reverse: slot (2, 2), 60 steps of full gas, then 180 steps with the clutch out. The
        // speed turns negative while km still grows, so distance counts in both directions.
        Phone.clutch(v, true);
        Phone.step(v, 1);
        Phone.knob(v, 2, 2);
        Phone.tap(v, Phone.pedalX(v, 172), Phone.pedalY(v, true));
        Phone.step(v, 60);
        Phone.clutch(v, false);
        Phone.step(v, 180);
        assertTrue(v.engineOn);
        assertTrue("speed " + v.speed, v.speed < 0);
        assertTrue(v.km > 0);
    }

    @Test
    public void needlesAndOdometer() {
        v = Phone.loaded(game);
        // Speed -3 shows needle 3, so the needle follows the size of the speed. Speed 15 lies past
        // the dial and leaves the previous needle in place.
        v.speed = -3;
        v.rpmNo = 7;
        v.updateMeters();
        assertSame(v.hands.get(3), v.currentKmHand);
        assertSame(v.hands.get(7), v.currentRpmHand);
        v.speed = 15;
        v.updateMeters();
        assertSame("past the dial the needle stays", v.hands.get(3), v.currentKmHand);

        Bitmap screen = Bitmap.createBitmap(v.screen_width, v.screen_height, Bitmap.Config.ARGB_8888);
        // x and y fall on the fourth odometer digit: 22 px into the centred allkm strip and 56 px
        // below the top of the meters.
        int x = (v.screen_width - v.allkm.getWidth()) / 2 + 22;
        int y = v.screen_height / 8 * 3 - v.meters.getHeight() / 2 + 56;
        // km 1234.7 shows the digits 1, 2, 3 and 4; the fraction is dropped. The drawn pixel
        // differs from the digit image's own corner, so the digit is drawn shaded.
        v.km = 1234.7;
        v.updateKMdigits();
        assertSame(v.digits.get(1), v.currentFirstDigit);
        assertSame(v.digits.get(2), v.currentSecondDigit);
        assertSame(v.digits.get(3), v.currentThirdDigit);
        assertSame(v.digits.get(4), v.currentFourthDigit);
        v.drawMeters(new Canvas(screen));
        assertNotEquals("shaded", v.currentFourthDigit.getPixel(0, 0), screen.getPixel(x, y));

        // At km 10000 the images egg1 to egg4 take the place of the digits, and the fourth is
        // drawn unshaded.
        v.km = 10000;
        v.updateKMdigits();
        assertSame(v.egg1, v.currentFirstDigit);
        assertSame(v.egg4, v.currentFourthDigit);
        v.drawMeters(new Canvas(screen));
        assertEquals("not shaded", v.egg4.getPixel(0, 0), screen.getPixel(x, y));
    }

    @Test
    public void gearboxWheelsAndBody() {
        v = Phone.loaded(game);
        Bitmap screen = Bitmap.createBitmap(v.screen_width, v.screen_height, Bitmap.Config.ARGB_8888);
        // The point lies 2 px right and 40 px down inside a 157 by 72 box, centred on seven
        // eighths of the screen height.
        int x = (v.screen_width - 157) / 2 + 2;
        int y = v.screen_height / 8 * 7 - 72 / 2 + 40;
        v.engineOn = true;
        Set<Bitmap> sets = new HashSet<>();
        Set<Bitmap> ins = new HashSet<>();
        // With the engine on and the clutch out after loading, four steps alternate currentGearSet
        // between g1a and g1b and currentIn between inA and inB. Drawn this way, the gears show
        // with no cover.
        for (int k = 0; k < 4; k++) {
            Phone.step(v, 1);
            sets.add(v.currentGearSet);
            ins.add(v.currentIn);
        }
        assertEquals(Set.of(v.g1a, v.g1b), sets);
        assertEquals(Set.of(v.inA, v.inB), ins);
        v.drawGearBox(new Canvas(screen));
        assertEquals("no cover", v.currentGearSet.getPixel(2, 40), screen.getPixel(x, y));

        // With the clutch pressed (inX 0), the gear image stays the same and the drawing covers
        // it.
        v.inX = 0;
        sets.clear();
        for (int k = 0; k < 4; k++) {
            Phone.step(v, 1);
            sets.add(v.currentGearSet);
        }
        assertEquals("the gears stand while the clutch is pressed", 1, sets.size());
        v.drawGearBox(new Canvas(screen));
        assertNotEquals("covered", v.currentGearSet.getPixel(2, 40), screen.getPixel(x, y));

        // With the engine off, the still images in0 and axis are shown.
        v.engineOn = false;
        Phone.step(v, 1);
        assertSame(v.in0, v.currentIn);
        assertSame(v.axis, v.currentAxis);

        // At speed 9 the wheel frame moves once every two calls, so four calls go from 0 to 2. At
        // -9, six calls step back three frames: 2, 1, 0, then 5, so the frames are 0 to 5.
        v.speed = 9;
        v.wheelNo = 0;
        v.waitTime = 0;
        for (int k = 0; k < 4; k++) {
            v.updateCar();
        }
        assertEquals(2, v.wheelNo);
        v.speed = -9;
        for (int k = 0; k < 6; k++) {
            v.updateCar();
        }
        assertEquals("backwards, through 0 to 5", 5, v.wheelNo);

        // While moving, carY takes only the values originalCarY and originalCarY + 1. At speed 0
        // it stays at originalCarY.
        Set<Integer> heights = new HashSet<>();
        for (int k = 0; k < 60; k++) {
            v.updateCar();
            heights.add(v.carY);
        }
        assertEquals(Set.of(v.originalCarY, v.originalCarY + 1), heights);
        v.speed = 0;
        heights.clear();
        for (int k = 0; k < 60; k++) {
            v.updateCar();
            heights.add(v.carY);
        }
        assertEquals(Set.of(v.originalCarY), heights);
    }

    @Test
    public void sceneryScrollsAndWrapsBothWays() {
        v = Phone.loaded(game);
        // At speed 8 one update moves the asphalt and the mountains 2 px left and the clouds 1 px.
        // Over 600 updates each layer stays in -w - 2 .. 0, so it wraps instead of running off.
        int w = v.mountins.getWidth();
        v.speed = 8;
        v.updateBackground();
        assertEquals(-2, v.asphaltX);
        assertEquals(-2, v.mountinX);
        assertEquals(-1, v.cloudX);
        for (int k = 0; k < 600; k++) {
            v.updateBackground();
            assertWithin(-w - 2, 0, v.asphaltX);
            assertWithin(-w - 2, 0, v.mountinX);
            assertWithin(-w - 2, 0, v.cloudX);
        }

        // Driving backwards moves the layers right by the same amounts, and at speed -1 they stay
        // in 0 .. w + 2.
        v.speed = -8;
        v.asphaltX = 0;
        v.mountinX = 0;
        v.cloudX = 0;
        v.updateBackground();
        assertEquals(2, v.asphaltX);
        assertEquals(2, v.mountinX);
        assertEquals(1, v.cloudX);
        v.speed = -1;
        for (int k = 0; k < 600; k++) {
            v.updateBackground();
            assertWithin(0, w + 2, v.mountinX);
            assertWithin(0, w + 2, v.cloudX);
        }
    }
}
