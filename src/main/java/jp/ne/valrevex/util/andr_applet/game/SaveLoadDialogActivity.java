/*
 * The save/load dialog that SaveLoadDialogLauncher starts. Saving shows the game's settings as the
 * JSON text that PhasedGameScene.getAllSettingDataString exports, for the player to keep; loading
 * takes such a text and hands it to PhasedGameScene.loadSettingsJson on OK. When the adminUserUrl
 * extra is given, a third button opens that page through BrowserLauncher. The dialog then returns
 * to the activity named by the activityClass extra.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import jp.ne.valrevex.util.andr_applet.BrowserLauncher;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;

public class SaveLoadDialogActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final PhasedGameScene game = GameContext.getGame();
    final boolean isSave = getIntent().getBooleanExtra("isSave", false);
    final String adminUserUrl = getIntent().getStringExtra("adminUserUrl");
    ResourceStrings strings = GameContext.getStrings();
    final EditText text = new EditText(this);
    if (isSave) {
      text.setText(game.getAllSettingDataString());
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setTitle(strings.lookupString("app_name"))
        .setView(text)
        .setPositiveButton(strings.lookupString("ok"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (!isSave) {
              game.loadSettingsJson(text.getText().toString());
            }
            returnToGame();
          }
        })
        .setNegativeButton(strings.lookupString("cancel"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            returnToGame();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            returnToGame();
          }
        });
    if (adminUserUrl != null) {
      builder.setNeutralButton(strings.lookupString("information"), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          returnToGame();
          BrowserLauncher.openUrl(adminUserUrl);
        }
      });
    }
    builder.show();
  }

  private void returnToGame() {
    Intent i = new Intent();
    i.setClassName(this, getIntent().getStringExtra("activityClass"));
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(i);
    finish();
  }
}
