/*
 * Stand-in for the device's OpenGL ES 1.x driver (not a renderer): glGenTextures hands out fresh
 * ids, glDeleteTextures records what is freed, and each quad drawn is recorded with its bound
 * texture and the corners from the vertex pointer; all other calls do nothing. It lives in a javax
 * package so that the app under Robolectric and the host or test that reads it share one copy.
 */
package javax.microedition.khronos.opengles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StandInGL implements InvocationHandler {
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(
            StandInGL.class.getClassLoader(), new Class<?>[] { GL10.class }, new StandInGL());

    /** A quad as drawn: its texture, its top-left corner, width and height, and the u of its first vertex. */
    public static final class Quad {
        public final int texture;
        public final float x, y, w, h, u;

        Quad(int texture, float x, float y, float w, float h, float u) {
            this.texture = texture;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.u = u;
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "%d@%.3f,%.3f %.3fx%.3f", texture, x, y, w, h);
        }
    }

    private static int lastTexture;
    private static final List<Integer> made = new ArrayList<>();
    private static final List<Integer> deleted = new ArrayList<>();
    private static List<Quad> drawing = new ArrayList<>();
    private static volatile List<Quad> lastFrame = new ArrayList<>();
    private static int bound;
    private static int vertexSize;
    private static FloatBuffer vertices;
    private static FloatBuffer texcoords;

    public static synchronized void reset() {
        lastTexture = 0;
        made.clear();
        deleted.clear();
        drawing = new ArrayList<>();
        lastFrame = new ArrayList<>();
        bound = 0;
        vertices = texcoords = null;
    }

    public static synchronized List<Integer> texturesMade() {
        return new ArrayList<>(made);
    }

    public static synchronized List<Integer> texturesDeleted() {
        return new ArrayList<>(deleted);
    }

    /** The quads of the last frame swapped, in the order they were drawn. */
    public static synchronized List<Quad> lastFrame() {
        return lastFrame;
    }

    /** Called by the stand-in EGL when a frame is swapped, on the thread that drew it; takes no GL call's lock. */
    public static void endFrame() {
        lastFrame = drawing;
        drawing = new ArrayList<>();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        synchronized (StandInGL.class) {
            switch (method.getName()) {
                case "glGenTextures":
                    for (int i = 0; i < (int) args[0]; i++) {
                        ((int[]) args[1])[(int) args[2] + i] = ++lastTexture;
                        made.add(lastTexture);
                    }
                    break;
                case "glDeleteTextures":
                    for (int i = 0; i < (int) args[0]; i++) {
                        deleted.add(((int[]) args[1])[(int) args[2] + i]);
                    }
                    break;
                case "glBindTexture":
                    bound = (int) args[1];
                    break;
                case "glVertexPointer":
                    vertexSize = (int) args[0];
                    vertices = (FloatBuffer) args[3];
                    break;
                case "glTexCoordPointer":
                    texcoords = (FloatBuffer) args[3];
                    break;
                case "glDrawArrays":
                    // The mode is ignored: every draw is recorded as one quad, the bounding box of
                    // its vertices, instead of drawing the primitives.
                    draw((int) args[1], (int) args[2]);
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    private static void draw(int first, int count) {
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (int i = first; i < first + count; i++) {
            float x = vertices.get(i * vertexSize), y = vertices.get(i * vertexSize + 1);
            left = Math.min(left, x);
            right = Math.max(right, x);
            bottom = Math.min(bottom, y);
            top = Math.max(top, y);
        }
        // Only the first vertex's u is kept, and texture coordinates are read as two per vertex
        // whatever size glTexCoordPointer gave.
        drawing.add(new Quad(bound, left, top, right - left, top - bottom, texcoords.get(first * 2)));
    }
}
