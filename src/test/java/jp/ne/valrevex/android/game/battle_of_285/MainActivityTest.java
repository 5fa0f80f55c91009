/*
 * Starts MainActivity under Robolectric and lets Play.Game give its view a bitmap surface, so the
 * game thread draws real pixels. It waits 30 game frames, checks for phase 0 with the
 * ModeSelectScene menu in state 0 and for light pixels in the last frame, then stops the game.
 */
package jp.ne.valrevex.android.game.battle_of_285;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app starts: the game thread runs and draws the title splash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class MainActivityTest {

    @Test
    public void startsOnTheTitleEvent() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Play.Game game = new Play.Game(controller.get());
        // False means no game frame came for 5 s, so a stalled loop fails here instead of hanging.
        assertTrue(game.waitFrames(30));
        assertEquals(0, game.view.getPhase());
        assertTrue(game.state(), game.state().endsWith("event=ModeSelectScene state=0"));
        // The title splash is drawn: some pixels of the last frame are light.
        int light = game.countPixels(0, 0, game.holder.getSurfaceFrame().width(), game.holder.getSurfaceFrame().height(),
                c -> Color.red(c) > 200);
        assertTrue(light > 100);
        game.stop(controller);
    }
}
