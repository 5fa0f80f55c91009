/*
 * Drawable resource ids used by SpinnerWidget (Android's own drop-down background).
 */
package jp.ne.valrevex.util.andr_applet;

public final class ResourceIds {
	public static final int spinnerBackground = android.R.drawable.btn_dropdown;
}
