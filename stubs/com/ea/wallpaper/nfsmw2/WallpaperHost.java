/*
 * The start of the wallpaper on this machine: a stand-in that plays the Android wallpaper system's
 * part under Robolectric, on the stand-in EGL/GL device (StandInEGL, StandInGL). It creates the
 * service, takes its engine and drives it through the wallpaper's life, printing one line a step:
 * the frames swapped during it, the textures freed, and the last frame's quads (texture@x,y wxh).
 *
 *   mvn -q test -Dtest=WallpaperHost -Dwallpaper.size=720x1280 -Dwallpaper.seconds=3
 */
package com.ea.wallpaper.nfsmw2;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.List;

import javax.microedition.khronos.egl.StandInEGL;
import javax.microedition.khronos.opengles.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
    private int swaps;
    private int freed;

    @Test
    public void run() throws InterruptedException {
        String[] size = System.getProperty("wallpaper.size", "720x1280").split("x");
        int width = Integer.parseInt(size[0]), height = Integer.parseInt(size[1]);
        long millis = (long) (Double.parseDouble(System.getProperty("wallpaper.seconds", "3")) * 1000);
        StandInEGL.EGL.reset();

        ServiceController<NFSMW2> service = Robolectric.buildService(NFSMW2.class).create();
        WallpaperService.Engine engine = service.get().onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
        engine.onVisibilityChanged(true);
        step("start " + width + "x" + height, millis);

        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.8f, height / 2f, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width * 0.5f, height / 2f, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, width * 0.2f, height / 2f, 0));
        step("fling", millis);

        engine.onVisibilityChanged(false);
        step("hide", millis);
        engine.onVisibilityChanged(true);
        step("show", millis);

        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, height, width);
        step("rotate " + height + "x" + width, millis);

        engine.onSurfaceDestroyed(holder);
        step("surface destroyed, EGL released " + StandInEGL.EGL.released(), 0);
        engine.onDestroy();
        service.destroy();
        step("destroyed", 0);
    }

    private void step(String name, long millis) throws InterruptedException {
        Thread.sleep(millis);
        int frames = StandInEGL.EGL.swaps() - swaps;
        List<Integer> deleted = StandInGL.texturesDeleted();
        System.out.println(name + ": frames " + frames + ", textures freed " + deleted.subList(freed, deleted.size())
                + (frames > 0 ? ", quads " + StandInGL.lastFrame() : ""));
        swaps += frames;
        freed = deleted.size();
    }
}
