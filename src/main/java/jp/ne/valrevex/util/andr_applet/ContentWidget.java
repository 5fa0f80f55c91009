/*
 * A widget whose Android view wraps an inner content view; GameView clears the content view's
 * padding when it places the widget.
 */
package jp.ne.valrevex.util.andr_applet;

import android.view.View;

public abstract class ContentWidget extends Widget {
	public abstract View getContentView();
}
