/*
 * Checks which car of Cars attacks and when, with no GL device involved. doAttack sends the car
 * with the smaller x, and the rear one when both are level. A fresh scene starts with an attack,
 * then idles five to seven seconds before the car behind attacks. run steps update by fixed 10 ms
 * so that the idle time can be measured.
 */
package com.ea.wallpaper.nfsmw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class CarsTest {

    /** Updates the cars in 10 ms steps until the condition holds; returns the seconds that took. */
    private static float run(Cars cars, BooleanSupplier until) {
        float seconds = 0;
        while (!until.getAsBoolean()) {
            cars.update(0.01f);
            seconds += 0.01f;
            // Fails instead of looping forever if the condition never comes; a minute is far past
            // the seven-second idle.
            assertTrue("still running after a minute", seconds < 60);
        }
        return seconds;
    }

    @Test
    public void theCarBehindAttacksAndTheRearOneOnATie() {
        Cars cars = new Cars();
        cars.init(480, 800, 0.5f, 0.5f);

        cars.frontX = cars.reerX = -1f;
        cars.doAttack();
        assertEquals(Cars.REER_ATTACK, cars.state);

        cars.frontX = -2f;
        cars.doAttack();
        assertEquals(Cars.FRONT_ATTACK, cars.state);
        // The front car attacks from 1 behind and must end ahead, so frontX ends greater than
        // reerX.
        run(cars, () -> !cars.IsAttack());
        assertTrue(cars.frontX > cars.reerX);
    }

    @Test
    public void afterAnAttackTheCarsIdleFiveToSevenSecondsThenTheCarBehindAttacks() {
        Cars cars = new Cars();
        cars.init(1280, 800, 0.5f, 0.5f);
        run(cars, () -> !cars.IsAttack());
        assertEquals(Cars.IDLE, cars.state);
        boolean frontAhead = cars.frontX >= cars.reerX;

        float idle = run(cars, cars::IsAttack);
        assertTrue("idled " + idle + " s", idle > 4.99f && idle < 7.03f);
        assertEquals(frontAhead ? Cars.REER_ATTACK : Cars.FRONT_ATTACK, cars.state);
    }
}
