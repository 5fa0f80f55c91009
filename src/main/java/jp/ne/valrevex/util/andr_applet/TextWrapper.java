/*
 * Breaks a text into lines no wider than a given width when drawn in a given font. A line break
 * in the text always starts a new line; a line that grows too wide is broken after its last space,
 * or before the character that no longer fits when it has no space (as in Japanese text).
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Paint;

public class TextWrapper {
	public static ObjectList<String> wrap(String text, int width, FontStyle font) {
		Paint paint = new Paint();
		font.getPaintStyle().apply(paint);
		ObjectList<String> lines = new ObjectList<String>();
		for (String paragraph : text.split("\n", -1)) {
			String rest = paragraph;
			while (paint.measureText(rest) > width && rest.length() > 1) {
				int end = 1;
				while (end < rest.length() && paint.measureText(rest, 0, end + 1) <= width) {
					end++;
				}
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					lines.add(rest.substring(0, space));
					rest = rest.substring(space + 1);
				} else {
					lines.add(rest.substring(0, end));
					rest = rest.substring(end);
				}
			}
			lines.add(rest);
		}
		return lines;
	}
}
