/*
 * Receives the click of a TextButton (TextButton.notifyListener).
 */
package jp.ne.valrevex.util.andr_applet;

public interface ClickListener {
	void onClick();
}
