/*
 * Stand-in for the device's EGL 1.0 driver (not a renderer): one display, the configs that the
 * stand-in device offers, and contexts and window surfaces that are made, made current, swapped
 * and destroyed. It lives in a javax package so that the app under Robolectric and the host or
 * test that reads it share one copy.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.StandInGL;

public class StandInEGL implements EGL10 {
    /** Attributes a config reports, in the order of its sizes: red, green, blue, alpha, depth, stencil. */
    private static final int[] ATTRIBUTES = {
            EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE };

    /** What a phone of the usual kind offers. */
    private static final int[][] USUAL_CONFIGS = {
            { 5, 6, 5, 0, 0, 0 }, { 5, 6, 5, 0, 16, 0 }, { 8, 8, 8, 0, 16, 0 }, { 8, 8, 8, 8, 24, 8 } };

    public static final StandInEGL EGL = new StandInEGL();

    private static class Config extends EGLConfig {
        final int[] sizes;

        Config(int[] sizes) {
            this.sizes = sizes;
        }
    }

    private static class Surface extends EGLSurface {
        final Config config;

        Surface(Config config) {
            this.config = config;
        }
    }

    private final EGLDisplay display = new EGLDisplay() { };
    private final List<Config> configs = new ArrayList<>();
    private final Map<EGLContext, Config> contexts = new HashMap<>();
    private final List<Surface> surfaces = new ArrayList<>();
    private boolean initialized;
    private EGLSurface currentSurface = EGL_NO_SURFACE;
    private long nextContext = 1;
    private int swaps;
    private int surfacesMade;

    private StandInEGL() {
        reset();
    }

    /** Forgets all state, and the device offers the usual configs again. */
    public synchronized void reset() {
        offer(USUAL_CONFIGS);
    }

    /** Forgets all state, and the device offers these configs, each {red, green, blue, alpha, depth, stencil}. */
    public synchronized void offer(int[]... offered) {
        configs.clear();
        for (int[] sizes : offered) {
            configs.add(new Config(sizes));
        }
        contexts.clear();
        surfaces.clear();
        initialized = false;
        currentSurface = EGL_NO_SURFACE;
        swaps = 0;
        surfacesMade = 0;
        StandInGL.reset();
    }

    public synchronized int swaps() {
        return swaps;
    }

    public synchronized int surfacesMade() {
        return surfacesMade;
    }

    /** The sizes of the config that the current surface was made with, or null when none is current. */
    public synchronized int[] currentConfig() {
        return currentSurface == EGL_NO_SURFACE ? null : ((Surface) currentSurface).config.sizes.clone();
    }

    /** True once the display is terminated and every context and surface made on it is destroyed. */
    public synchronized boolean released() {
        return !initialized && contexts.isEmpty() && surfaces.isEmpty();
    }

    @Override
    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
    }

    @Override
    public synchronized boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
        if (d != display) {
            return false;
        }
        initialized = true;
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 0;
        }
        return true;
    }

    @Override
    public synchronized boolean eglTerminate(EGLDisplay d) {
        if (d != display) {
            return false;
        }
        initialized = false;
        currentSurface = EGL_NO_SURFACE;
        return true;
    }

    /** Every size in the list is a minimum; matches come in the order the device offers them. */
    @Override
    public synchronized boolean eglChooseConfig(EGLDisplay d, int[] spec, EGLConfig[] out, int size, int[] count) {
        if (!initialized || d != display) {
            return false;
        }
        int found = 0;
        for (Config config : configs) {
            // A real driver sorts its matches by the EGL rules, for example putting deeper colour
            // buffers first when colour sizes are asked for; here matches keep the offered order
            // unsorted.
            if (matches(config, spec)) {
                if (out != null && found < size) {
                    out[found] = config;
                }
                found++;
            }
        }
        count[0] = out == null ? found : Math.min(found, size);
        return true;
    }

    private static boolean matches(Config config, int[] spec) {
        for (int i = 0; spec[i] != EGL_NONE; i += 2) {
            int index = indexOf(spec[i]);
            // Attributes other than these six sizes are ignored, where a real driver also checks
            // ones such as EGL_SURFACE_TYPE and EGL_RENDERABLE_TYPE.
            if (index >= 0 && config.sizes[index] < spec[i + 1]) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
        int index = indexOf(attribute);
        if (d != display || !configs.contains(config) || index < 0) {
            return false;
        }
        value[0] = ((Config) config).sizes[index];
        return true;
    }

    @Override
    public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attribs) {
        if (!initialized || d != display || !configs.contains(config)) {
            return EGL_NO_CONTEXT;
        }
        EGLContext context = new EGLContextImpl(nextContext++);
        contexts.put(context, (Config) config);
        return context;
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
        // This and eglDestroySurface still succeed after eglTerminate, where a real driver fails
        // with EGL_NOT_INITIALIZED.
        return d == display && contexts.remove(context) != null;
    }

    @Override
    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object window, int[] attribs) {
        if (!initialized || d != display || !configs.contains(config) || window == null) {
            return EGL_NO_SURFACE;
        }
        Surface surface = new Surface((Config) config);
        surfaces.add(surface);
        surfacesMade++;
        return surface;
    }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
        if (d != display || !surfaces.remove(surface)) {
            return false;
        }
        if (currentSurface == surface) {
            currentSurface = EGL_NO_SURFACE;
        }
        return true;
    }

    /** A surface is made current with a live context of the same config; no surface and no context releases. */
    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
        if (d != display) {
            return false;
        }
        if (draw == EGL_NO_SURFACE && read == EGL_NO_SURFACE && context == EGL_NO_CONTEXT) {
            currentSurface = EGL_NO_SURFACE;
            return true;
        }
        // A real driver accepts different draw and read surfaces and any compatible context
        // config; here it must be one surface and the very same config.
        if (draw != read || !surfaces.contains(draw) || contexts.get(context) != ((Surface) draw).config) {
            return false;
        }
        currentSurface = draw;
        return true;
    }

    /** Counts the frame and hands the quads drawn into it to StandInGL as the last frame. */
    @Override
    public synchronized boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
        if (d != display || surface != currentSurface || surface == EGL_NO_SURFACE) {
            return false;
        }
        swaps++;
        StandInGL.endFrame();
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) {
        // This and every call below throw, where a real driver returns a value or sets an error
        // code for eglGetError.
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attribs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap, int[] attribs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] count) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        throw new UnsupportedOperationException();
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readDraw) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int eglGetError() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String eglQueryString(EGLDisplay d, int name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglReleaseThread() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitGL() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        throw new UnsupportedOperationException();
    }
}
