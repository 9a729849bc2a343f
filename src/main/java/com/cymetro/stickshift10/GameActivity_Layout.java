/*
 * Simulates driving a manual-gearbox car on a SurfaceView. A one-off loader thread decodes and
 * scales every bitmap, then marks the game ready; a render thread started by resume() calls
 * update() and draw() at a 30 fps target until pause() clears CanDraw. Touches write pedal,
 * shifter and menu state, updateNumbers turns that into rpm, speed and distance, and the other
 * update methods pick bitmaps and offsets for the draw methods. The screen is split into four
 * horizontal quarters: road scene, gauges, pedals with shifter, and gearbox view. Nothing but a
 * splash is drawn, and no touch is handled, until initailized is set.
 */
package com.cymetro.stickshift10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Serves as its own render Runnable and as the surface callback; the render thread runs run()
 * while touch and focus callbacks arrive on the UI thread, and both work directly on the same
 * fields.
 */
public class GameActivity_Layout extends SurfaceView implements Runnable, SurfaceHolder.Callback{
    /**
     * Render thread created by resume() and joined and cleared by pause(); the bitmap loader
     * thread is a separate local in runThread().
     */
    Thread thread = null;
    //creates a contols and sets up canvas and sets the desired framerate in seconds, milliseconds, and nanoseconds
    //also use this for all sorts of variables, to get the screens height and width
    SurfaceHolder surfaceHolder;
    Canvas canvas;
    /**
     * Step counter of the loader thread in runThread(); each step ends with one 500 ms sleep.
     */
    int i;
    int screen_width;
    int screen_height;
    /**
     * Surface size reported by surfaceChanged(); it is only logged, and layout uses screen_width
     * and screen_height read from the display.
     */
    int cwidth;
    int cheight;
    /**
     * Loop condition of run(): resume() sets it before starting the thread and pause() clears it,
     * so the loop ends after the frame in progress.
     */
    boolean CanDraw;
    /**
     * Target frame rate; the three frame_time fields derive from it once in the constructor, so
     * changing it later does not change the pacing.
     */
    double frames_per_second;
    double frame_time_seconds;
    double frame_time_ms;
    double frame_time_ns;
    /**
     * Nanoseconds left in the frame budget after update, draw and stats; negative when a frame
     * overran, in which case run() skips the sleep.
     */
    double delta_t;
    double tLF; //time of last frame
    double tEOR; //time end of reder
    float p; //the pixels in the dps for the other screens
    /**
     * Centres the 140p by 160p menu panel; drawMenu and touchMenu measure every button from these
     * two values, so the drawn and tappable areas line up.
     */
    float menuLeft; //this is the pixel cooardinate of the left, top most corner of the menu. This could be used to quickly make all things in the menu relative to the menu
    float menuTop;
    /**
     * Starts at 1.0 with rpmNo at 0; updateNumbers moves it with rpm and updateSound turns it into
     * the SoundPool playback rate.
     */
    float soundRate;

    //all bitmaps and offsets
    Bitmap asphalt, mountins, clouds, carBody1, meterBackground, meters, allkm, start, stop, decimalShader,
            d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, h1, h2, h3, h4, h5, h6, h7, h8, h9, h10, h11, h12, h13, h14, h15,
            w1, w2, w3, w4, w5, w6, controlBackground, controls, nob, pedal, gearBackgrounds, in0, inA, inB, go
            ,currentIn, currentTop, currentSlider, currentGearSet, ca, cb, g1a, g1b, g2a, g2b, g3a, g3b, g4a, g4b, g5a, g5b
            ,g6a, g6b, axis, gbc, currentAxis, axis2, egg1, egg2, egg3, egg4, menuIcon, menuIconClose, tutorialBtn, soundOnBtn,
            soundOffBtn, musicOnBtn, musicOffBtn, instructions, instructionsTitle, aboutPic,
            currentKmHand, currentRpmHand, currentFirstDigit, currentSecondDigit, currentThirdDigit, currentFourthDigit,
            bottom0, top0, slider0;
    /**
     * speed is signed, negative in reverse, and also indexes the speed needle; gear is the shifter
     * slot 1 to 9 counted row by row (top 1 to 3, neutral row 4 to 6, bottom 7 to 9) while
     * realGear is the ratio in effect, 0 neutral, 1 to 5 forward, 6 reverse; Break runs 0 to 3 and
     * gas 0 to 10 from pedal positions; inX is the clutch position, 1 when released; rpmNo stays
     * within 0 to 14; wait60 counts updates 0 to 59 and paces most timed changes.
     */
    int asphaltX, mountinX, cloudX, xpos, ypos, wheelNo, waitTime, wait60, speed, speedToBe, Break, gas, gasToBe, gear,
            realGear, previousGear, selectedGear, originalCarY, carY, clutchY, breakY, gasY, inX, rpmNo, waitGear, pl;
    /**
     * Top-left of the shifter knob; starts on the first-gear slot and is moved by touchContols and
     * stall().
     */
    int nobX, nobY;
    /**
     * Odometer distance; grows by |speed|/300 on each updateNumbers call and is shown as four
     * whole digits.
     */
    double km;
    /**
     * sw and sw2 are the two animation phases flipped by updateGeraBox; initailized gates drawing,
     * touches and the odometer and is set by the loader thread; focused mirrors window focus for
     * the music volume.
     */
    boolean sw, sw2, engineOn, clutchEngaged, menuIsUp, initailized, soundOn, musicOn, tutorialUp, focused;

    //array lists to pull bitmaps out of
    ArrayList<Bitmap> hands  = new ArrayList<Bitmap>();
    /**
     * Filled by initBitmaps in decode order, so digits.get(n) is the glyph for n and hands.get(n)
     * is needle position n of the fifteen hand bitmaps.
     */
    ArrayList<Bitmap> digits = new ArrayList<Bitmap>();
    ArrayList<Bitmap> slidersA = new ArrayList<Bitmap>();
    ArrayList<Bitmap> slidersB = new ArrayList<Bitmap>();
    ArrayList<Bitmap> topsA = new ArrayList<Bitmap>();
    ArrayList<Bitmap> topsB = new ArrayList<Bitmap>();

    //paints
    Paint brown_paintbrush_fill;
    /**
     * Sky fill for the road quarter; the three purple paints fill the menu panels and the brown
     * stroke outlines each quarter.
     */
    Paint lightBluePaint;
    Paint darkPurple;
    Paint mediumPurple;
    Paint lightPurple;

    //finalized starting image
    Bitmap splashScreen;

    /**
     * Each pool allows one stream: sp plays the engine loop, sp2 both the start and stop clips,
     * sp3 holds the music id, while the audible music comes from musicPlayer.
     */
    SoundPool sp, sp2, sp3;
    MediaPlayer musicPlayer;
    int soundId, soundIdstart, soundIdstall, musicId;


