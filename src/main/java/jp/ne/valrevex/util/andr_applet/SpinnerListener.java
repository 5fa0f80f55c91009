/*
 * Receives the item chosen in a SpinnerWidget: its text and position.
 */
package jp.ne.valrevex.util.andr_applet;

public interface SpinnerListener {
	void onItemSelected(String text, int position);
}
