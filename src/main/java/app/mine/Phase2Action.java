/*
 * Click handler that asks the running BattleView to switch to phase 2.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.GameContext;

public class Phase2Action implements ClickListener {
  @Override
  public void onClick() {

    ((BattleView) GameContext.getGame()).requestPhaseChange(2);
  }
}
