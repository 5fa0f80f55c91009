/*
 * An item that holds a checked state of its own (apart from TextButton's pressed state).
 */
package jp.ne.valrevex.util.andr_applet;

public interface Checkable {
	void setCheckedState(boolean checked);

	boolean isChecked();
}
