/*
 * Checks that TimedPhaseAction.onClick reaches the activity's ad point only once enough time has
 * passed since its recorded lastTime, and that the needed gap depends on the view's language.
 * CountingActivity counts each onActionRequested call, and lastRetryAgo writes the static lastTime
 * by reflection so elapsed time is set without waiting. The third click, right after one that
 * reached the ad point, shows that reaching it starts the wait over.
 */
package app.mine;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The retry button's ad point: reached at most every four minutes in Japanese, five otherwise. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class TimedPhaseActionTest {
    /** Counts the ad points the game reaches. */
    public static class CountingActivity extends MainActivity {
        /**
         * Starts at zero because each test builds a new activity.
         */
        int requests;

        @Override
        public void onActionRequested() {
            // Counts before delegating, so the parent's handling still runs.
            requests++;
            super.onActionRequested();
        }
    }

    private static void lastRetryAgo(double minutes) throws Exception {
        Field f = TimedPhaseAction.class.getDeclaredField("lastTime");
        f.setAccessible(true);
        // lastTime is static, so the target is null; 4.5 minutes puts it 270000 ms before now, and
        // a negative value puts it in the future.
        f.setLong(null, System.currentTimeMillis() - (long) (minutes * 60000));
    }

    @Test
    public void retryReachesTheAdPointAtMostEveryFourMinutesInJapaneseAndFiveOtherwise() throws Exception {
        CountingActivity activity = Robolectric.buildActivity(CountingActivity.class).setup().get();
        BattleView view = StageScene2Test.viewOf(activity);
        TimedPhaseAction retry = new TimedPhaseAction();
        view.setLanguage("en");
        // In English, 4.5 minutes is under the five-minute gap, so no request is made.
        lastRetryAgo(4.5);
        retry.onClick();
        assertEquals(0, activity.requests);
        lastRetryAgo(5.1);
        retry.onClick();
        assertEquals(1, activity.requests);
        // Clicked at once after the ad point was reached, so the count stays at 1.
        retry.onClick();
        assertEquals(1, activity.requests);
        view.setLanguage("ja");
        lastRetryAgo(4.5);
        retry.onClick();
        assertEquals(2, activity.requests);
        // A clock turned back does not hold the ad point off.
        lastRetryAgo(-60);
        retry.onClick();
        assertEquals(3, activity.requests);
    }
}
