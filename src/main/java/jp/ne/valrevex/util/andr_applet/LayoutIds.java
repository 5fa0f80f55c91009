/*
 * Layout resource ids used by SpinnerWidget (Android's own spinner item layouts).
 */
package jp.ne.valrevex.util.andr_applet;

public final class LayoutIds {
	public static final int spinnerItem = android.R.layout.simple_spinner_item;
	public static final int spinnerDropDownItem = android.R.layout.simple_spinner_dropdown_item;
}
