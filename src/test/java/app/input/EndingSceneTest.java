package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Field;

import billing.ui.MenuLayer;
import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The series-2 ending: credit slides showing the pictures of the specials won, then back to the title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class EndingSceneTest {

    /** Moves the running ending's count on, as the game's own clock would. */
    private static void setElapsed(MenuLayer ending, int count) throws Exception {
        Field f = MenuLayer.class.getDeclaredField("elapsed");
        f.setAccessible(true);
        f.setInt(ending, count);
    }

    /** Whether the middle of the last frame, where a slide's picture goes, is lit. */
    private static boolean pictureShown(Play.Game game) {
        Bitmap frame = game.holder.copyFront();
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2 - 35);
        return Color.red(c) + Color.green(c) + Color.blue(c) > 60;
    }

    @Test
    public void slidesShowWonSpecialsAndToTitleReturnsToTheTitle() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE)
                .edit().putInt("series", 2).putBoolean("special12", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Play.Game game = new Play.Game(controller.get());
        game.waitFrames(5);
        // The ending button on the last clear of world 10 asks for phase 4.
        game.view.setNextPhase(4);
        assertTrue(game.state(), game.waitUntil(30, () -> game.state().endsWith("EndingScene state=0")));
        Field f = game.view.getEventManager().getClass().getDeclaredField("event");
        f.setAccessible(true);
        MenuLayer ending = (MenuLayer) f.get(game.view.getEventManager());
        // Slide 0 pictures special 12, won; slide 1 special 13, not won: an empty frame.
        ending.setState(1);
        game.waitFrames(2);
        setElapsed(ending, 369);
        assertTrue(game.waitFrames(50));
        assertTrue(pictureShown(game));
        setElapsed(ending, 440);
        assertTrue(game.waitFrames(50));
        assertFalse(pictureShown(game));
        game.tap(760, 20);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().contains("event=TitleScene")));
        assertEquals(0, game.view.getPhase());
        game.stop(controller);
    }
}
