/*
 * Stand-in for the framework's EGLContextImpl, ahead of android-all on the test class path: it
 * makes no native GLImpl (EGL10.EGL_NO_CONTEXT is one of these), and getGL() hands out the
 * stand-in device's GL (StandInGL).
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.StandInGL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Every context shares this one GL, where the framework returns a GLImpl per context.
        return StandInGL.GL;
    }
}
