/*
 * Starts RequestReviewDialogActivity in the app's own package through an explicit intent, and
 * passes the package's MainActivity class name as the activityClass extra. requestReview either
 * launches it from GameContext's activity or calls the overridable onSkipReview hook.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;

import jp.ne.valrevex.util.andr_applet.GameContext;

public class ReviewDialogLauncher {
  public void onSkipReview() {}

  public void launchReviewDialog(Activity parent) {
    Intent i = new Intent("jp.ne.valrevex.RequestReviewDialog");
    i.setClassName(parent.getApplicationContext().getPackageName(),
        "jp.ne.valrevex.util.andr_applet.game.RequestReviewDialogActivity");
    // The activity class name is always built from the package name with .MainActivity added.
    i.putExtra("activityClass", 
    	  parent.getApplicationContext().getPackageName()+ ".MainActivity");
    parent.startActivity(i);
  }

  public void requestReview(boolean requested) {
    if (requested) {
      launchReviewDialog(GameContext.getGame().getActivity());
    } else {
      onSkipReview();
    }
  }
}
