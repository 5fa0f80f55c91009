/*
 * Raw image resource ids of the framework's own images: the pause button and the check box.
 */
package jp.ne.valrevex.util.andr_applet;

import com.monster.lzlzs.meta.R;

public final class ImageConstants {
	public static final int PAUSE_BUTTON = R.raw.pause_button;
	public static final int PAUSE_BUTTON_PRESSED = R.raw.pause_button_pressed;
	public static final int checkboxOn = R.raw.w_check_on;
	public static final int checkboxOff = R.raw.w_check_off;
	public static final int checkedImageId = R.raw.w_check_on;
	public static final int uncheckedImageId = R.raw.w_check_off;
}
