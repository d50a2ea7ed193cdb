/*
 * Stand-in for the framework's EGLContext, ahead of android-all on the test class path: the
 * device's EGL driver is native, so getEGL() hands out the stand-in device's EGL (StandInEGL).
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return StandInEGL.EGL;
    }

    public abstract GL getGL();
}
