/*
 * Checks InterpolateTask, which runs from a start to a stop value over a duration: it eases
 * partway, holds the exact stop value once past the end, and a zero duration ends on the first
 * update.
 */
package com.ea.wallpaper.nfsmw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterpolateTaskTest {

    @Test
    public void easesInAndOutAndEndsExactlyOnTheStopValue() {
        InterpolateTask task = new InterpolateTask(2f, 10f, 2f);
        task.update(0.5f);
        // A quarter of the 2 s is gone, and 0.15625 = 3·0.25² − 2·0.25³, the smoothstep value, so
        // the value is 2 + 0.15625·8 = 3.25.
        assertEquals(2f + 0.15625f * 8f, task.getValue(), 1e-5f);
        assertFalse(task.needStop());

        task.update(1.6f);
        assertTrue(task.needStop());
        assertEquals(10f, task.getValue(), 0f);
        task.update(1f);
        assertEquals(10f, task.getValue(), 0f);
    }

    @Test
    public void aTaskOfNoTimeEndsOnItsFirstUpdate() {
        InterpolateTask task = new InterpolateTask(1f, -1f, 0f);
        task.update(0.01f);
        assertTrue(task.needStop());
        assertEquals(-1f, task.getValue(), 0f);
    }
}
