/*
 * Click handler that requests phase 1 at most once per wait period, 240 seconds for Japanese and
 * 300 otherwise. Inside the wait it only marks phase 1 as next.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.CalendarWrapper;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.GameContext;

public class TimedPhaseAction implements ClickListener {
  /**
   * Shared by all instances and zero at start, so the first click always requests.
   */
  private static long lastTime;

  @Override
  public void onClick() {
    long time = new CalendarWrapper().getTimeInMillis();
    BattleView game = (BattleView) GameContext.getGame();
    double second;
    if (GameContext.getFormValue("lang").equals("ja")) {
      second = 60.0 * 4;
    } else {
      second = 60.0 * 5;
    }
    // request again only when the wait has passed or the clock went back
    if (time < lastTime || second * 1000 < time - lastTime) {
      lastTime = time;
      game.requestPhaseChange(1);
      return;
    }
    game.setNextPhase(1);
  }
}
