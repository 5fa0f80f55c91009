package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.enemy.RocketPunch2;
import app.enemy.UfoBoss;
import app.stage.BossEnemy;
import app.stage.BossStage;

import java.lang.reflect.Field;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.GameContext;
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

/** The series-2 player's guard, barrier and damage rules, on a player outside the running stage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class BattleCharacterTest {
    private ActivityController<MainActivity> controller;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    /** Starts series 2 (its stage is the player's world) and gives a fresh player. */
    private BattleCharacter player() {
        prefs().edit().putInt("series", 2).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BattleCharacter p = new BattleCharacter();
        p.resetForBattle();
        return p;
    }

    private static void frames(BattleCharacter p, int n) {
        for (int i = 0; i < n; i++) {
            p.update(null);
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void guardSpendsBarriersUnlessInfiniteAndTheyRefill() {
        BattleCharacter p = player();
        CreatureActor t = new CreatureActor(p.getScreenX() - 40, p.getScreenY(), 0, 0);
        p.setCharging(true);
        // No attack while guarding.
        assertFalse(p.receiveHit(t, t.getScreenX(), t.getScreenY(), true, 0));
        assertEquals(0, p.getObjects().size());
        // Each blocked hit uses a barrier; hits within the same bounce count once.
        p.bounceOffBarrier(t);
        p.bounceOffBarrier(t);
        assertEquals(2, p.getBarrierCount());
        frames(p, 30);
        p.bounceOffBarrier(t);
        frames(p, 30);
        p.bounceOffBarrier(t);
        // None left: the guard ends and cannot start again.
        assertEquals(0, p.getBarrierCount());
        assertFalse(p.isCharging());
        p.setCharging(true);
        assertFalse(p.isCharging());
        // An infinite barrier guards with none left and spends none.
        p.setInfiniteBarrier(true);
        p.setCharging(true);
        frames(p, 30);
        p.bounceOffBarrier(t);
        assertTrue(p.isCharging());
        assertEquals(0, p.getBarrierCount());
        frames(p, 600);
        assertEquals(0, p.getBarrierCount());
        // Without it, one barrier comes back every 600 frames out of guard.
        p.setInfiniteBarrier(false);
        p.setCharging(false);
        frames(p, 599);
        assertEquals(0, p.getBarrierCount());
        frames(p, 1);
        assertEquals(1, p.getBarrierCount());
    }

    @Test
    public void hitsBounceOffDuringABounceOrWithTheBoughtAth2Option() {
        prefs().edit().putBoolean("ath2", true).commit();
        BattleCharacter p = player();
        CreatureActor t = new CreatureActor(p.getScreenX() - 40, p.getScreenY(), 0, 0);
        // The option without its purchase: a hit just after a bounce bounces, a later one defeats.
        assertFalse(p.isBouncing());
        p.bounceOffBarrier(t);
        p.takeDamage(1, t);
        assertEquals(1, p.getHp());
        frames(p, 30);
        p.takeDamage(1, t);
        assertEquals(0, p.getHp());
        // Bought and on: every hit bounces off and no barrier is spent.
        prefs().edit().putBoolean("ath2ava", true).commit();
        p.resetForBattle();
        assertTrue(p.isBouncing());
        p.setCharging(true);
        frames(p, 30);
        p.takeDamage(1, t);
        assertEquals(1, p.getHp());
        assertEquals(3, p.getBarrierCount());
    }

    @Test
    public void aDismissedFistSplitsAndFadesBeforeItGoes() {
        BattleCharacter p = player();
        RocketPunch2 fist = new RocketPunch2(p.getScreenX(), p.getScreenY(), 5, 0, 112, p);
        fist.dismiss();
        fist.update(null);
        assertFalse(fist.isExpired());
        for (int i = 0; i < 50; i++) {
            fist.update(null);
        }
        assertTrue(fist.isExpired());
    }

    @Test
    public void theBossBagGoesWithTheThrowAndTheUfoWaitsForTheBossEntrance() throws Exception {
        player();
        BattleCharacter mine = (BattleCharacter) ((BattleView) GameContext.getGame()).getMine();
        BossEnemy boss = new BossEnemy(0, 0, false);
        boss.setPattern(6);
        Field f = BossEnemy.class.getDeclaredField("dollar");
        f.setAccessible(true);
        GameSprite bag = (GameSprite) f.get(boss);
        for (int i = 0; i < 300 && f.get(boss) != null; i++) {
            boss.update(null);
        }
        assertTrue(bag.isExpired());
        // A UFO the player already carries does not cut into the entrance of the stage boss.
        mine.addChild(new UfoBoss(109, mine));
        BossStage stage = new BossStage(0, false);
        for (int i = 0; i < 200; i++) {
            stage.update(null);
        }
        assertTrue(stage.isBusy());
    }
}
