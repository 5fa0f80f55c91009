/*
 * Drives GameTimer by hand with real sleeps: ticks while running add elapsed time, a tickPaused
 * interval adds none, stop freezes the value and reset sets it to zero.
 */
package jp.ne.valrevex.util.andr_applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The play clock the game loop ticks: running frames count, paused frames and stopped time don't. */
public class GameTimerTest {

    @Test
    public void countsRunningTimeOnlyAndKeepsItWhileStopped() throws Exception {
        GameTimer timer = new GameTimer();
        timer.start();
        Thread.sleep(50);
        timer.tick();
        long run = timer.getElapsed();
        assertTrue(run >= 50);
        Thread.sleep(300);
        timer.tickPaused();
        Thread.sleep(50);
        timer.tick();
        long resumed = timer.getElapsed() - run;
        // Had the 300 ms before tickPaused counted, resumed would be at least 350, so staying
        // below 250 shows it was left out.
        assertTrue("" + resumed, resumed >= 50 && resumed < 250);
        timer.stop();
        long stopped = timer.getElapsed();
        Thread.sleep(30);
        timer.tick();
        assertEquals(stopped, timer.getElapsed());
        timer.reset();
        assertEquals(0, timer.getElapsed());
    }
}
