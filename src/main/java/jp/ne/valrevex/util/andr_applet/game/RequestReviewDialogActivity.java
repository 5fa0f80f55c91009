/*
 * The review prompt that ReviewDialogLauncher starts. It asks the player for a review; OK opens
 * the game's store page through BrowserLauncher. An answer either way records
 * "request_review_done" in the game's preferences, which ends the prompts; backing out without an
 * answer leaves it unset, so the prompt comes again at the next run count in the schedule. Then it
 * returns to the activity named by the activityClass extra.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.ne.valrevex.util.andr_applet.BrowserLauncher;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.PreferenceStore;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;

public class RequestReviewDialogActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ResourceStrings strings = GameContext.getStrings();
    new AlertDialog.Builder(this)
        .setTitle(strings.lookupString("app_name"))
        .setMessage(strings.lookupString("thank_you_for_your_playing"))
        .setPositiveButton(strings.lookupString("ok"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            answer(true);
          }
        })
        .setNegativeButton(strings.lookupString("cancel"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            answer(false);
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            returnToGame();
          }
        })
        .show();
  }

  private void answer(boolean review) {
    PhasedGameScene game = GameContext.getGame();
    PreferenceStore prefs = new PreferenceStore(this, game.getAppId());
    prefs.putBoolean("request_review_done", true);
    prefs.commit();
    returnToGame();
    if (review) {
      // Opened from the game's activity, so the store page comes above the game.
      BrowserLauncher.openUrl(game.getDownloadUrl());
    }
  }

  private void returnToGame() {
    Intent i = new Intent();
    i.setClassName(this, getIntent().getStringExtra("activityClass"));
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(i);
    finish();
  }
}
