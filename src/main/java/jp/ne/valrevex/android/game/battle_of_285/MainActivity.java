/*
 * The app's activity: puts a BattleView in a RelativeLayout root (the layout GameView places its
 * widget views in), starts the game and forwards the lifecycle the way GameView expects: suspend
 * when paused, the view's onResume hook when resumed, stopGame when destroyed. There is no ad
 * service: an action requested at an ad point is carried out at once, as if the ad had closed and
 * the activity resumed, and a reward ad shows nothing and grants nothing.
 */
package jp.ne.valrevex.android.game.battle_of_285;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.mine.BattleView;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;

public class MainActivity extends Activity {
  private BattleView view;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // String lookups resolve names within this package.
    ResourceStrings.setPackageName(getPackageName());
    RelativeLayout layout = new RelativeLayout(this);
    view = new BattleView(this);
    layout.addView(view, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    view.setLayout(layout);
    setContentView(layout);
    view.initGame();
  }

  @Override
  protected void onPause() {
    super.onPause();
    view.suspend();
  }

  @Override
  protected void onResume() {
    super.onResume();
    view.onResume();
  }

  @Override
  protected void onDestroy() {
    view.stopGame();
    super.onDestroy();
  }

  /**
   * Called by BattleView.requestPhaseChange at an ad point. With no ad to show, the view resumes
   * at once, which applies the pending action.
   */
  public void onActionRequested() {
    view.onResume();
  }

  /**
   * Called from the title menu's bonus confirm. There is no ad service: no ad, no reward.
   */
  public void showRewardAd() {
  }
}
