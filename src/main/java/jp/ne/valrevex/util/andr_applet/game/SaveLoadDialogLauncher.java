/*
 * Starts SaveLoadDialogActivity in the app's own package through an explicit intent, passing the
 * return activity name, the admin URL, the game id from GameContext and the save-or-load and
 * platform-limit flags. showDialog either launches it or calls the overridable onCancel hook.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Intent;

import jp.ne.valrevex.util.andr_applet.GameContext;

public class SaveLoadDialogLauncher {

  private String adminUserUrl;
  private boolean isSave;
  private boolean platformLimited;


  public SaveLoadDialogLauncher(boolean b, String url) {
    isSave = b;
    adminUserUrl = url;

  }

  public void onCancel() {}

  /**
   * All extras are read when the intent is built, so any call to setPlatformLimited must come
   * before this to have an effect.
   */
  public void launchSaveLoadDialog(Activity parent) {
    Intent i = new Intent("jp.ne.valrevex.SaveLoadDialog");
    i.setClassName(parent.getApplicationContext().getPackageName(),
        "jp.ne.valrevex.util.andr_applet.game.SaveLoadDialogActivity");
    i.putExtra("activityClass", 
  	  parent.getApplicationContext().getPackageName()+ ".MainActivity");
    i.putExtra("adminUserUrl", adminUserUrl);
    i.putExtra("gameId", GameContext.getGame().getAppId());
    i.putExtra("isSave", isSave);
    // This stays false unless setPlatformLimited(true) was called.
    i.putExtra("isPlatformLimited", platformLimited);
    parent.startActivity(i);
  }

  public void setPlatformLimited(boolean b) {
    platformLimited = b;
  }

  public void showDialog(boolean yes) {
    if (yes) {
      // The dialog is started from GameContext's current activity rather than from a
      // caller-supplied one.
      launchSaveLoadDialog(GameContext.getGame().getActivity());
    }
    else {
      onCancel();
    }
  }

}
