package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Series 1 (StageScene2): the jobs through MainActivity, the real BattleView, its game thread and
 * touches; the rules they rest on with the activity started but no surface, so no game thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class StageScene2Test {
    private ActivityController<MainActivity> controller;
    private Play.Game game;
    private BattleView view;

    @After
    public void stopGame() {
        if (game != null) {
            game.stop(controller);
        }
    }

    static BattleView viewOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (BattleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Starts MainActivity with no surface: no game thread runs, so the test alone drives the view. */
    static BattleView startWithoutThread(Class<? extends MainActivity> activity) {
        BattleView v = viewOf(Robolectric.buildActivity(activity).setup().get());
        v.surfaceChanged(null, PixelFormat.RGBA_8888, 800, 500);
        return v;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    /** Starts the game and taps through the title and the story to the mode menu. */
    private void startAtModeMenu() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        view = viewOf(controller.get());
        assertTrue(game.waitFrames(30));
        tap(400, 250);
        assertTrue(game.waitFrames(30));
    }

    private void tap(float x, float y) throws InterruptedException {
        game.touch(MotionEvent.ACTION_DOWN, x, y);
        game.waitFrames(2);
        game.touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tapButton(String field) throws Exception {
        Field f = BattleView.class.getDeclaredField(field);
        f.setAccessible(true);
        TextButton b = (TextButton) f.get(view);
        assertTrue(field, b.isVisible());
        tap(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }

    private void awaitPhase(int phase, int maxFrames) throws InterruptedException {
        for (int i = 0; i < maxFrames && view.getPhase() != phase; i++) {
            game.waitFrames(1);
        }
        assertEquals(game.state(), phase, view.getPhase());
    }

    /** Mode menu → normal mode → intro skipped by a tap after 20 ticks → battle. */
    private void startNormalBattle() throws Exception {
        tap(339, 250);
        awaitPhase(1, 30);
        game.waitFrames(22);
        tap(400, 100);
        awaitPhase(2, 10);
    }

    /**
     * With the activity paused, so that the game loop stands still, each sprite takes a blow worth
     * its HP, as a punch (or a target's touch) deals it.
     */
    private void strike(GameSprite attacker, GameSprite... targets) {
        controller.pause();
        for (GameSprite s : targets) {
            s.takeDamage(s.getHp(), attacker);
        }
        controller.resume();
    }

    private GameSprite[] targets() {
        GameSprite[] all = new GameSprite[view.getEnemies().size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = view.getEnemies().get(i);
        }
        return all;
    }

    @Test
    public void normalStageClearedWithoutSpecialUnlocksTheNextSpecial() throws Exception {
        startAtModeMenu();
        startNormalBattle();
        assertEquals(285, view.getEnemies().size());
        strike(view.getMine(), targets());
        // The defeated targets fly off; the stage is clear once they are gone.
        awaitPhase(3, 400);
        assertTrue(prefs().getBoolean("special1", false));
        // A tap after 20 ticks moves on to the next stage's intro, with 285 new targets.
        game.waitFrames(22);
        tap(400, 100);
        awaitPhase(1, 10);
        assertEquals(1, view.getStage());
        assertEquals(285, view.getEnemies().size());
    }

    @Test
    public void defeatOffersRetryThenToTitle() throws Exception {
        startAtModeMenu();
        // As after clearing the first stage: retry is offered from the second one on.
        view.setStage(1);
        startNormalBattle();
        strike(view.getEnemies().get(0), view.getMine());
        awaitPhase(5, 300);
        // Retry starts the same stage over; to title goes back to the menu.
        tapButton("retryButton");
        awaitPhase(1, 10);
        assertEquals(1, view.getStage());
        game.waitFrames(22);
        tap(400, 100);
        awaitPhase(2, 10);
        strike(view.getEnemies().get(0), view.getMine());
        awaitPhase(5, 300);
        tapButton("toTitleButton");
        awaitPhase(0, 10);
        assertEquals(0, view.getStage());
        assertTrue(game.state(), game.state().endsWith("event=ModeSelectScene state=0"));
    }

    @Test
    public void anOldSaveIsLoadedAndStoredInTheCurrentLayout() {
        // Before data_version, special4 stood for today's 5, special7 for 11 and special11 for 4.
        prefs().edit().putBoolean("special4", true).putBoolean("special7", true).commit();
        startWithoutThread(MainActivity.class);
        assertEquals(1, prefs().getInt("data_version", 0));
        assertTrue(prefs().getBoolean("special5", false));
        assertTrue(prefs().getBoolean("special11", false));
        assertFalse(prefs().getBoolean("special4", true));
        assertFalse(prefs().getBoolean("special7", true));
    }

    @Test
    public void endlessModeOpensOnlyWhenEverySpecialIsUnlocked() throws Exception {
        // The "? ? ?" placeholder stands where the endless button goes.
        startAtModeMenu();
        tap(461, 250);
        game.waitFrames(10);
        assertEquals(0, view.getPhase());
        game.stop(controller);
        // Every special unlocked, saved as the game saves it.
        SharedPreferences.Editor e = prefs().edit().putInt("data_version", 1);
        for (int i = 1; i <= 11; i++) {
            e.putBoolean("special" + i, true);
        }
        e.commit();
        startAtModeMenu();
        tap(461, 250);
        awaitPhase(1, 30);
        assertEquals(1, ((StageScene2) view.getController()).getMode());
    }

    @Test
    public void specialNineSendsAUfoThatIsDrawnWhileItSweeps() throws Exception {
        prefs().edit().putInt("data_version", 1).putBoolean("special9", true).commit();
        startAtModeMenu();
        startNormalBattle();
        tap(370, 470); // SP9's button
        // The UFO comes down from above the screen and parks 70 below its top after 60 frames.
        game.waitFrames(70);
        int ufo = game.countPixels(0, 0, 800, 150, c -> Math.abs(Color.red(c) - 174) < 12
                && Math.abs(Color.green(c) - 47) < 12 && Math.abs(Color.blue(c) - 86) < 12);
        assertTrue("UFO drawn: " + ufo, ufo > 500);
    }

    private String resultButtons() throws Exception {
        String shown = "";
        for (String name : new String[] {"retryButton", "toTitleButton", "shareButton"}) {
            Field f = BattleView.class.getDeclaredField(name);
            f.setAccessible(true);
            shown += ((TextButton) f.get(view)).isVisible() ? name + " " : "";
        }
        return shown.trim();
    }

    @Test
    public void resultButtonsOfferRetryOnlyAfterTheFirstStageInNormalMode() throws Exception {
        view = startWithoutThread(MainActivity.class);
        StageScene2 scene = (StageScene2) view.getController();
        view.setPhase(2);
        view.setPhase(5);
        assertEquals("toTitleButton", resultButtons());
        view.setStage(1);
        view.setPhase(2);
        view.setPhase(5);
        assertEquals("retryButton toTitleButton shareButton", resultButtons());
        scene.setMode(1);
        view.setPhase(2);
        view.setPhase(5);
        assertEquals("toTitleButton shareButton", resultButtons());
        view.setPhase(4);
        assertEquals("toTitleButton shareButton", resultButtons());
    }

    @Test
    public void aSpecialIsUsedOncePerStageAndThenUnlocksNothing() {
        view = startWithoutThread(MainActivity.class);
        StageScene2 scene = (StageScene2) view.getController();
        BossEnemy player = (BossEnemy) view.getMine();
        view.setPhase(1);
        view.setPhase(2);
        // The first special's button, unlocked from the start.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 310, 350, 0);
        view.dispatchTouchEvent(e);
        assertTrue(player.isSpecialUsed(0));
        assertFalse(player.tryUseSpecial(1));
        view.setPhase(3);
        assertFalse(prefs().getBoolean("special1", false));
        // A new stage gives a new special in normal mode; in endless mode a used one stays used.
        view.setStage(1);
        view.setPhase(1);
        assertTrue(player.tryUseSpecial(0));
        scene.setMode(1);
        view.setStage(2);
        view.setPhase(1);
        assertFalse(player.tryUseSpecial(0));
        assertTrue(player.tryUseSpecial(1));
    }

    /** Defeats every target of the stage, the last one last, as punches do. */
    private void defeatAll(BossEnemy player) {
        for (int i = 0; i < view.getEnemies().size(); i++) {
            view.getEnemies().get(i).takeDamage(1, player);
        }
    }

    @Test
    public void everyEndless2850thKillHealsOrGivesBackAUsedSpecial() {
        view = startWithoutThread(MainActivity.class);
        StageScene2 scene = (StageScene2) view.getController();
        BossEnemy player = (BossEnemy) view.getMine();
        scene.setMode(1);
        player.setHp(3);
        // 9 stages of 285 kills: no bonus; the 10th stage's last kill makes 2850.
        for (int stage = 8; stage <= 9; stage++) {
            view.setStage(stage);
            view.setPhase(1);
            view.setPhase(2);
            defeatAll(player);
        }
        assertEquals(4, player.getHp());
        assertTrue(view.getOverlayAt(0) != null);
        // At full HP a used special comes back; with none used nothing happens.
        player.setHp(5);
        assertTrue(player.tryUseSpecial(3));
        scene.claimBonus();
        assertFalse(player.isSpecialUsed(3));
        view.setOverlayAt(null, 0);
        scene.claimBonus();
        assertTrue(view.getOverlayAt(0) == null);
        // Normal mode gives no bonus.
        scene.setMode(0);
        view.setPhase(1);
        view.setPhase(2);
        player.setHp(3);
        defeatAll(player);
        assertEquals(3, player.getHp());
    }
}
