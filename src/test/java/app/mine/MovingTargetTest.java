package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Series-1 hits: the punch against targets in its reach, and a target touching the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class MovingTargetTest {

    @Test
    public void aPunchDefeatsTargetsInReachAndATargetHurtsThePlayerOncePerHitAnimation() {
        BattleView view = StageScene2Test.startWithoutThread(MainActivity.class);
        view.setPhase(1);
        view.setPhase(2);
        BossEnemy player = (BossEnemy) view.getMine();
        player.queuePunch();
        player.update(view.getMap().getObstacles());
        GameSprite fist = player.currentShot;
        GameSprite near = view.getEnemies().get(0);
        GameSprite edge = view.getEnemies().get(1);
        GameSprite body = view.getEnemies().get(2);
        int reach = (edge.getHitWidth() + fist.getHitWidth()) / 2;
        edge.setPos(fist.getScreenX() - reach, fist.getScreenY());
        assertFalse(edge.canHit(fist));
        edge.setPos(fist.getScreenX() - reach + 1, fist.getScreenY());
        assertTrue(edge.canHit(fist));
        near.setPos(fist.getScreenX(), fist.getScreenY());
        near.processHit(fist);
        assertEquals(0, near.getHp());
        // Launched away from the player, who stands to its right; the fist takes nothing.
        assertTrue(near.getVx() < 0);
        assertEquals(10000, fist.getHp());
        assertFalse(near.canHit(fist));
        // A target touching the player takes one HP, not again during the hit animation; the
        // player's body deals none, and a defeated player is not hit.
        body.setPos(player.getScreenX(), player.getScreenY());
        assertTrue(body.canHit(player));
        body.processHit(player);
        body.processHit(player);
        assertEquals(4, player.getHp());
        assertEquals(1, body.getHp());
        player.takeDamage(4, body);
        assertFalse(body.canHit(player));
    }
}
