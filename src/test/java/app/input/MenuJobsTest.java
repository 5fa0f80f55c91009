/*
 * Robolectric tests that start MainActivity, drive it with taps through Play.Game and check the
 * reported state string, saved preferences, pixel counts and started activities. startToMenu fills
 * the controller and game fields and stop clears them, so tearDown only stops a game a test left
 * running and then restores the default Locale. ModeSelectScene's selection is set to 0 before
 * each test. reviewAt runs and stops a whole start per call, so one test can call it repeatedly.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;

import java.util.Locale;
import java.util.function.IntPredicate;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.game.RequestReviewDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The title menus of both series, the settings pages and the review prompt, driven by taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class MenuJobsTest {
    private ActivityController<MainActivity> controller;
    private Play.Game game;
    /**
     * Captured when the test instance is created, so tearDown can put the default Locale back
     * after each test.
     */
    private final Locale locale = Locale.getDefault();

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    /** Starts the app and taps through the intro to the title menu. */
    private void startToMenu(String menu) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        game.waitFrames(5);
        game.tap(400, 250);
        // For "ModeSelectScene" this waits up to 60 frames for a state ending "ModeSelectScene
        // state=2"; on failure the message shows the last state.
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().endsWith(menu + " state=2")));
    }

    private void stop() {
        game.stop(controller);
        // Cleared so tearDown does not stop the same game a second time.
        game = null;
    }

    @Before
    public void firstPage() {
        // A static setting, reset here so one test's choice cannot carry into the next.
        ModeSelectScene.setSelection(0);
    }

    @After
    public void tearDown() {
        if (game != null) {
            stop();
        }
        Locale.setDefault(locale);
    }

    @Test
    public void toSeriesSwitchesToTheSeries2TitleAndBack() throws Exception {
        startToMenu("ModeSelectScene");
        game.tap(463, 340);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().contains("series=2 paused=false event=TitleScene")));
        // The default 1 is the wrong answer, so a missing key fails as well as a wrong value; the
        // default 2 below works the same way.
        assertEquals(2, prefs().getInt("series", 1));
        game.tap(400, 250);
        assertTrue(game.state(), game.waitUntil(30, () -> game.state().endsWith("TitleScene state=2")));
        game.tap(400, 340);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().contains("series=1 paused=false event=ModeSelectScene")));
        assertEquals(1, prefs().getInt("series", 2));
    }

    @Test
    public void theSpecialOpeningShowsTheSeries2MenuBehindIt() throws Exception {
        // The 40th start plays the special opening over the menu as it stands, the shop in its row.
        prefs().edit().putInt("series", 2).putInt("run_count", 39).commit();
        // With run_count at 39, this start is the 40th.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        game.waitFrames(5);
        game.tap(400, 250);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().endsWith("TitleScene state=8")));
        game.waitFrames(60);
        // Counts as white only when each of red, green and blue is above 200.
        IntPredicate white = c -> Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
        assertTrue(game.countPixels(467, 425, 528, 455, white) > 20);
        assertEquals(0, game.countPixels(262, 342, 315, 372, white));
    }

    @Test
    public void settingsPagesSaveSoundMusicAndColour() throws Exception {
        startToMenu("ModeSelectScene");
        game.tap(375, 440);
        assertTrue(game.waitUntil(30, () -> game.state().endsWith("state=3")));
        game.tap(770, 250); // page 1: switches
        game.tap(400, 180);
        game.tap(400, 260);
        game.tap(770, 250); // page 2: colour editor
        game.tap(480, 380); // blue swatch
        game.tap(640, 120); // red +1
        game.tap(400, 440);
        assertTrue(game.waitUntil(30, () -> game.state().endsWith("state=2")));
        // Blue 0xFF0000FF with one step of red gives alpha FF, red 01, green 00, blue FF.
        assertEquals(0xFF0100FF, prefs().getInt("character_color", 0));
        assertFalse(game.view.getSoundPlayer().isEnabled());
        assertFalse(game.view.getBgmPlayer().isEnabled());
        // Both switches are read from preferences only after the game is stopped.
        stop();
        assertFalse(prefs().getBoolean("isSoundEnabled", true));
        assertFalse(prefs().getBoolean("isBgmEnabled", true));
    }

    @Test
    public void languageChangeRestartsInTheNewLanguage() throws Exception {
        startToMenu("ModeSelectScene");
        game.tap(375, 440);
        game.tap(270, 230); // Español
        game.tap(400, 440);
        // Up to 120 frames for "es" to be saved, then the menu must come back at state 0.
        assertTrue(game.state(), game.waitUntil(120, () -> "es".equals(prefs().getString("lang", null))));
        assertTrue(game.state(), game.waitUntil(30, () -> game.state().endsWith("ModeSelectScene state=0")));
        assertEquals("es", GameContext.getStrings().lookupString("lang"));
        assertEquals("Ajustes", GameContext.getStrings().lookupString("settings"));
    }

    /** Starts with run_count one below count (the start adds one) and says whether a prompt came. */
    private Intent reviewAt(int count) throws Exception {
        // For reviewAt(20), 19 is stored and the start makes it 20.
        prefs().edit().putInt("run_count", count - 1).commit();
        startToMenu("ModeSelectScene");
        game.idle();
        // Null when the start opened no other activity.
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        // Stopped before returning, so the next call builds a fresh activity.
        stop();
        return started;
    }

    @Test
    public void reviewIsAskedAt20And60Then100UntilAnswered() throws Exception {
        // 21 gives no prompt, while 20 and 60 each give one.
        assertNull(reviewAt(21));
        assertTrue(reviewAt(20) != null);
        assertTrue(reviewAt(60) != null);
        Intent review = reviewAt(100);
        assertEquals(RequestReviewDialogActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), review.getStringExtra("activityClass"));
        // Showing the prompt alone does not record an answer.
        assertFalse(prefs().getBoolean("request_review_done", false));
        // The prompt activity records the answer.
        ActivityController<RequestReviewDialogActivity> dialog =
                Robolectric.buildActivity(RequestReviewDialogActivity.class, review).setup();
        // Pressing the negative button is enough to count as answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("request_review_done", false));
        dialog.destroy();
        // Clears the queue of started activities, so the last call only sees what its own start
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Once answered, this later count gives no prompt.
        assertNull(reviewAt(140));
    }
}
