/*
 * Receives the OK or Cancel choice of a ConfirmDialog.
 */
package jp.ne.valrevex.util.andr_applet;

public interface DialogListener {
	void onPositive();

	void onNegative();
}
