/*
 * Opens a URL in an external app with an ACTION_VIEW intent. openUrl uses the activity stored by
 * setActivity, so setActivity must be called first. When no app can handle the intent, a message
 * dialog shows localized error text.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class BrowserLauncher {
	private static Activity activity;
	public static void openUrl(String url) {
		openUrlWith(url, activity);
	}
	public static void openUrlWith(String url, Activity activity) {
        Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(i);
		} catch(ActivityNotFoundException e) {
			String title = GameContext.getStrings().getString("title_error_no_browser");
			String text = GameContext.getStrings().getString("error_no_browser");
			MessageDialog dialog = new MessageDialog("alert_no_browser", title, text);
			dialog.show(true);
		}
	}
	public static void setActivity(Activity activity) {
		BrowserLauncher.activity = activity;
	}
}