    /**
     * Reads the display size, derives the scale and all starting state, creates the sounds and the
     * muted looping music player, then starts the bitmap loader; the render thread is started
     * later by resume(), not here.
     */
    public GameActivity_Layout (Context context) {

        super(context);

        //get screne dimmentions
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;

        //prepare canvas
        CanDraw = false;
        surfaceHolder = getHolder();
        // Registers this view for surface callbacks; rendering still waits for resume() to set
        // CanDraw.
        surfaceHolder.addCallback(this);

        //prepare timers
        frames_per_second = 30;
        // Derives the per-frame budget: 1/30 s is about 0.0333 s, 33.3 ms and 33,333,333 ns; run()
        // uses only the nanosecond value.
        frame_time_seconds = 1/frames_per_second;
        frame_time_ms = frame_time_seconds * 1000;
        frame_time_ns = frame_time_ms * 1000000;


        //coordinate setttings
        //p taken as 1 with since other proportions were taken relative to this 320x480 screen
        p = (screen_height)/320; //the pixels in the been, for 320 by 480 screen this ends up being one by symetry
        // p comes from integer division, so it is a whole number: a 1280-pixel-high screen gives 4
        // and a 1000-pixel one gives 3. With p 4 on a 720-wide screen the menu's left edge is (720
        // - 560)/2 = 80.
        menuLeft = (screen_width - 140*p)/2; // formula for the menu's left coordinate, with corrections for appropreate measurements
        menuTop = (screen_height - 160*p)/2;
        soundRate = 1.0f;
        //all sets for initialization
        asphaltX = 0;
        mountinX = 0;
        cloudX = 0;
        xpos = 0;
        ypos = 0;
        wheelNo = 0;
        waitTime = 0;
        wait60 = 0;
        speed = 0;
        speedToBe = 0; //used to slow down pauses and handle the dif in motion in gears
        Break = 0;
        gas = 0;
        gasToBe = 0;
        // Starts in first gear, matching the first-gear slot the loader thread puts the knob on.
        gear = 1;
        realGear = 1;
        previousGear = 1;
        selectedGear = 1;
        // Places the 46p-tall car so its wheels, drawn 34p lower and 22p tall, end 3p above the
        // quarter line, inside the 4p asphalt strip drawn from h/4 - 4p. Example: h 1280 and p 4
        // give 320 - 236 = 84.
        originalCarY = Math.round(screen_height/4 - 59*p);
        carY = originalCarY;
        inX= 1;
        rpmNo = 0;
        waitGear = 0;
        pl = 0;
        km = 0;

        // sw true makes setGear pick the b pictures and sw2 true the inB input picture; both flip
        // only while the engine runs.
        sw = true;
        sw2 = true;
        engineOn = false;
        clutchEngaged = false;
        menuIsUp = false;
        initailized = false;
        // Sound effects and music both start off and are toggled from the menu.
        soundOn = false;
        musicOn = false;
        tutorialUp = false;
        focused = true;
        //paint colors
        brown_paintbrush_fill = new Paint();
        brown_paintbrush_fill.setColor(Color.parseColor("#7b5211"));
        brown_paintbrush_fill.setStyle(Paint.Style.STROKE);
        // Stroke width scales with p so the quarter outlines keep their relative thickness on
        // larger screens.
        brown_paintbrush_fill.setStrokeWidth(Math.round(3*p));

        lightBluePaint = new Paint();
        lightBluePaint.setColor(Color.parseColor("#cdd5da"));
        lightBluePaint.setStyle(Paint.Style.FILL);

        darkPurple = new Paint();
        darkPurple.setColor(Color.parseColor("#353d66"));
        darkPurple.setStyle(Paint.Style.FILL);

        mediumPurple = new Paint();
        mediumPurple.setColor(Color.parseColor("#535e95"));
        mediumPurple.setStyle(Paint.Style.FILL);

        lightPurple = new Paint();
        lightPurple.setColor(Color.parseColor("#6f77a0"));
        lightPurple.setStyle(Paint.Style.FILL);

        //set starting bitmap for preloading
        splashScreen = BitmapFactory.decodeResource(this.getResources(), R.drawable.loading);
        // Decoded here, before the loader starts, because draw() shows it whenever initailized is
        // false.
        splashScreen = splashScreen.createScaledBitmap(splashScreen,Math.round(100*p), Math.round(20*p), true);

        //sounds
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sp2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sp3 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = sp.load(getContext(), R.raw.engine_sound, 1); // in 2nd param u have to pass your desire ringtone
        soundIdstart = sp2.load(getContext(), R.raw.engine_start, 1); // in 2nd param u have to pass your desire ringtone
        soundIdstall = sp2.load(getContext(), R.raw.engine_stop, 1); // in 2nd param u have to pass your desire ringtone
        musicId = sp3.load(getContext(), R.raw.music, 1);
        // Music plays through MediaPlayer, looping and at volume 0; updateNumbers raises it to
        // full only while musicOn, focused and initailized all hold.
        musicPlayer = MediaPlayer.create(getContext(), R.raw.music);
        musicPlayer.setLooping(true); // Set looping
        musicPlayer.setVolume(0,0);

        //start preloading bitmaps
        runThread();
    }

    /**
     * Starts a one-off loader thread that takes ten steps, each ending in a 500 ms sleep, about
     * five seconds in all; the second step (i 1) decodes bitmaps and places pedals and knob, the
     * fourth (i 3) marks the game ready and starts the muted music, and the rest only sleep.
     */
    private void runThread()  {

        Thread thread2 = new Thread()  {
            @Override
            public void run()  {
                i = 0;
                while (i < 10)  {
                    try  {

                        if (i == 1) {
                            //init bitmaps
                            initBitmaps();
                            // Pedal and knob positions depend on the decoded controls height, so
                            // they can only be set after initBitmaps. 35p below the panel's top
                            // edge is the released pedal rest, the same place the bottom snap in
                            // touchContols puts a pedal (9p plus the 26p pedal height).
                            clutchY = screen_height/8*5-controls.getHeight()/2+ Math.round(35*p);
                            breakY = screen_height/8*5-controls.getHeight()/2 + Math.round(35*p);
                            gasY = screen_height/8*5-controls.getHeight()/2 + Math.round(35*p);
                            // The knob starts on the first-gear slot, 36p right and 5p down from
                            // the panel's top-left, matching gear 1.
                            nobX = (screen_width-controls.getWidth())/2 + Math.round(36*p);
                            nobY = screen_height/8*5-controls.getHeight()/2 + Math.round(5*p);
                        } else if (i == 3) {
                            // Set two steps, about one second, after initBitmaps returns, so
                            // draw() and onTouchEvent start reading bitmaps only once they exist.
                            initailized = true;
                            musicPlayer.start();
                        }
                        Thread.sleep(500);
                    }  catch (InterruptedException e)  {
                        e.printStackTrace();
                    }

                    i++;
                }
            }
        };

        thread2.start();
    }

