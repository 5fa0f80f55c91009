package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Series-1 stage layouts: 285 targets per stage, each stage its own, endless run starting over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class WaveSpawnerTest {

    @Test
    public void everyStageLaysOut285LiveTargetsEnteringFromOutsideEachInItsOwnLayout() {
        BattleView view = StageScene2Test.startWithoutThread(MainActivity.class);
        List<String> layouts = new ArrayList<>();
        // An endless run, whose stage 11 starts the layouts over.
        ((StageScene2) view.getController()).setMode(1);
        for (int stage = 0; stage <= 11; stage++) {
            view.setStage(stage);
            view.setPhase(1);
            assertEquals(285, view.getEnemies().size());
            StringBuilder layout = new StringBuilder();
            for (int i = 0; i < 285; i++) {
                GameSprite t = view.getEnemies().get(i);
                String at = "stage " + stage + " target " + i + " at " + t.getScreenX() + "," + t.getScreenY();
                assertTrue(at, t.getHp() > 0);
                // Left of the field and walking in, or above it and falling in.
                assertTrue(at, t.getScreenX() < 0 && t.getVx() > 0 || t.getScreenY() < 0);
                layout.append(t.getScreenX()).append(',').append(t.getScreenY()).append(',').append(t.getVx()).append(';');
            }
            layouts.add(layout.toString());
            // The stage is cleared with every target defeated; the next stage reuses them.
            for (int i = 0; i < 285; i++) {
                view.getEnemies().get(i).takeDamage(1, view.getMine());
            }
            view.setPhase(3);
        }
        assertEquals(11, new HashSet<>(layouts.subList(0, 11)).size());
        assertEquals(layouts.get(0), layouts.get(11));
    }
}
