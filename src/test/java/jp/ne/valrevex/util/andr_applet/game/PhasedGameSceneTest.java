/*
 * Tests rules the app keeps over its stored settings. Two tests start the app through startPhase
 * and then read the preferences file. Under its own package no p_ck stamp is written. Under
 * another package name the first start is stamped, and once that stamp is five days old the game
 * stops short of phase 0. The third test calls the view's settings methods directly to check which
 * keys clearing, export and import leave alone.
 */
package jp.ne.valrevex.util.andr_applet.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.mine.BattleView;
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

/** The rules PhasedGameScene keeps over the stored settings: the package check and export/import. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class PhasedGameSceneTest {

    /** The same app under another package name, as a repackaged copy would run. */
    public static class RepackagedApp extends Application {
        /**
         * The second test's Config sets this as the application, so the app sees this package name
         * instead of its own.
         */
        @Override
        public String getPackageName() {
            return "com.copy.battle";
        }
    }

    /**
     * Opens the preferences file the app keeps its settings in by name, so tests can read and edit
     * it between starts.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    /** Starts the app and runs its game thread for a moment; returns the phase it stays in. */
    private static int startPhase() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Play.Game game = new Play.Game(controller.get());
        game.waitFrames(10);
        int phase = game.view.getPhase();
        // Stopping the game here lets one test start the app again after changing the stored
        // values.
        game.stop(controller);
        return phase;
    }

    @Test
    public void ownPackageRecordsNoTimestamp() throws Exception {
        assertEquals(0, startPhase());
        assertFalse(prefs().contains("p_ck"));
    }

    @Test
    @Config(application = RepackagedApp.class)
    public void otherPackageIsTimedAndStopsDaysLater() throws Exception {
        long before = System.currentTimeMillis();
        assertEquals(0, startPhase());
        long stamp = prefs().getLong("p_ck", 0);
        // The stamp must be the time of this start, between the two clock readings.
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        // The first stamp stays; five days on, the game no longer reaches its title.
        prefs().edit().putLong("p_ck", stamp - 5L * 24 * 60 * 60 * 1000).commit();
        // With the stamp backdated five days, the next start reports phase -10000 instead of 0.
        assertEquals(-10000, startPhase());
        // The later start keeps the backdated value instead of writing a new stamp.
        assertEquals(stamp - 5L * 24 * 60 * 60 * 1000, prefs().getLong("p_ck", 0));
    }

    @Test
    public void clearExportAndImportLeaveThePurchaseKeysAloneAndImportKeepsTheAccount() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        BattleView view = (BattleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        view.setSettingInt("spa2", 2);
        view.setSettingInt("gd2", 1);
        view.setSettingBoolean("ath2ava", true);
        view.setSettingBoolean("special3", true);
        // flushSettings comes before each set of checks on prefs(), so they see what the view was
        // given.
        view.flushSettings();
        view.clearUnknownSettings();
        assertEquals(2, prefs().getInt("spa2", 1));
        assertEquals(1, prefs().getInt("gd2", 0));
        assertTrue(prefs().getBoolean("ath2ava", false));
        // clearUnknownSettings keeps spa2, gd2 and ath2ava but removes special3.
        assertFalse(prefs().contains("special3"));
        view.setSettingBoolean("special3", true);
        view.setSettingInt("character_color", 0xFF0100FF);
        view.setSettingString("user_id", "u1");
        view.setSettingLong("p_ck", 7L);
        view.flushSettings();
        String text = view.getAllSettingDataString();
        JSONObject export = new JSONObject(text);
        assertTrue(export.getBoolean("special3"));
        assertEquals(0xFF0100FF, export.getInt("character_color"));
        // The export holds the display settings just set but none of these keys: the purchase
        // keys, the run count, the account and p_ck.
        for (String key : new String[] { "spa2", "gd2", "ath2ava", "run_count", "user_id", "p_ck" }) {
            assertFalse(key, export.has(key));
        }
        // Importing the text brings its values back and leaves the account, p_ck and the purchase
        // keys as they are, even when the text names purchase keys.
        view.setSettingBoolean("special3", false);
        view.setSettingInt("character_color", 0);
        view.flushSettings();
        // The imported text adds spa2 = 8 and ath2 = true; both must be ignored, so spa2 stays 2
        // and ath2 is never written.
        view.loadSettingsJson(new JSONObject(text).put("spa2", 8).put("ath2", true).toString());
        assertTrue(prefs().getBoolean("special3", false));
        assertEquals(0xFF0100FF, prefs().getInt("character_color", 0));
        assertEquals("u1", prefs().getString("user_id", null));
        assertEquals(7L, prefs().getLong("p_ck", 0));
        assertEquals(2, prefs().getInt("spa2", 1));
        assertEquals(1, prefs().getInt("gd2", 0));
        assertFalse(prefs().contains("ath2"));
        // A text that is not JSON changes nothing.
        view.loadSettingsJson("not json");
        // special3 still holds the true value the earlier import brought back.
        assertTrue(prefs().getBoolean("special3", false));
        // No Play.Game was made here, so the controller is shut down directly, with no surface
        // callbacks.
        controller.pause().stop().destroy();
    }
}
