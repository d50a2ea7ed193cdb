/*
 * Starts NFSMW2 under Robolectric and calls its engine's callbacks on the test thread, as the
 * wallpaper system would. Meanwhile the app's GLViewport render thread draws through StandInEGL
 * and StandInGL, and the tests see its work only through those drivers' counters and last frame.
 * Races are pinned down by holding a driver's monitor from a helper thread, so the render thread
 * blocks at its next driver call and its stack shows where it stopped. Every test calls start
 * first, and tearDown frees held monitors before stop joins the render thread.
 */
package com.ea.wallpaper.nfsmw2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.StandInEGL;
import javax.microedition.khronos.opengles.StandInGL;
import javax.microedition.khronos.opengles.StandInGL.Quad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The jobs of the wallpaper, driven through the engine as the wallpaper system calls it, on the
 * stand-in EGL/GL device of stubs/. Quads of a frame come in draw order: background, slow city,
 * fast city, rear car, front car, 9 grits, the visible lines, logo.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    /**
     * Indices into a frame's quad list, in the draw order of the class comment; the first grit is
     * index 5 and the logo is always last.
     */
    private static final int CITY = 1, REAR_CAR = 3, FRONT_CAR = 4;
    private static final float EPS = 1e-3f;

    private ServiceController<NFSMW2> service;
    private WallpaperService.Engine engine;
    private SurfaceHolder holder;
    private Thread renderThread;
    /**
     * Helper threads that still hold a driver monitor; tearDown interrupts them so that a blocked
     * render thread can finish.
     */
    private final List<Thread> holders = new ArrayList<>();

    @Before
    public void newDevice() {
        // The driver is one static object shared with the app, so reset clears the swaps, textures
        // and frames of the previous test and offers the usual configs again.
        StandInEGL.EGL.reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Release held monitors first, or stop would join a render thread blocked on a held
        // driver.
        holders.forEach(Thread::interrupt);
        // A test that already stopped the engine has set it to null.
        if (engine != null) {
            stop();
        }
    }

    private void start(int width, int height) {
        service = Robolectric.buildService(NFSMW2.class).create();
        engine = service.get().onCreateEngine();
        holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        // The render thread exists once onCreate returns; it is kept so its state and stack can be
        // read and it can be joined.
        renderThread = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GLViewport).findAny().get();
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        engine.onVisibilityChanged(true);
        awaitScene();
    }

    private void stop() throws InterruptedException {
        engine.onSurfaceDestroyed(holder);
        // onSurfaceDestroyed ends the render thread; join gives it up to 30 s.
        renderThread.join(30_000);
        engine.onDestroy();
        service.destroy();
        engine = null;
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Polls once per millisecond until the 30 s deadline.
            LockSupport.parkNanos(1_000_000);
        }
    }

    private static void awaitFrames(int count) {
        // Counts from now: with 40 swaps so far, waiting for 2 frames ends at 42.
        int target = StandInEGL.EGL.swaps() + count;
        waitFor(count + " frames", () -> StandInEGL.EGL.swaps() >= target);
    }

    /** Waits for a new frame of the whole scene; the first frame on a new surface only clears it. */
    private static void awaitScene() {
        int after = StandInEGL.EGL.swaps();
        // 15 quads is the smallest whole scene (background, two city layers, two cars, 9 grits,
        // logo, no line); the clearing frame swaps with no quads.
        waitFor("a frame of the scene", () -> StandInEGL.EGL.swaps() > after && frame().size() >= 15);
    }

    /** Waits until the surface is gone and the render thread sleeps between passes, drawing nothing. */
    private void awaitIdleWithoutSurface() throws InterruptedException {
        // No current config means the surface is gone, and TIMED_WAITING means the thread sleeps
        // between passes instead of blocking mid-frame.
        waitFor("the render thread to idle without a surface", () -> StandInEGL.EGL.currentConfig() == null
                && renderThread.getState() == Thread.State.TIMED_WAITING);
        // No swap in 100 ms shows that it draws nothing while idle.
        int swaps = StandInEGL.EGL.swaps();
        Thread.sleep(100);
        assertEquals(swaps, StandInEGL.EGL.swaps());
    }

    /** Holds a monitor of the stand-in driver on a thread of its own: the render thread stops at its next call there. */
    private Thread hold(Object driver) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        Thread holder = new Thread(() -> {
            // StandInEGL's methods lock its instance and StandInGL locks its class, so holding
            // either blocks the render thread there; while StandInGL is held, frame() and
            // texturesMade() block too.
            synchronized (driver) {
                held.countDown();
                try {
                    // Sleeps until release interrupts it.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException released) {
                    // lets the driver go
                }
            }
        });
        holders.add(holder);
        holder.start();
        // Returns only once the monitor is taken, so the render thread cannot get past before the
        // hold is in place.
        held.await();
        return holder;
    }

    private static void release(Thread holder) throws InterruptedException {
        holder.interrupt();
        // Joining makes sure the monitor is free again before the caller goes on.
        holder.join();
    }

    private boolean renderThreadIn(String method) {
        // Every frame of the stack is matched, so app methods such as render, init and stopEGL
        // count, and so do driver calls such as glClearColor.
        return renderThread.getState() == Thread.State.BLOCKED
                && Arrays.stream(renderThread.getStackTrace()).anyMatch(f -> f.getMethodName().equals(method));
    }

    /** Waits until the render thread waits for a held driver inside the given method. */
    private void awaitRenderThreadIn(String method) {
        waitFor("the render thread in " + method, () -> renderThreadIn(method));
    }

    /** With GL held, lets the render thread swap its frame, and holds GL again for its next pass. */
    private Thread pastTheSwap(Thread gl) throws InterruptedException {
        // EGL is taken before GL is let go, so the thread finishes its GL calls and stops at the
        // swap rather than running on into another frame.
        Thread egl = hold(StandInEGL.EGL);
        release(gl);
        awaitRenderThreadIn("eglSwapBuffers");
        // GL is taken again before EGL is let go, so the next pass stops at its first GL call.
        Thread next = hold(StandInGL.class);
        release(egl);
        return next;
    }

    /**
     * Sends an event on a thread of its own while the render thread, in a frame, waits for the held
     * GL, then lets frames go by until the event got in. GL stays held for the thread's next pass.
     */
    private Thread sendBetweenFrames(Thread gl, Runnable event) throws InterruptedException {
        // Starts with the thread held inside a frame, so the event cannot get in before that frame
        // ends.
        awaitRenderThreadIn("render");
        Thread sender = new Thread(event);
        sender.start();
        // BLOCKED shows that the event waits for a monitor while the frame is held.
        waitFor("the event to wait for the frame", () -> sender.getState() == Thread.State.BLOCKED);
        // The event may get its lock after this frame or only after several, so one frame at a
        // time is let through until the sender finishes.
        while (sender.isAlive()) {
            gl = pastTheSwap(gl);
            waitFor("the event or the next frame", () -> !sender.isAlive() || renderThreadIn("render"));
        }
        return gl;
    }

    private static List<Quad> frame() {
        return StandInGL.lastFrame();
    }

    /** The slow city layer's texture scroll per frame, over at least ten frames. */
    private static float cityScroll() {
        int swaps;
        float u;
        // Holding the EGL lock freezes both readings, because lastFrame changes only inside
        // eglSwapBuffers, which takes that lock.
        synchronized (StandInEGL.EGL) {
            swaps = StandInEGL.EGL.swaps();
            u = frame().get(CITY).u;
        }
        awaitFrames(10);
        synchronized (StandInEGL.EGL) {
            float du = frame().get(CITY).u - u;
            // u wraps from 1 back to 0, so a negative change gets 1 added: u going from 0.98 to
            // 0.01 over 10 frames gives 0.03 / 10 = 0.003 per frame.
            return (du < 0 ? du + 1 : du) / (StandInEGL.EGL.swaps() - swaps);
        }
    }

    /** Height over width on screen, which is the texture's own: logo 0.5, logo_small 0.25. */
    private static float logoAspect(float width, float height) {
        Quad logo = frame().get(frame().size() - 1);
        // Both viewport axes span 2 GL units, so the factors of 2 cancel and w·width against
        // h·height is the pixel ratio; at 480x800 this is the logo_small value of 0.25.
        return logo.h * height / (logo.w * width);
    }

    private void swipe(float fromX, float toX, long millis) {
        long t = SystemClock.uptimeMillis();
        // Down at fromX, three moves at quarter steps, then up at toX, spread evenly over millis
        // at y 400.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        for (int i = 1; i <= 4; i++) {
            engine.onTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, i < 4 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 4, 400, 0));
        }
    }

    @Test
    public void startsAndDrawsTheScene() {
        start(480, 800);

        // Of the usual configs, the one with alpha, 24-bit depth and 8-bit stencil is taken.
        assertArrayEquals(new int[] { 8, 8, 8, 8, 24, 8 }, StandInEGL.EGL.currentConfig());
        List<Integer> textures = StandInGL.texturesMade();
        // Ten textures make a scene, and the first is bound for the background quad.
        assertEquals(10, textures.size());
        List<Quad> quads = frame();
        assertTrue(quads.size() >= 15 && quads.size() <= 18);
        assertEquals(textures.get(0).intValue(), quads.get(0).texture);
        // Portrait uses the small logo.
        assertEquals(0.25f, logoAspect(480, 800), EPS);

        // The rear car and the first grit must both change x between frames.
        float rearX = quads.get(REAR_CAR).x, gritX = quads.get(5).x;
        waitFor("the cars and grits to move", () ->
                frame().get(REAR_CAR).x != rearX && frame().get(5).x != gritX);
    }

    @Test
    public void flingMakesTheCarBehindAttackAndASlowDragDoesNot() {
        start(480, 800);
        // The scene opens with an attack, during which the city scrolls fast; below 0.001 per
        // frame it is over.
        waitFor("the first attack to end", () -> cityScroll() < 0.001f);

        boolean frontAhead = frame().get(FRONT_CAR).x >= frame().get(REAR_CAR).x;
        // 200 px in 2 s is a slow drag: the city keeps its idle 0.0005 per frame and the car order
        // is kept.
        swipe(100, 300, 2000);
        assertEquals(0.0005f, cityScroll(), 1e-4f);
        assertEquals(frontAhead, frame().get(FRONT_CAR).x >= frame().get(REAR_CAR).x);

        // 300 px in 30 ms is a fling, which starts an attack; two frames let it show before the
        // scroll is measured at 0.003.
        swipe(400, 100, 30);
        awaitFrames(2);
        assertEquals(0.003f, cityScroll(), 1e-4f);
        waitFor("the car behind to get ahead", () ->
                frontAhead != frame().get(FRONT_CAR).x >= frame().get(REAR_CAR).x);
    }

    @Test
    public void hidingDropsTheSurfaceAndShowingReloadsTheScene() throws InterruptedException {
        start(480, 800);

        engine.onVisibilityChanged(false);
        awaitIdleWithoutSurface();
        List<Integer> freed = StandInGL.texturesDeleted();
        Collections.sort(freed);
        // Hiding frees every texture that was made, and no others.
        assertEquals(StandInGL.texturesMade(), freed);

        engine.onVisibilityChanged(true);
        awaitScene();
        List<Integer> made = StandInGL.texturesMade();
        // The second scene gets ten new ids, and its background uses one of them.
        assertEquals(20, made.size());
        assertTrue(made.subList(10, 20).contains(frame().get(0).texture));

        // Hidden and shown again before the render thread wakes: the old scene is still freed.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // A third scene of ten textures shows that the second show was not lost.
        waitFor("a third scene", () -> StandInGL.texturesMade().size() == 30);
        awaitScene();
        freed = StandInGL.texturesDeleted();
        Collections.sort(freed);
        // All textures of the first two scenes are freed, and none of the third.
        assertEquals(StandInGL.texturesMade().subList(0, 20), freed);
    }

    @Test
    public void aShowWhileTheThreadTearsDownAfterAHideIsNotLost() throws InterruptedException {
        start(480, 800);
        // The hide arrives between frames; since GL is still held, the thread then tears down and
        // stops in stopEGL.
        Thread gl = sendBetweenFrames(hold(StandInGL.class), () -> engine.onVisibilityChanged(false));
        awaitRenderThreadIn("stopEGL");

        Thread show = new Thread(() -> engine.onVisibilityChanged(true));
        show.start();
        // Blocked or already done: either way the show has been sent while the teardown is held.
        waitFor("the show to be sent", () -> show.getState() == Thread.State.BLOCKED || !show.isAlive());
        // After the teardown the thread must load the scene again for the show.
        release(gl);
        awaitScene();
    }

    @Test
    public void resizeLaysTheSceneOutForTheNewSizeAndAZeroSizeWaits() throws InterruptedException {
        start(480, 800);
        // 0.6 is 480/800: the portrait city is 2/0.6 ≈ 3.333 units wide from −1.667, overhanging
        // both edges equally.
        assertEquals(-1 / 0.6f, frame().get(CITY).x, EPS);
        assertEquals(2 / 0.6f, frame().get(CITY).w, EPS);

        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 1280, 800);
        // In landscape the city spans exactly −1 to 1.
        waitFor("the landscape layout", () -> frame().size() >= 15 && frame().get(CITY).w == 2f);
        assertEquals(-1f, frame().get(CITY).x, EPS);
        assertEquals(0.5f, logoAspect(1280, 800), EPS);
        // The resize made a second window surface.
        assertEquals(2, StandInEGL.EGL.surfacesMade());

        // A zero width drops the surface and leaves the thread idle until a usable size comes.
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 0, 800);
        awaitIdleWithoutSurface();

        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        awaitScene();
        assertEquals(2 / 0.6f, frame().get(CITY).w, EPS);
    }

    @Test
    public void surfaceDestroyedReturnsOnlyAfterTheThreadReleasedEgl() throws InterruptedException {
        start(480, 800);

        engine.onSurfaceDestroyed(holder);

        // Checked straight after the call, with no wait: the call must not return before the
        // thread released EGL.
        assertTrue(StandInEGL.EGL.released());
        renderThread.join(30_000);
        assertFalse(renderThread.isAlive());
        engine.onDestroy();
        service.destroy();
        engine = null;
    }

    @Test
    public void surfaceDestroyedWhileTheSceneLoadsStillReturns() throws InterruptedException {
        start(480, 800);
        engine.onVisibilityChanged(false);
        awaitIdleWithoutSurface();
        // Hidden, with GL held before the show, so the thread's first pass stops at its first GL
        // call, glClearColor of the clearing frame.
        Thread gl = hold(StandInGL.class);
        engine.onVisibilityChanged(true);
        awaitRenderThreadIn("glClearColor");
        gl = pastTheSwap(gl);
        // Past that swap, the thread stops in init while it loads the scene.
        awaitRenderThreadIn("init");

        Thread destroy = new Thread(() -> engine.onSurfaceDestroyed(holder));
        destroy.start();
        // BLOCKED or WAITING: the destroy waits for the thread that is loading.
        waitFor("the surface's end to be sent", () -> destroy.getState() == Thread.State.BLOCKED
                || destroy.getState() == Thread.State.WAITING);
        release(gl);
        // Once GL is released the destroy must return within 30 s.
        destroy.join(30_000);
        assertFalse(destroy.isAlive());
    }

    @Test
    public void choosesTheClosestConfigAndFallsBackRowByRow() throws InterruptedException {
        // Offered here: deeper colour, no depth, exact, and no alpha; the exact one must win.
        StandInEGL.EGL.offer(new int[] { 10, 10, 10, 10, 16, 0 }, new int[] { 8, 8, 8, 8, 0, 0 },
                new int[] { 8, 8, 8, 8, 16, 0 }, new int[] { 8, 8, 8, 0, 16, 0 });
        start(480, 800);
        assertArrayEquals(new int[] { 8, 8, 8, 8, 16, 0 }, StandInEGL.EGL.currentConfig());
        // Stopped before the next offer, because offer resets the driver under a live render
        // thread.
        stop();

        // With no 8-bit config, the 565 with depth is taken over the one without.
        StandInEGL.EGL.offer(new int[] { 5, 6, 5, 0, 0, 0 }, new int[] { 5, 6, 5, 0, 16, 0 });
        start(480, 800);
        assertArrayEquals(new int[] { 5, 6, 5, 0, 16, 0 }, StandInEGL.EGL.currentConfig());
    }
}
