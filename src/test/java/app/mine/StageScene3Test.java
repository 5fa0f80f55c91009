package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GameView;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.AnimatedIcon;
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

/** Series 2: world select, intro, battle, clear, boss special, the daily special uses and game over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class StageScene3Test {
    private static final int SKIP_X = 742, SKIP_Y = 458, NEXT_WORLD_X = 650, ARROW_Y = 235;
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<MainActivity> controller;
    private Play.Game game;
    private BattleView view;
    private StageScene3 scene;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (game != null) {
            game.stop(controller);
        } else if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts series 2 without running its game thread: for the controller's rules. */
    private void startIdle() {
        prefs().edit().putInt("series", 2).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        view = (BattleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        scene = (StageScene3) view.getController();
    }

    /** Starts series 2 and taps from the title through the opening to the world select. */
    private void toSelect() throws Exception {
        prefs().edit().putInt("series", 2).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        view = game.view;
        scene = (StageScene3) view.getController();
        game.waitFrames(5);
        game.tap(400, 250);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().endsWith("TitleScene state=2")));
        game.tap(400, 250);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 101));
        game.tap(400, 100);
        assertTrue(game.state(), game.waitUntil(30, () -> game.state().endsWith("OpeningEvent state=1")));
    }

    /** Taps the stage cell at index in the select grid (six to a row). */
    private void tapStage(int index) throws Exception {
        game.tap(208 + index % 6 * 64 + 32, 210 + index / 6 * 64 + 32);
    }

    /** From the select screen: the stage at index, its intro skipped, to the battle. */
    private void toBattle(int index) throws Exception {
        tapStage(index);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        game.tap(SKIP_X, SKIP_Y);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 2));
    }

    /** A live target on screen between x0 and x1 (screen pixels), waiting up to 5 s for one. */
    private GameSprite target(int x0, int x1) throws Exception {
        GameSprite[] found = new GameSprite[1];
        game.waitUntil(300, () -> {
            ObjectList<GameSprite> list = view.getEnemies();
            for (int i = 0; i < list.size(); i++) {
                GameSprite e;
                try {
                    e = list.get(i);
                } catch (IndexOutOfBoundsException ex) {
                    break;
                }
                int x = view.toScreenX(e.getScreenX());
                if (e.getHp() > 0 && x0 < x && x < x1) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(game.state(), found[0]);
        return found[0];
    }

    /** Taps the upper half of a sprite through the view. */
    private void tapOn(GameSprite s) throws Exception {
        game.tap(view.toScreenX(s.getScreenX()), view.toScreenY(s.getScreenY()) - 10);
    }

    private Object field(String name) throws Exception {
        Field f = StageScene3.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(scene);
    }

    @SuppressWarnings("unchecked")
    private List<DisableCover> specialButtons() throws Exception {
        ObjectList<DisableCover> list = (ObjectList<DisableCover>) field("specialButtons");
        List<DisableCover> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    @Test
    public void worldIsSelectedThenItsStageIsIntroducedFoughtAndRecorded() throws Exception {
        toSelect();
        // Fresh progress opens on the tutorial; its first stage starts and the world is stored.
        assertFalse(prefs().contains("selected_world2"));
        tapStage(0);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        assertEquals(0, view.getStage());
        assertEquals(0, prefs().getInt("selected_world2", -1));
        // The intro shows its title and lesson; a tap runs it on to its end, then the label blinks.
        assertTrue(game.waitUntil(80, () -> view.getCount() > 50));
        game.tap(400, 200);
        assertTrue(game.state(), game.waitUntil(240, () -> view.getPhase() == 2));
        // The battle's first frame drops the tutorial's unused targets (a tap meanwhile would race it).
        assertTrue(game.waitUntil(30, () -> view.getEnemies().size() == 1));
        BattleCharacter player = scene.getPlayer();
        // A tap on open ground sends the player there.
        int x = player.getScreenX();
        game.tap(700, 250);
        game.waitFrames(20);
        assertTrue(player.getScreenX() > x);
        // A tap on the target out of reach walks the player to it and knocks it down: stage clear.
        GameSprite box = target(0, 800);
        x = player.getScreenX();
        tapOn(box);
        assertTrue(game.waitUntil(180, () -> box.getHp() == 0));
        assertTrue(player.getScreenX() < x);
        assertTrue(game.state(), game.waitUntil(300, () -> view.getPhase() == 3));
        assertEquals("1", prefs().getString("stage_cleared2_0", ""));
    }

    @Test
    public void theSpecialLessonShowsEveryLessonLineAndTheDailyRule() throws Exception {
        prefs().edit().putString("stage_cleared2_0", "1,2,3,4,5").commit();
        toSelect();
        tapStage(5);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        assertTrue(game.waitUntil(200, () -> view.getCount() > 135));
        int lines = 1 + GameContext.getStrings().lookupString("tutorial2_6").split("\n").length
                + GameContext.getStrings().lookupString("special_technique_condition2").split("\n").length;
        int shown = 0;
        for (Object message : (Object[]) field("messages")) {
            shown += message == null ? 0 : 1;
        }
        assertEquals(lines, shown);
    }

    /** How many of the host's drawn layers are of the given class. */
    private int layers(Class<?> type) throws Exception {
        Field f = GameView.class.getDeclaredField("layers");
        f.setAccessible(true);
        int n = 0;
        for (Object layer : ((List<?>) f.get(view)).toArray()) {
            n += type.isInstance(layer) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aLanguageChangeReplacesTheBattleButtons() throws Exception {
        prefs().edit().putInt("series", 2).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        view = game.view;
        game.waitFrames(10);
        int arrows = layers(PointerIcon.class);
        int icons = layers(AnimatedIcon.class);
        view.setLanguage("es");
        game.waitFrames(10);
        assertEquals(arrows, layers(PointerIcon.class));
        assertEquals(icons, layers(AnimatedIcon.class));
    }

    @Test
    public void bossDefeatGrantsItsSpecial() throws Exception {
        prefs().edit().putInt("selected_world2", 1).putString("stage_cleared2_1", "1,2,3,4,5,6,7,8,9,10,11").commit();
        toSelect();
        toBattle(11);
        GameSprite boss = scene.getTarget();
        assertNotNull(boss);
        assertFalse(prefs().getBoolean("special12", false));
        for (int i = 0; i < 20 && boss.getHp() > 0; i++) {
            tapOn(boss);
            game.waitFrames(15);
        }
        assertTrue(game.state(), game.waitUntil(600, () -> view.getPhase() == 3));
        assertTrue(prefs().getBoolean("special12", false));
        assertTrue(prefs().getString("stage_cleared2_1", "").endsWith(",12"));
        List<DisableCover> buttons = specialButtons();
        assertEquals("112", buttons.get(buttons.size() - 1).getDescription());
    }

    @Test
    public void specialUsesAreTodaysRewardsPlusOneAndTheLastDisablesThem() throws Exception {
        prefs().edit().putInt("selected_world2", 1).putBoolean("special23", true).commit();
        toSelect();
        view.getReward(); // one reward use earned today
        toBattle(0);
        game.tap(350, 445); // special 123, a heavy blow on the tapped target
        tapOn(target(100, 350));
        game.waitFrames(5);
        assertEquals(123, field("selectedSpecial"));
        for (DisableCover b : specialButtons()) {
            assertTrue(b.isEnabled());
        }
        tapOn(target(100, 350));
        game.waitFrames(5);
        // The last use disables every special and goes back to the punch; the button no longer picks it.
        for (DisableCover b : specialButtons()) {
            assertFalse(b.isEnabled());
        }
        game.tap(350, 445);
        assertEquals(0, field("selectedSpecial"));
    }

    @Test
    public void defeatedPlayerEndsInGameOver() throws Exception {
        prefs().edit().putInt("selected_world2", 1).commit();
        toSelect();
        toBattle(0);
        // The player runs into the first target coming.
        game.tap(100, 250);
        assertTrue(game.state(), game.waitUntil(900, () -> view.getPhase() == 5));
        assertEquals(0, scene.getPlayer().getHp());
        game.waitFrames(3);
        int red = game.countPixels(200, 80, 600, 170, c -> Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
        assertTrue("gameover drawn: " + red, red > 100);
    }

    @Test
    public void worldSelectUnlocksStagesAndWorldsInOrder() throws Exception {
        prefs().edit().putInt("selected_world2", 1).putString("stage_cleared2_1", "1,2,3").commit();
        toSelect();
        // World 2 stays shut until 1-12 is cleared, and 1-5 until 1-4 is.
        game.tap(NEXT_WORLD_X, ARROW_Y);
        tapStage(4);
        game.waitFrames(5);
        assertEquals(101, view.getPhase());
        // Start picks the first stage of world 1 not yet cleared.
        game.tap(740, 458);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        assertEquals(103, view.getStage());
        // Once 1-12 is cleared, the arrow reaches world 2.
        prefs().edit().putString("stage_cleared2_1", "1,2,3,12").commit();
        view.setNextPhase(101);
        assertTrue(game.state(), game.waitUntil(60, () -> game.state().endsWith("OpeningEvent state=1")));
        game.tap(NEXT_WORLD_X, ARROW_Y);
        tapStage(0);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        assertEquals(200, view.getStage());
    }

    @Test
    public void infiniteBarrierOnlyWithTheGuardPurchase() throws Exception {
        // A stored guard purchase from before the option existed turns the option on once.
        prefs().edit().putInt("selected_world2", 1).putInt("gd2", 1).commit();
        toSelect();
        tapStage(0);
        assertTrue(game.state(), game.waitUntil(60, () -> view.getPhase() == 1));
        assertTrue(prefs().getBoolean("gd2_on", false));
        assertTrue(scene.getPlayer().hasInfiniteBarrier());
        // The option alone, without the purchase, gives none.
        prefs().edit().putInt("gd2", 0).commit();
        view.setNextPhase(1);
        assertTrue(game.waitUntil(60, () -> !scene.getPlayer().hasInfiniteBarrier()));
        assertTrue(view.getSettingBoolean("gd2_on", false));
    }

    @Test
    public void dailySpecialCountStartsAgainOnANewDay() throws Exception {
        startIdle();
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        view.getReward();
        view.getReward();
        assertEquals(2, scene.loadSpecialCount());
        // Fourteen hours east of UTC it is always another date than twelve hours west of it.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        assertEquals(0, scene.loadSpecialCount());
        assertNull(prefs().getString("sp2l", null));
        view.getReward();
        assertEquals(1, scene.loadSpecialCount());
    }

    @Test
    public void specialBonusFollowsTheChosenSpn2Key() throws Exception {
        startIdle();
        // The bought limit spa2 is not what counts; the chosen spn2 key is.
        prefs().edit().putInt("spa2", 2).commit();
        assertEquals(1, scene.getSpecialBonus());
        int[][] keyToUses = {{1, 1}, {6, 2}, {8, 3}, {2, 100000}, {5, 1}};
        for (int[] k : keyToUses) {
            prefs().edit().putInt("spn2", k[0]).commit();
            assertEquals("spn2=" + k[0], k[1], scene.getSpecialBonus());
        }
    }
}