    /**
     * Paces frames to frame_time_ns: the time spent in update, draw and stats is subtracted from
     * the budget and the rest is slept. Example: a 10 ms frame leaves 23,333,333 ns, and the long
     * cast followed by integer division gives a 23 ms sleep; a frame over 33.3 ms sleeps not at
     * all.
     */
    @Override
    public void run() {
        tLF = System.nanoTime();
        delta_t = 0;

        while (CanDraw == true){
            // Game state advances even while the surface is not valid, so speed and distance keep
            // changing when nothing is drawn.
            update();
            if(surfaceHolder.getSurface().isValid())
                draw();
            tEOR = System.nanoTime();
            delta_t = frame_time_ns - (tEOR - tLF);
            // Writes nine debug log lines every frame.
            stats();

            try{
                if(delta_t > 0)
                    Thread.sleep((long)delta_t/1000000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Timestamp taken after the sleep, so the next frame's budget starts when its work
            // starts.
            tLF = System.nanoTime();
        }
    }


    /**
     * Order matters: updateNumbers sets rpmNo, speed and clutch state first, and the later steps
     * read them to scroll the scenery, bob the car, pick needle and digit bitmaps, animate the
     * gearbox and pace the engine sound.
     */
    private void update() {
        updateNumbers();
        updateBackground();
        updateCar();

        updateMeters();
        updateKMdigits();
        updateGeraBox();
        updateSound();
    }

    /**
     * Locks the canvas and paints only the splash until initailized is set; after that the
     * quarters are painted top to bottom with the menu last so it covers the others, and the
     * canvas is posted back at the end.
     */
    private void draw() {
        canvas = surfaceHolder.lockCanvas();
        if (initailized == true) {
            update();
            drawCarBackgroud(canvas);
            drawCar(canvas);
            drawMeters(canvas);
            drawControls(canvas);
            drawGearBox(canvas);
            drawMenu(canvas);
        } else {
            canvas.drawBitmap(splashScreen, 0, 0, null);
        }

        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    //two basic methods that are called when you leave your app as to not run continue drawing canvas
    public void pause(){
        // Clearing the flag ends run() after its current frame; join is retried after an
        // interrupt, so pause returns only once the render thread has finished.
        CanDraw = false;
        while(true){
            try{
                thread.join();
            }catch (InterruptedException e){
                e.printStackTrace();
                continue;
            }
            break;
        }
        thread = null;
    }
    public void resume(){
        // Each call starts a new render thread running run().
        CanDraw = true;
        thread = new Thread(this);
        thread.start();
    }

    //helper method for conversion of dps to pixels
    private int toPxs(int dps){
        // Converts density-independent units with the display density and truncates: 10 at density
        // 1.5 gives 15, 3 gives 4.
        float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale);
        return pixels;
    }

    //helper method for showing all in-game stats ( such as framrate, etc )
    private void stats(){
        // Logs the fixed timing settings, this frame's timestamps and its leftover budget; delta_t
        // divided by 1e9 gives seconds.
        Log.d("FPS", Double.toString(frames_per_second));
        Log.d("Frame time seconds", Double.toString(frame_time_seconds));
        Log.d("Frame time ms", Double.toString(frame_time_ms));
        Log.d("Frame time ns", Double.toString(frame_time_ns));
        Log.d("Time of Last Frame", Double.toString(tLF));
        Log.d("Time End of Rendering", Double.toString(tEOR));
        Log.d("F_delta t",Double.toString(delta_t));
        Log.d("Delta t seconds", Double.toString(delta_t/1000000000));
        Log.d("-----", "-----");

    }
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder){
    }
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height){
        cheight = height;
        cwidth = width;
        Log.d("Screen W", String.valueOf(cwidth));
        Log.d("Screen H", String.valueOf(cheight));
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder){
    }
    @Override
    public boolean onTouchEvent(MotionEvent e){

        // Touches are ignored until the loader marks the game ready, because the hit tests read
        // decoded bitmap sizes. true is returned in every case so the view keeps receiving the
        // move events of a gesture.
        if (!initailized == true) {

        } else {
            float x = e.getX();
            float y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The y bands follow the screen quarters: the gauge quarter holds the start
                    // button and menu icon, the third quarter the pedals and shifter. touchStart
                    // runs first, so a tap that opens the menu is passed to touchMenu in the same
                    // event and skips touchContols.
                    if (y >= screen_height / 4 && y <= screen_height / 2) {
                        touchStart(x, y);
                    }

                    if (menuIsUp == true) {
                        touchMenu(x, y);
                    }

                    if (y >= screen_height / 2 && y <= screen_height / 4  * 3 && menuIsUp == false) {
                        touchContols(x, y);
                    }
                    break;


                // Only the control quarter follows drags, so a pedal can be slid or the knob
                // dragged across slots; the start button, menu icon and menu react to the first
                // press only.
                case MotionEvent.ACTION_MOVE:
                    if (y >= screen_height / 2 && y <= screen_height / 4 * 3 && menuIsUp == false) {
                        touchContols(x, y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    break;


            }
        }

        return true;
    }



    /**
     * Each layer is drawn five times, from two tile widths left to two right of its offset, so
     * tiles stay on both sides while the offset scrolls up to one tile width either way. Layers go
     * back to front: sky fill, clouds, mountains, asphalt.
     */
    public void drawCarBackgroud (Canvas canvas) {
        canvas.drawRect(0, 0, screen_width, screen_height/4, lightBluePaint);

        //clouds
        canvas.drawBitmap(clouds, cloudX, screen_height/4 - p*80, null);
        canvas.drawBitmap(clouds, cloudX+clouds.getWidth(), screen_height/4 - p*80, null);
        canvas.drawBitmap(clouds, cloudX+clouds.getWidth()*2, screen_height/4 - p*80, null);
        canvas.drawBitmap(clouds, cloudX-clouds.getWidth(), screen_height/4 - p*80, null);
        canvas.drawBitmap(clouds, cloudX-clouds.getWidth()*2, screen_height/4 - p*80, null);

        //mountains
        canvas.drawBitmap(mountins, mountinX, screen_height/4 - p*80, null);
        canvas.drawBitmap(mountins, mountinX+mountins.getWidth(), screen_height/4 - p*80, null);
        canvas.drawBitmap(mountins, mountinX+mountins.getWidth()*2, screen_height/4 - p*80, null);
        canvas.drawBitmap(mountins, mountinX-mountins.getWidth(), screen_height/4 - p*80, null);
        canvas.drawBitmap(mountins, mountinX-mountins.getWidth()*2, screen_height/4 - p*80, null);

        //foreground
        canvas.drawBitmap(asphalt, asphaltX, screen_height / 4 - p * 4, null);
        canvas.drawBitmap(asphalt, asphaltX+asphalt.getWidth(), screen_height / 4 - p * 4, null);
        canvas.drawBitmap(asphalt, asphaltX+asphalt.getWidth()*2, screen_height / 4 - p * 4, null);
        canvas.drawBitmap(asphalt, asphaltX-asphalt.getWidth(), screen_height / 4 - p * 4, null);
        canvas.drawBitmap(asphalt, asphaltX-asphalt.getWidth()*2, screen_height / 4 - p * 4, null);

    }
    /**
     * The body uses carY, which bobs, while both wheels use originalCarY, so only the body moves
     * up and down; the wheel picture is the current animation frame from wheelSetter. The brown
     * outline is drawn last so it sits over the scene.
     */
    public void drawCar (Canvas canvas) {
        canvas.drawBitmap(carBody1, (screen_width-carBody1.getWidth())/2, carY, null);
        canvas.drawBitmap(wheelSetter(wheelNo), (screen_width-carBody1.getWidth())/2+84*p, originalCarY + p*34, null);
        canvas.drawBitmap(wheelSetter(wheelNo), (screen_width-carBody1.getWidth())/2+15*p, originalCarY + p*34, null);
        canvas.drawRect(0, 0, screen_width, screen_height/4, brown_paintbrush_fill);

    }
    /**
     * Everything is placed from the meters' top-left, centred on the 3h/8 midline of the gauge
     * quarter: needles at +5p and +97p, odometer digits 6p apart starting 4p into allkm.
     * decimalShader is drawn over the fourth digit while km is below 10000.
     */
    public void drawMeters (Canvas canvas) {
        canvas.drawBitmap(meterBackground, 0, screen_height/4, null);
        canvas.drawBitmap(meterBackground, meterBackground.getWidth(), screen_height/4, null);
        canvas.drawBitmap(meters, (screen_width-meters.getWidth())/2, screen_height/8*3 - meters.getHeight()/2, null);
        canvas.drawBitmap(currentKmHand, (screen_width-meters.getWidth())/2+Math.round(5*p), screen_height/8*3 - meters.getHeight()/2+ Math.round(4*p), null);
        canvas.drawBitmap(currentRpmHand, (screen_width-meters.getWidth())/2+Math.round(97*p), screen_height/8*3 - meters.getHeight()/2+Math.round(4*p), null);
        canvas.drawBitmap(allkm, (screen_width-allkm.getWidth())/2, screen_height/8*3 - meters.getHeight()/2+ Math.round(52*p), null);
        canvas.drawBitmap(currentFirstDigit, (screen_width-allkm.getWidth())/2+ Math.round(4*p), screen_height/8*3 - meters.getHeight()/2+ Math.round(56*p), null);
        canvas.drawBitmap(currentSecondDigit, (screen_width-allkm.getWidth())/2+ Math.round(10*p), screen_height/8*3 - meters.getHeight()/2+ Math.round(56*p), null);
        canvas.drawBitmap(currentThirdDigit, (screen_width-allkm.getWidth())/2+ Math.round(16*p), screen_height/8*3 - meters.getHeight()/2+ Math.round(56*p), null);
        canvas.drawBitmap(currentFourthDigit, (screen_width-allkm.getWidth())/2+ Math.round(22*p), screen_height/8*3 - meters.getHeight()/2+ Math.round(56*p), null);
        if (km < 10000 ) {
            canvas.drawBitmap(decimalShader, (screen_width - allkm.getWidth()) / 2 + Math.round(22 * p), screen_height / 8 * 3 - meters.getHeight() / 2 + Math.round(56 * p), null);
        }

        //buttons
        //check for engine
        if (engineOn) {
            // The button occupies the same box touchStart tests, centred horizontally on the
            // meters' top edge.
            canvas.drawBitmap(stop, (screen_width-stop.getWidth())/2, screen_height/8*3 - meters.getHeight()/2, null);
        } else {
            canvas.drawBitmap(start, (screen_width-start.getWidth())/2, screen_height/8*3 - meters.getHeight()/2, null);
        }
        canvas.drawRect(0, screen_height/4, screen_width, screen_height/2, brown_paintbrush_fill);

        if (menuIsUp == true) {
            // The icon sits in the 15p strip at the right edge that touchStart uses to toggle the
            // menu.
            canvas.drawBitmap(menuIconClose, screen_width-(p*15), screen_height/8*3 - menuIcon.getHeight()/2, null);
        } else {

            canvas.drawBitmap(menuIcon, screen_width-(p*15), screen_height/8*3 - menuIcon.getHeight()/2, null);
        }
    }
    /**
     * The three pedals sit 104p, 138p and 172p into the controls panel, the clutch, brake and gas
     * columns touchContols tests, and are drawn at their current y, so a dragged pedal is shown
     * where it was left.
     */
    public void drawControls (Canvas canvas) {
        canvas.drawBitmap(controlBackground, 0, screen_height/2, null);
        canvas.drawBitmap(controlBackground, controlBackground.getWidth(), screen_height/2, null);
        canvas.drawBitmap(controls, (screen_width-controls.getWidth())/2,  screen_height/8 * 5  - controls.getHeight()/2, null);
        canvas.drawBitmap(nob, nobX, nobY, null);
        canvas.drawBitmap(pedal, (screen_width-controls.getWidth())/2+Math.round(104*p), clutchY, null);
        canvas.drawBitmap(pedal, (screen_width-controls.getWidth())/2+Math.round(138*p), breakY, null);
        canvas.drawBitmap(pedal, (screen_width-controls.getWidth())/2+Math.round(172*p), gasY, null);
        canvas.drawRect(0, screen_height/2, screen_width, screen_height/4 * 3, brown_paintbrush_fill);
    }
    /**
     * Draw order puts the input piece and output axis under the gear-set picture, then gbc on top
     * whenever no power flows, that is with the clutch pressed or the engine off. The input
     * piece's x includes inX*p: inX 1 puts its right edge on the gear set's left edge, and inX -2
     * moves it 3p further left.
     */
    public void drawGearBox(Canvas canvas) {
        canvas.drawBitmap(gearBackgrounds, 0, screen_height/4 * 3, null);
        canvas.drawBitmap(gearBackgrounds, gearBackgrounds.getWidth(), screen_height/4 * 3, null);

        //draw gearbox
        canvas.drawBitmap(currentIn, ((screen_width-currentGearSet.getWidth())/2) + Math.round(inX*p) - currentIn.getWidth() - Math.round(p), screen_height/8 * 7 - currentGearSet.getHeight()/2 + Math.round(26*p), null);
        canvas.drawBitmap(currentAxis, (screen_width-currentGearSet.getWidth())/2 + currentGearSet.getWidth(), screen_height/8 * 7 - currentGearSet.getHeight()/2 + Math.round(26*p), null);

        canvas.drawBitmap(currentGearSet, (screen_width-currentGearSet.getWidth())/2, screen_height/8 * 7 - currentGearSet.getHeight()/2, null);

        if (clutchEngaged == false || engineOn == false) {
            canvas.drawBitmap(gbc, (screen_width-currentGearSet.getWidth())/2, screen_height/8 * 7 - currentGearSet.getHeight()/2 + Math.round(26*p), null);
        }
        canvas.drawRect(0, screen_height/4 *3, screen_width, screen_height, brown_paintbrush_fill);
    }
    /**
     * Draws nothing unless menuIsUp. The main panel's button bands, 11p to 34p, 37p to 60p and 63p
     * to 86p below its top, are the same bands touchMenu tests; the tutorial view replaces the
     * whole panel with a title bar and instructions picture.
     */
    public void drawMenu (Canvas canvas) {
        if (menuIsUp == true) {
            if (!tutorialUp) {
                canvas.drawRect(menuLeft, menuTop, menuLeft + 140 * p, menuTop + 160 * p, darkPurple);
                canvas.drawRect(menuLeft + p * 8, menuTop + p * 8, menuLeft + p * 132, menuTop + 89 * p, lightPurple);
                canvas.drawRect(menuLeft + p * 8, menuTop + 92 * p, menuLeft + p * 132, menuTop + 152 * p, lightPurple);
                canvas.drawRect(menuLeft + p * 11, menuTop + p * 11, menuLeft + p * 129, menuTop + 34 * p, mediumPurple);
                canvas.drawRect(menuLeft + p * 11, menuTop + 37 * p, menuLeft + p * 129, menuTop + 60 * p, mediumPurple);
                canvas.drawRect(menuLeft + p * 11, menuTop + 63 * p, menuLeft + p * 129, menuTop + 86 * p, mediumPurple);

                if (soundOn) {
                    canvas.drawBitmap(soundOnBtn, menuLeft + p * 11, menuTop + 15 * p, null);
                } else {
                    canvas.drawBitmap(soundOffBtn, menuLeft + p * 11, menuTop + 15 * p, null);
                }

                if (musicOn) {
                    canvas.drawBitmap(musicOnBtn, menuLeft + p * 11, menuTop + 41 * p, null);
                } else {
                    canvas.drawBitmap(musicOffBtn, menuLeft + p * 11, menuTop + 41 * p, null);
                }

                canvas.drawBitmap(tutorialBtn, menuLeft + p * 11, menuTop + 67 * p, null);
                canvas.drawBitmap(aboutPic, menuLeft + 13 * p, menuTop + 96 * p, null);
            } else {
                canvas.drawRect(menuLeft, menuTop, menuLeft + 140 * p, menuTop + 160 * p, darkPurple);
                canvas.drawRect(menuLeft, menuTop, menuLeft + 140 * p, menuTop + 27 * p, mediumPurple);
                canvas.drawRect(menuLeft + p * 8, menuTop + 31 * p, menuLeft + p * 132, menuTop + 152 * p, lightPurple);

                canvas.drawBitmap(instructionsTitle, menuLeft + p * 8, menuTop + p * 8, null);
                canvas.drawBitmap(instructions, menuLeft + 26 * p, menuTop + 50 * p, null);
            }
        }


    }

    /**
     * Decodes each drawable and replaces it with a copy scaled to a multiple of p; the backgrounds
     * of the three lower quarters use screen_height/4 as height so each fills a quarter. Runs on
     * the loader thread, and hands and digits must be filled in this order for the index lookups
     * to match.
     */
    public void initBitmaps() {

        asphalt = BitmapFactory.decodeResource(this.getResources(), R.drawable.asphalt);
        asphalt = asphalt.createScaledBitmap(asphalt,Math.round(240*p), Math.round(4*p), true);
        mountins = BitmapFactory.decodeResource(this.getResources(), R.drawable.mountins);
        mountins = mountins.createScaledBitmap(mountins,Math.round(240*p), Math.round(80*p), true);
        clouds = BitmapFactory.decodeResource(this.getResources(), R.drawable.clouds);
        clouds = clouds.createScaledBitmap(clouds,Math.round(240*p), Math.round(80*p), true);
        carBody1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.car1);
        carBody1 = carBody1.createScaledBitmap(carBody1,Math.round(116*p), Math.round(46*p), true);
        w1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w1);
        w1 = w1.createScaledBitmap(w1,Math.round(22*p), Math.round(22*p), true);
        w2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w2);
        w2 = w2.createScaledBitmap(w2,Math.round(22*p), Math.round(22*p), true);
        w3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w3);
        w3 = w3.createScaledBitmap(w3,Math.round(22*p), Math.round(22*p), true);
        w4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w4);
        w4 = w4.createScaledBitmap(w4,Math.round(22*p), Math.round(22*p), true);
        w5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w5);
        w5 = w5.createScaledBitmap(w5,Math.round(22*p), Math.round(22*p), true);
        w6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.w6);
        w6 = w6.createScaledBitmap(w6,Math.round(22*p), Math.round(22*p), true);
        meterBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.meter_background);
        meterBackground = meterBackground.createScaledBitmap(meterBackground,Math.round(240*p), Math.round(screen_height/4), true);
        meters = BitmapFactory.decodeResource(this.getResources(), R.drawable.speedrpm);
        meters = meters.createScaledBitmap(meters,Math.round(161*p), Math.round(69*p), true);
        allkm = BitmapFactory.decodeResource(this.getResources(), R.drawable.allkm);
        allkm = allkm.createScaledBitmap(allkm,Math.round(31*p), Math.round(17*p), true);
        start = BitmapFactory.decodeResource(this.getResources(), R.drawable.start);
        start = start.createScaledBitmap(start,Math.round(25*p), Math.round(25*p), true);
        stop = BitmapFactory.decodeResource(this.getResources(), R.drawable.stop);
        stop = stop.createScaledBitmap(stop,Math.round(25*p), Math.round(25*p), true);

        h1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h1);
        h1 = h1.createScaledBitmap(h1,Math.round(59*p), Math.round(40*p), true);
        hands.add(h1);
        h2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h2);
        h2 = h2.createScaledBitmap(h2,Math.round(59*p), Math.round(40*p), true);
        hands.add(h2);
        h3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h3);
        h3 = h3.createScaledBitmap(h3,Math.round(59*p), Math.round(40*p), true);
        hands.add(h3);
        h4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h4);
        h4 = h4.createScaledBitmap(h4,Math.round(59*p), Math.round(40*p), true);
        hands.add(h4);
        h5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h5);
        h5 = h5.createScaledBitmap(h5,Math.round(59*p), Math.round(40*p), true);
        hands.add(h5);
        h6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h6);
        h6 = h6.createScaledBitmap(h6,Math.round(59*p), Math.round(40*p), true);
        hands.add(h6);
        h7 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h7);
        h7 = h7.createScaledBitmap(h7,Math.round(59*p), Math.round(40*p), true);
        hands.add(h7);
        h8 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h8);
        h8 = h8.createScaledBitmap(h8,Math.round(59*p), Math.round(40*p), true);
        hands.add(h8);
        h9 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h9);
        h9 = h9.createScaledBitmap(h9,Math.round(59*p), Math.round(40*p), true);
        hands.add(h9);
        h10 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h10);
        h10 = h10.createScaledBitmap(h10,Math.round(59*p), Math.round(40*p), true);
        hands.add(h10);
        h11 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h11);
        h11 = h11.createScaledBitmap(h11,Math.round(59*p), Math.round(40*p), true);
        hands.add(h11);
        h12 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h12);
        h12 = h12.createScaledBitmap(h12,Math.round(59*p), Math.round(40*p), true);
        hands.add(h12);
        h13 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h13);
        h13 = h13.createScaledBitmap(h13,Math.round(59*p), Math.round(40*p), true);
        hands.add(h13);
        h14 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h14);
        h14 = h14.createScaledBitmap(h14,Math.round(59*p), Math.round(40*p), true);
        hands.add(h14);
        h15 = BitmapFactory.decodeResource(this.getResources(), R.drawable.h15);
        h15 = h15.createScaledBitmap(h15,Math.round(59*p), Math.round(40*p), true);
        hands.add(h15);
        // Both needles start at position 0 until updateMeters picks them from rpmNo and speed.
        currentKmHand = hands.get(0);
        currentRpmHand = hands.get(0);

        d0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d0);
        d0 = d0.createScaledBitmap(d0, Math.round(5*p), Math.round(9*p), true);
        digits.add(d0);
        d1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d1);
        d1 = d1.createScaledBitmap(d1, Math.round(5*p), Math.round(9*p), true);
        digits.add(d1);
        d2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d2);
        d2 = d2.createScaledBitmap(d2, Math.round(5*p), Math.round(9*p), true);
        digits.add(d2);
        d3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d3);
        d3 = d3.createScaledBitmap(d3, Math.round(5*p), Math.round(9*p), true);
        digits.add(d3);
        d4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d4);
        d4 = d4.createScaledBitmap(d4, Math.round(5*p), Math.round(9*p), true);
        digits.add(d4);
        d5 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d5);
        d5 = d5.createScaledBitmap(d5, Math.round(5*p), Math.round(9*p), true);
        digits.add(d5);
        d6 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d6);
        d6 = d6.createScaledBitmap(d6, Math.round(5*p), Math.round(9*p), true);
        digits.add(d6);
        d7 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d7);
        d7 = d7.createScaledBitmap(d7, Math.round(5*p), Math.round(9*p), true);
        digits.add(d7);
        d8 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d8);
        d8 = d8.createScaledBitmap(d8, Math.round(5*p), Math.round(9*p), true);
        digits.add(d8);
        d9 = BitmapFactory.decodeResource(this.getResources(), R.drawable.d9);
        d9 = d9.createScaledBitmap(d9, Math.round(5*p), Math.round(9*p), true);
        digits.add(d9);

        decimalShader = BitmapFactory.decodeResource(this.getResources(), R.drawable.decimal_shader);
        decimalShader = decimalShader.createScaledBitmap(decimalShader, Math.round(5*p), Math.round(9*p), true);
        currentFirstDigit = digits.get(0);
        currentSecondDigit = digits.get(0);
        currentThirdDigit = digits.get(0);
        currentFourthDigit = digits.get(0);

        //controls
        controlBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.controls_background);
        controlBackground = controlBackground.createScaledBitmap(controlBackground,Math.round(240*p), screen_height/4, true);
        controls = BitmapFactory.decodeResource(this.getResources(), R.drawable.controls);
        controls = controls.createScaledBitmap(controls,Math.round(240*p), Math.round(80*p), true);
        nob = BitmapFactory.decodeResource(this.getResources(), R.drawable.nob);
        nob = nob.createScaledBitmap(nob,Math.round(21*p), Math.round(21*p), true);
        pedal = BitmapFactory.decodeResource(this.getResources(), R.drawable.pedal);
        pedal = pedal.createScaledBitmap(pedal,Math.round(25*p), Math.round(26*p), true);

        //gears
        gearBackgrounds = BitmapFactory.decodeResource(this.getResources(), R.drawable.gearbox_background);
        gearBackgrounds = gearBackgrounds.createScaledBitmap(gearBackgrounds,Math.round(240*p), screen_height/4, true);

        currentIn = in0;
        currentGearSet = bottom0;
        currentTop = top0;
        currentSlider = slider0;

        // in0 is the still input picture used with the engine off, inA and inB the two running
        // pictures that alternate; the a/b pairs below are same-size alternates that setGear swaps
        // between.
        in0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.gear_in);
        in0 = in0.createScaledBitmap(in0,Math.round(40*p), Math.round(25*p), true);
        inA = BitmapFactory.decodeResource(this.getResources(), R.drawable.in1);
        inA = inA.createScaledBitmap(inA,Math.round(40*p), Math.round(25*p), true);
        inB = BitmapFactory.decodeResource(this.getResources(), R.drawable.in2);
        inB = inB.createScaledBitmap(inB,Math.round(40*p), Math.round(25*p), true);
        ca = BitmapFactory.decodeResource(this.getResources(), R.drawable.ca);
        ca = ca.createScaledBitmap(ca,Math.round(157*p), Math.round(72*p), true);
        cb = BitmapFactory.decodeResource(this.getResources(), R.drawable.cb);
        cb = cb.createScaledBitmap(cb,Math.round(157*p), Math.round(72*p), true);
        g1a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g1a);
        g1a = g1a.createScaledBitmap(g1a,Math.round(157*p), Math.round(72*p), true);
        g1b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g1b);
        g1b = g1b.createScaledBitmap(g1b,Math.round(157*p), Math.round(72*p), true);
        g2a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g2a);
        g2a = g2a.createScaledBitmap(g2a,Math.round(157*p), Math.round(72*p), true);
        g2b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g2b);
        g2b = g2b.createScaledBitmap(g2b,Math.round(157*p), Math.round(72*p), true);
        g3a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g3a);
        g3a = g3a.createScaledBitmap(g3a,Math.round(157*p), Math.round(72*p), true);
        g3b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g3b);
        g3b = g3b.createScaledBitmap(g3b,Math.round(157*p), Math.round(72*p), true);
        g4a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g4a);
        g4a = g4a.createScaledBitmap(g4a,Math.round(157*p), Math.round(72*p), true);
        g4b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g4b);
        g4b = g4b.createScaledBitmap(g4b,Math.round(157*p), Math.round(72*p), true);
        g5a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g5a);
        g5a = g5a.createScaledBitmap(g5a,Math.round(157*p), Math.round(72*p), true);
        g5b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g5b);
        g5b = g5b.createScaledBitmap(g5b,Math.round(157*p), Math.round(72*p), true);
        g6a = BitmapFactory.decodeResource(this.getResources(), R.drawable.g6a);
        g6a = g6a.createScaledBitmap(g6a,Math.round(157*p), Math.round(72*p), true);
        g6b = BitmapFactory.decodeResource(this.getResources(), R.drawable.g6b);
        g6b = g6b.createScaledBitmap(g6b,Math.round(157*p), Math.round(72*p), true);
        go = BitmapFactory.decodeResource(this.getResources(), R.drawable.go);
        go = go.createScaledBitmap(go,Math.round(157*p), Math.round(72*p), true);
        axis = BitmapFactory.decodeResource(this.getResources(), R.drawable.axis);
        axis = axis.createScaledBitmap(axis,Math.round(42*p), Math.round(5*p), true);
        axis2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.axis2);
        axis2 = axis2.createScaledBitmap(axis2,Math.round(42*p), Math.round(5*p), true);
        // currentAxis starts as the plain axis; setGear uses axis2 for every non-neutral slot.
        currentAxis = axis;
        gbc = BitmapFactory.decodeResource(this.getResources(), R.drawable.gbc);
        gbc = gbc.createScaledBitmap(gbc, Math.round(157*p), Math.round(46*p), true);

        // Four digit-sized pictures that updateKMdigits shows in place of the odometer digits from
        // 10000 on.
        egg1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.eggi);
        egg1 = egg1.createScaledBitmap(egg1, Math.round(5*p), Math.round(9*p), true);
        egg2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.eggheart);
        egg2 = egg2.createScaledBitmap(egg2, Math.round(5*p), Math.round(9*p), true);
        egg3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.eggu);
        egg3 = egg3.createScaledBitmap(egg3, Math.round(5*p), Math.round(9*p), true);
        egg4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.eggexclamation);
        egg4 = egg4.createScaledBitmap(egg4, Math.round(5*p), Math.round(9*p), true);

        menuIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_icon);
        menuIcon = menuIcon.createScaledBitmap(menuIcon, Math.round(15*p), Math.round(31*p), true);
        menuIconClose = BitmapFactory.decodeResource(this.getResources(), R.drawable.menu_icon_close);
        menuIconClose = menuIconClose.createScaledBitmap(menuIconClose, Math.round(15*p), Math.round(31*p), true);

        aboutPic =  BitmapFactory.decodeResource(this.getResources(), R.drawable.about);
        aboutPic = aboutPic.createScaledBitmap(aboutPic, Math.round(113*p), Math.round(51*p), true);

        tutorialBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.tutorial);
        tutorialBtn = tutorialBtn.createScaledBitmap(tutorialBtn, Math.round(119*p), Math.round(15*p), true);
        soundOnBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_on);
        soundOnBtn = soundOnBtn.createScaledBitmap(soundOnBtn, Math.round(119*p), Math.round(15*p), true);
        soundOffBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.sound_off);
        soundOffBtn = soundOffBtn.createScaledBitmap(soundOffBtn, Math.round(119*p), Math.round(15*p), true);
        musicOnBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.music_on);
        musicOnBtn = musicOnBtn.createScaledBitmap(musicOnBtn, Math.round(119*p), Math.round(15*p), true);
        musicOffBtn = BitmapFactory.decodeResource(this.getResources(), R.drawable.music_off);
        musicOffBtn = musicOffBtn.createScaledBitmap(musicOffBtn, Math.round(119*p), Math.round(15*p), true);

        instructions = BitmapFactory.decodeResource(this.getResources(), R.drawable.instructions);
        instructions = instructions.createScaledBitmap(instructions, Math.round(94*p), Math.round(80*p), true);
        instructionsTitle = BitmapFactory.decodeResource(this.getResources(), R.drawable.instructions_title);
        instructionsTitle = instructionsTitle.createScaledBitmap(instructionsTitle, Math.round(124*p), Math.round(11*p), true);


    }

    Bitmap wheelImage;
    /**
     * Maps animation frame 0 to 5 onto w1 to w6; any other value returns whatever the previous
     * call returned, kept in the wheelImage field.
     */
    public Bitmap wheelSetter (int no) {
        if (no == 0){
            wheelImage = w1;
        } else if (no == 1) {
            wheelImage = w2;
        } else if (no == 2) {
            wheelImage = w3;
        } else if (no == 3) {
            wheelImage = w4;
        }  else if (no == 4) {
            wheelImage = w5;
        }  else if (no == 5) {
            wheelImage = w6;
        }
        return wheelImage;
    }

    /**
     * Scrolls the layers by speed scaled by depth, nearer ones faster: asphalt moves speed*p/4 per
     * update, mountains speed*p/9, clouds speed*p/27. Example: speed 8 and p 2 move the asphalt 4
     * px. A layer that has slid a full tile width off the left restarts near 0 with that update's
     * step; negative speed scrolls right and wraps at +width.
     */
    public void updateBackground() {
        try {
            // At zero speed no offset changes, so the one-pixel drift of mountains and clouds
            // stops while parked.
            if (speed > 0) {
                if ( asphaltX <= 0 - asphalt.getWidth()) {
                    asphaltX = Math.round((0-(speed)*(p)/4));
                } else {
                    asphaltX = Math.round(asphaltX - ((speed)*(p)/4));
                }

                if ( mountinX <= 0 - mountins.getWidth()) {
                    // The extra -1 moves the mountains and clouds one more pixel left every
                    // frame; when reversing, an extra +1 moves them one more pixel right.
                    mountinX = Math.round((0-(speed)*(p)/9)-1);
                } else {
                    mountinX = Math.round((mountinX - ((speed)*(p)/9))-1);
                }


                if ( cloudX <= 0 - clouds.getWidth()) {
                    cloudX = Math.round((0-(speed)*(p)/27)-1);
                } else {
                    cloudX = Math.round((cloudX - ((speed)*(p)/27))-1);
                }


            } else if (speed < 0) {
                if ( asphaltX >= asphalt.getWidth()) {
                    asphaltX = Math.round((0-(speed)*(p)/4));
                } else {
                    asphaltX = Math.round(asphaltX - ((speed)*(p)/4));
                }

                if ( mountinX >= mountins.getWidth()) {
                    mountinX = Math.round((0-(speed)*(p)/9)+1);
                } else {
                    mountinX = Math.round((mountinX - ((speed)*(p)/9))+1);
                }

                if ( cloudX >= clouds.getWidth()) {
                    cloudX = Math.round((0-(speed)*(p)/27)+1);
                } else {
                    cloudX = Math.round((cloudX - ((speed)*(p)/27))+1);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Loading Backgrond", "Failed");
        }

    }
    /**
     * Needle pictures are looked up by index: rpmNo 0 to 14 for the rev needle and |speed| for the
     * speed needle. An index past the fifteen hands, or the empty list before initBitmaps, throws
     * and is caught, leaving the previous needle in place.
     */
    public void updateMeters () {

        //15 total hand positions

        try {
            currentRpmHand = hands.get(rpmNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("RPM", String.valueOf(rpmNo));

        try {
            currentKmHand = hands.get(Math.abs(speed));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("SPEED", String.valueOf(speed));
    }


    //transission and wheel


    public void updateCar() {
        //moves the car slightly up and down
        if (wait60 >= 59) {
            // wait60 counts 0 to 59 and wraps, one step per call; updateNumbers, updateGeraBox and
            // updateSound use it as a shared clock.
            wait60 = 0;
        } else {
            wait60 = wait60 + 1;
        }

        // The body drops by p for the last counts of each cycle, more of them the faster the car
        // goes: at speed 5 it is down while wait60 is 46 to 59, 14 of every 60 updates.
        if (wait60 > 50 - Math.abs(speed) && speed != 0) {
            carY = originalCarY + Math.round(p);
        } else {
            carY = originalCarY;
        }


        // Going forward, the wheel frame steps once every 11 - speed updates (10 at speed 1, every
        // update from speed 10 on), cycling 0 to 5; reverse counts against 10 + speed and steps
        // frames backwards.
        if (speed > 0) {
            if (waitTime >= 10 - (speed)) {
                waitTime = 0;
                if (wheelNo == 5) {
                    wheelNo = 0;
                } else {
                    wheelNo += 1;
                }
            } else {
                waitTime = waitTime + 1;
            }
        } else if (speed < 0) {
            if (waitTime >= 10 + speed) {
                waitTime = 0;
                if (wheelNo == 0) {
                    wheelNo = 5;
                } else {
                    wheelNo += -1;
                }
            } else {
                waitTime += 1;
            }
        }
    }

    /**
     * While the engine runs, on each even wait60 count sw2 flips to alternate the input picture,
     * and sw flips only with the clutch engaged, so the gear set animates only when power reaches
     * it. With the engine off the pictures freeze, and the still input and plain axis are set
     * after setGear, overriding its axis2.
     */
    public void updateGeraBox() {
        if (engineOn) {
            //shake in by changing to second set

            if (wait60 % 2 == 0) {
                if (clutchEngaged) {
                    sw = !sw;
                }
                sw2 = !sw2;
            }

            if (sw2) {
                currentIn = inB;
            } else {
                currentIn = inA;
            }

            setGear();

        } else {
            setGear();
            currentIn = in0;
            currentAxis = axis;
        }

    }


    /**
     * Chooses pictures by shifter slot, not by realGear: slots 1 to 3 show first, third and fifth,
     * slots 7 to 9 second, fourth and reverse, and the three neutral slots share ca/cb with the
     * plain axis. sw picks the a or b frame; a gear outside 1 to 9 leaves the previous pictures.
     */
    public void setGear () {
        if (!sw) {
            if (gear == 1) {
                currentGearSet = g1a;
                currentAxis = axis2;
            } else if (gear == 2) {
                currentGearSet = g3a;
                currentAxis = axis2;
            } else if (gear == 3) {
                currentGearSet = g5a;
                currentAxis = axis2;
            } else if (gear == 4) {
                currentGearSet = ca;
                currentAxis = axis;
            } else if (gear == 5) {
                currentGearSet = ca;
                currentAxis = axis;
            } else if (gear == 6) {
                currentGearSet = ca;
                currentAxis = axis;
            } else if (gear == 7) {
                currentGearSet = g2a;
                currentAxis = axis2;
            } else if (gear == 8) {
                currentGearSet = g4a;
                currentAxis = axis2;
            } else if (gear == 9) {
                currentGearSet = g6a;
                currentAxis = axis2;
            }
        } else {
            if (gear == 1) {
                currentGearSet = g1b;
                currentAxis = axis2;
            } else if (gear == 2) {
                currentGearSet = g3b;
                currentAxis = axis2;
            } else if (gear == 3) {
                currentGearSet = g5b;
                currentAxis = axis2;
            } else if (gear == 4) {
                currentGearSet = cb;
                currentAxis = axis;
            } else if (gear == 5) {
                currentGearSet = cb;
                currentAxis = axis;
            } else if (gear == 6) {
                currentGearSet = cb;
                currentAxis = axis;
            } else if (gear == 7) {
                currentGearSet = g2b;
                currentAxis = axis2;
            } else if (gear == 8) {
                currentGearSet = g4b;
                currentAxis = axis2;
            } else if (gear == 9) {
                currentGearSet = g6b;
                currentAxis = axis2;
            }
        }
    }


    /**
     * Runs the drivetrain once per update: reads the clutch, tracks shifts, moves rpm toward gas +
     * 2, derives a target speed, steps speed toward it once per 60 counts, applies shift
     * penalties, clamps rpm, tests for a stall, adds distance and sets music volume. The order
     * matters, for example the clamp runs before the stall test so a shift that pushes rpm below
     * zero still stalls.
     */
    public void updateNumbers() {




        // Only a fully released clutch (inX 1) engages; any partly pressed position counts as
        // disengaged.
        if (inX == 1) {
            clutchEngaged = true;
        } else {
            clutchEngaged = false;
        }


        // selectedGear follows realGear only while the clutch is engaged in gear, so a shift
        // counts when the clutch comes back up, and previousGear keeps the gear it came from for
        // the penalty below.
        if (clutchEngaged && realGear != 0) {
            if (selectedGear != realGear) {
                previousGear = selectedGear;
            }
            selectedGear = realGear;
        }



        // Updates between rpm rises: first gear 10, second 15, up to fifth 30; reverse and
        // selectedGear 0 after a stall both give 5. Within one 60-count cycle that is 6 rises in
        // first, 3 in fifth and 12 in reverse.
        if (selectedGear < 6) {
            waitGear = (selectedGear + 1)*5;
        } else {
            waitGear = 5;
        }


        //increase rate
        if (wait60%waitGear == 0) {
            // rpm climbs toward gas + 2 while the engine runs, so with no gas it idles at 2 and
            // full gas (10) settles at 12. A pressed brake blocks the climb only when the clutch
            // is engaged in gear.
            if (engineOn && gas + 2 > rpmNo) {
                if (Break == 0 || clutchEngaged == false || realGear == 0) {
                    rpmNo = rpmNo + 1;
                    soundRate += 0.1f;
                }
            }
        }

        Log.d("REALGEAR", String.valueOf(realGear));
        Log.d("SELECTED GEAR", String.valueOf(selectedGear));
        Log.d("PREVIOUS GEAR", String.valueOf(previousGear));

        //decrease rate
        if (wait60%(30) == 0) {
            // Twice per cycle (wait60 0 and 30) rpm falls by one if the engine is off or rpm is
            // above gas + 2; the brake block below adds a second fall at the same counts when
            // braking in gear.
            if (engineOn == false || gas + 2 < rpmNo) {
                if (rpmNo > 0) {
                    rpmNo = rpmNo - 1;
                    soundRate -= 0.1f;
                }
            }
        }

        if (clutchEngaged && realGear != 0) {
            if (Break != 0) {
                if (engineOn) {
                    if (wait60%(30) == 0) {
                        if (rpmNo > 0) {
                            rpmNo = rpmNo - 1;
                            soundRate -= 0.1f;
                        }
                    }
                }
            }
        }

        // pl adds one unit of target speed whenever power flows with the brake up, so the car
        // creeps even where the ratio rounds to zero: first gear at idle gives round((1*2/2)/3.35)
        // = 0, plus 1.
        if (clutchEngaged && engineOn && realGear != 0 && Break == 0) {
            pl = 1;
        } else {
            pl = 0;
        }
        if (clutchEngaged && realGear == 6) {
            // Reverse ignores the gear number: rpm 14 gives -(round(7/3.35) + 1) = -3. rpmNo/2
            // divides as integers, so odd rpm rounds down first.
            speedToBe = (int) -(Math.round((rpmNo/2)/3.35)+pl);
        }

        if (clutchEngaged && realGear != 6) {
            // The forward target grows with gear times rpm: with pl 1, fifth at rpm 14 gives
            // round(35/3.35) + 1 = 11 and fourth round(28/3.35) + 1 = 9. With the clutch pressed
            // speedToBe keeps its last value.
            speedToBe = (int) Math.round((realGear*rpmNo/2)/3.35)+pl;
        }


        // Speed changes by at most one unit per 60 counts, at wait60 0. In forward gears it rises
        // toward speedToBe only with the clutch engaged, otherwise it coasts one unit toward 0; in
        // reverse it falls toward speedToBe while engaged, otherwise only negative speed coasts
        // back toward 0.
        if (wait60%(60)==0) {
            if (realGear != 6) {
                if (speedToBe > speed && clutchEngaged) {
                    speed = speed + 1;
                } else if (speedToBe < speed || !clutchEngaged) {
                    if (speed > 0) {
                        speed = speed - 1;
                    } else if (speed < 0) {
                        speed = speed + 1;
                    }
                }
            } else {
                if (speedToBe < speed && clutchEngaged) {
                    speed = speed - 1;
                } else if (speedToBe > speed || !clutchEngaged) {
                    if (speed < 0) {
                        speed = speed + 1;
                    }
                }
            }
        }

        // Applies a shift's rpm cost once, when the clutch comes up in a new forward gear. Into
        // first it drops 1; otherwise rpm falls 4 per gear climbed and rises 4 per gear dropped,
        // so 2 to 3 costs 4 and 4 to 2 adds 8. A shift out of reverse is scored as coming from
        // first.
        if (previousGear != selectedGear) {
            if (clutchEngaged) {
                if (realGear != 0 && realGear != 6) {
                    if(previousGear == 6) {
                        previousGear = 1;
                    }
                    if (realGear == 1) {
                        rpmNo = rpmNo - 1;
                        soundRate -= 0.1f;
                    } else {
                        rpmNo = rpmNo - (selectedGear-previousGear)*4;
                        soundRate -= (selectedGear-previousGear)*0.4f;
                    }

                    previousGear = selectedGear;
                }

            }
        }

        // Entering reverse costs a single rpm step, once per shift.
        if (previousGear != selectedGear) {
            if (clutchEngaged) {
                if (realGear == 6) {
                    rpmNo = rpmNo - 1;
                    soundRate -= 0.1f;
                    previousGear = selectedGear;
                }
            }
        }

        // Keeps rpmNo inside the fifteen needle positions, and the soundRate term hands back the
        // 0.1 per step that went past the limit: rpm -2 adds 0.2 back.
        if (rpmNo < 0) {
            soundRate -= rpmNo*0.1f;
            rpmNo = 0;
        }

        if (rpmNo > 14) {
            soundRate -= (rpmNo-14)*0.1f;
            rpmNo = 14;
        }

        // Stopping with the clutch pressed sets previousGear to 0, so the next engagement scores
        // as a shift from 0: letting the clutch up in second costs (2 - 0) * 4 = 8 rpm, which from
        // an idle of 2 clamps to 0 and stalls. If the shifter moved meanwhile, the block above
        // replaces the 0 with the old selectedGear.
        if (speed == 0) {
            if (!clutchEngaged) {
                previousGear = 0;
            }
        }

        //stall
        if (engineOn) {
            // A running engine stalls when rpm reaches 0 with the clutch engaged in gear; in
            // neutral or with the clutch pressed it can sit at 0 without stalling.
            if (rpmNo == 0) {
                if (clutchEngaged) {
                    if (realGear != 0) {
                        stall();
                    }
                }

            }
        }

        // Distance per call is |speed|/300, so speed 3 adds 0.01; reverse counts too.
        km = km + (Math.abs(speed)/300.0);
        Log.d("KM COUNTER IS AT", String.valueOf(km));


        if (musicOn && focused && initailized) {
            musicPlayer.setVolume(1,1);
        } else {
            musicPlayer.setVolume(0,0);
        }

        // Until initailized is set, speed and rpm are forced back to 0.
        if (!initailized) {
            speed = 0;
            rpmNo = 0;
        }

    }

    /**
     * Splits the whole part of km into four decimal digits: km 1234.7 shows 1, 2, 3, 4. From 10000
     * on the four egg pictures replace the digits rather than wrapping to 0000.
     */
    public void updateKMdigits () {
        if (initailized) {
            if (km < 10000) {
                currentFourthDigit = digits.get((int) Math.floor(km) % 10);
                currentThirdDigit = digits.get((int) Math.floor(km / 10) % 10);
                currentSecondDigit = digits.get((int) Math.floor(km / 100) % 10);
                currentFirstDigit = digits.get((int) Math.floor(km / 1000) % 10);
            } else {
                currentFourthDigit = egg4;
                currentThirdDigit = egg3;
                currentSecondDigit = egg2;
                currentFirstDigit = egg1;
            }
        }
    }

    /**
     * Restarts the engine clip on wait60 counts divisible by 7 (0, 7 through 56, nine per 60-count
     * cycle, with a gap of 4 across the wrap) while the engine runs with sound on; the loop
     * argument 1 makes each start play the clip twice.
     */
    public void updateSound () {
        if (engineOn && soundOn) {
            if (wait60%7 == 0) {
                sp.stop(0);
                // Playback rate = 0.3*(soundRate - 1.2) + 0.8, so a soundRate of 1.0 gives 0.74
                // and 2.2 gives 1.1. soundRate changes by 0.1 with every rpm step, shifts and the
                // 0 to 14 clamp included, so it stays at 1.0 + rpmNo/10.
                sp.play(soundId, 1, 1, 0, 1, (0.3f * (soundRate - 1.2f)) + 0.8f);
            }
        }
    }

    /**
     * Two hit boxes in the gauge quarter: the start/stop button, ignored while the menu is open,
     * and the menu icon, which toggles the menu and always leaves the tutorial view.
     */
    public void touchStart(float x, float y) {
        if (x >= (screen_width-start.getWidth())/2 && x <= (screen_width-start.getWidth())/2 + start.getWidth()) {
            if (y >= screen_height/8*3 - meters.getHeight()/2 && y <=  screen_height/8*3 - meters.getHeight()/2 + start.getHeight()) {
                if (menuIsUp) {

                } else {
                    // DETECT PRESSES FOR START AND STOP BUTTON
                    if (!engineOn) {
                        // The engine starts only with the clutch pressed or the box in neutral, as
                        // of the last updateNumbers; stopping is always allowed. The start and
                        // stop clips play on sp2 only with sound on.
                        if (!clutchEngaged || realGear == 0) {
                            engineOn = true;
                            if (soundOn) {
                                sp2.stop(1);
                                sp2.play(soundIdstart, 1, 1, 1, 0, 0.8f);
                            }
                        }
                    } else {
                        engineOn = false;
                        if (soundOn) {
                            sp2.stop(1);
                            sp2.play(soundIdstall, 1, 1, 1, 0, 0.8f);
                        }
                    }

                    Log.d("Engine", String.valueOf(engineOn));
                }

            }
        }

        // The icon's tap area is the 15p strip at the right edge, spanning the icon's height
        // centred on the 3h/8 midline, where drawMeters puts it.
        if (x >= screen_width-(15*p) && x < screen_width) {
            if (y > screen_height/8*3-menuIcon.getHeight()/2 && y < screen_height/8*3+menuIcon.getHeight()/2) {
                menuIsUp = !menuIsUp;
                tutorialUp = false;
            }
        }
    }

    /**
     * Only the three buttons of the main panel respond; while the tutorial view is up taps do
     * nothing here, and it closes only through the menu icon in touchStart.
     */
    public void touchMenu(float x, float y) {
        if (x > menuLeft + p*11 && x < menuLeft + p*129) {
            if (!tutorialUp) {
                if (y > menuTop + p * 11 && y < menuTop + 34 * p) {
                    //sound
                    soundOn = !soundOn;
                } else if (y > menuTop + 37 * p && y < menuTop + 60 * p) {
                    //music
                    musicOn = !musicOn;
                } else if (y > menuTop + 63 * p && y < menuTop + 86 * p) {
                    // tutorial
                    Log.d("INIT", "TUTORIAL");
                    tutorialUp = true;
                }
            }
        }
    }

    /**
     * Handles the three pedal columns, then the shifter. Each pedal has a 30p-tall hit band whose
     * top 3p snap it fully pressed and bottom 5p snap it released; in between it follows the
     * finger. The pedal's y then becomes a step count: inX for the clutch, Break for the brake,
     * gas for the gas.
     */
    public void touchContols(float x, float y) {



        //clutch touch control
        if (x >= (screen_width-controls.getWidth())/2+Math.round(104*p) && x <= (screen_width-controls.getWidth())/2+Math.round(104*p) + pedal.getWidth()) {
            // With h 640 and p 2 the band is y 356 to 416: 356 to 362 snaps the clutch to 330, 406
            // to 416 snaps it to 390, and other y values put the pedal's centre on the finger.
            if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                //CLUTCH
                if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-22*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-5*p) + pedal.getHeight()) {
                    clutchY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(-21*p)+pedal.getHeight();
                } else if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(30*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                    clutchY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(9*p)+pedal.getHeight();
                } else {
                    clutchY = (int) y - pedal.getHeight()/2;
                }
                // inX counts the pedal offset in 10p steps: the released rest (390 in the example)
                // gives (390 - 400 - 80 + 10)/10/2 = -4, plus 5 = 1, engaged; the top (330) gives
                // -7 + 5 = -2; a finger at 380 puts the pedal at 354 and gives 0. The integer
                // division by 10 comes before the division by p.
                inX = Math.round((clutchY - screen_height/8 * 5  - controls.getHeight()/2+ Math.round(5*p))/10/p)+5;
                Log.d("CLUTCH POS", String.valueOf(inX));
                //NUM OF POXELS FROM START AND DIVDE BY 10


            }
        }


        //break touch control
        if (x >= (screen_width-controls.getWidth())/2+Math.round(138*p) && x <= (screen_width-controls.getWidth())/2+Math.round(138*p) + pedal.getWidth()) {
            if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                //BREAK
                if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-22*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-5*p) + pedal.getHeight()) {
                    breakY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(-21*p)+pedal.getHeight();
                } else if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(30*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                    breakY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(9*p)+pedal.getHeight();
                } else {
                    breakY = (int) y - pedal.getHeight()/2;
                }
                // Same step count with offset 4 and the sign dropped: released gives 0 and fully
                // pressed 3. Pressing the brake also returns the gas pedal to rest and gas to 0.
                Break =  Math.abs(Math.round((breakY - screen_height/8 * 5  - controls.getHeight()/2+ Math.round(5*p))/10/p)+4);
                Log.d("BREAK POS", String.valueOf(Break));
                gasY = screen_height/8 * 5  - controls.getHeight()/2+ Math.round(35*p);
                gas = 0;
            }
        }

        //gas touch control
        if (x >= (screen_width-controls.getWidth())/2+Math.round(172*p) && x <= (screen_width-controls.getWidth())/2+Math.round(172*p) + pedal.getWidth()) {
            if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                //GAS
                if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-22*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(-5*p) + pedal.getHeight()) {
                    gasY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(-21*p)+pedal.getHeight();
                } else if (y >= screen_height/8 * 5  - controls.getHeight()/2+Math.round(30*p) + pedal.getHeight()/2 && y <= screen_height/8 * 5  - controls.getHeight()/2+Math.round(22*p) + pedal.getHeight()) {
                    gasY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(9*p)+pedal.getHeight();
                } else {
                    gasY = (int) y - pedal.getHeight()/2;
                }
                // Gas counts in 3-pixel steps per p with offset 13: with p 2, released gives
                // -80/3/2 rounded to -13, so 0, and fully pressed gives 10. Pressing gas also
                // returns the brake pedal to rest and Break to 0.
                gas =  Math.abs(Math.round((gasY - screen_height/8 * 5  - controls.getHeight()/2+ Math.round(5*p))/3/p)+13);
                Log.d("GAS POS", String.valueOf(gas));
                breakY = screen_height/8 * 5  - controls.getHeight()/2+ Math.round(35*p);
                Break = 0;
            }
        }

        //geabox

        if (clutchEngaged == false) {
            // The knob moves only with the clutch disengaged as of the last updateNumbers; y picks
            // a row of 21p-tall slots at 5p, 29p and 53p into the panel, then x a column. Columns
            // share 55p to 57p and 74p, where the later test wins.
            if (y >=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p) && y <=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p) + nob.getHeight()) {
                //FIRST ROW
                //1-3-5

                if (x >= (screen_width-controls.getWidth())/2+Math.round(36*p) && x <= (screen_width-controls.getWidth())/2+Math.round(36*p)+ nob.getWidth()) {
                    // Top row: slots 1, 2, 3 select first, third and fifth gear.
                    gear = 1;
                    realGear = 1;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(36*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p);
                }

                if (x >= (screen_width-controls.getWidth())/2+Math.round(55*p) && x <= (screen_width-controls.getWidth())/2+Math.round(74*p) ) {
                    gear = 2;
                    realGear = 3;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(55*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p);
                }

                if (x >= (screen_width-controls.getWidth())/2+Math.round(74*p) && x <= (screen_width-controls.getWidth())/2+Math.round(93*p) ) {
                    gear = 3;
                    realGear = 5;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(74*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(5*p);
                }
            } else if (y >=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(29*p) && y <=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(29*p) + nob.getHeight()) {
                //2ND ROW
                if (x >= (screen_width-controls.getWidth())/2+Math.round(36*p) && x <= (screen_width-controls.getWidth())/2+Math.round(36*p)+ nob.getWidth()) {
                    // Middle row: all three slots are neutral (realGear 0) and differ only in the
                    // slot number setGear reads.
                    gear = 4;
                    realGear = 0;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(36*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(29*p);
                }

                if (x >= (screen_width-controls.getWidth())/2+Math.round(55*p) && x <= (screen_width-controls.getWidth())/2+Math.round(74*p) ) {
                    gear = 5;
                    realGear = 0;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(55*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(29*p);
                }

                if (x >= (screen_width-controls.getWidth())/2+Math.round(74*p) && x <= (screen_width-controls.getWidth())/2+Math.round(93*p) ) {
                    gear = 6;
                    realGear = 0;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(74*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(29*p);
                }
            } else if (y >=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(53*p) && y <=  screen_height/8 * 5  - controls.getHeight()/2+Math.round(53*p) + nob.getHeight()) {
                //3RD ROW
                //2-4-R
                if (x >= (screen_width-controls.getWidth())/2+Math.round(36*p) && x <= (screen_width-controls.getWidth())/2+Math.round(36*p)+ nob.getWidth()) {
                    gear = 7;
                    // Bottom row: slots 7, 8, 9 select second, fourth and reverse.
                    realGear = 2;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(36*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(53*p);
                }

                if (x >= (screen_width-controls.getWidth())/2+Math.round(55*p) && x <= (screen_width-controls.getWidth())/2+Math.round(74*p) ) {
                    gear = 8;
                    realGear = 4;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(55*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(53*p);
                }

                // Reverse is accepted only at speed 0.
                if (x >= (screen_width-controls.getWidth())/2+Math.round(74*p) && x <= (screen_width-controls.getWidth())/2+Math.round(93*p) && speed == 0) {
                    gear = 9;
                    realGear = 6;
                    nobX = (screen_width-controls.getWidth())/2+Math.round(74*p);
                    nobY = screen_height/8 * 5  - controls.getHeight()/2+Math.round(53*p);
                }
            }

        } else {

            // Any touch in the control quarter while the clutch is engaged, pedal touches
            // included, reaches this call, which only logs.
            pleaseDisengageClutchFirst();

        }

    }

    /**
     * Kills the engine and drops to neutral: slot 5 with the knob on the middle neutral slot, and
     * previousGear and selectedGear at 0, so the next engagement after a restart is scored as a
     * shift from 0.
     */
    public void stall() {
        Log.d("STALL", "###");
        engineOn = false;
        previousGear = 0;
        realGear = 0;
        gear = 5;
        selectedGear = 0;
        nobX = (screen_width-controls.getWidth())/2 + Math.round(55*p);
        nobY = screen_height/8*5-controls.getHeight()/2 + Math.round(29*p);
    }

    public void pleaseDisengageClutchFirst() {
        Log.d("GEAR", "Disengage the clutch first");
    }

    /**
     * Records focus for the music volume in updateNumbers, and mutes at once on focus loss instead
     * of waiting for the next update.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        Log.d("FOCUS", String.valueOf(hasFocus));
        if (hasFocus) {
            focused = true;
        } else {
            focused = false;
            musicPlayer.setVolume(0,0);
        }
    }

}
