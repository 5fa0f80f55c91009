/*
 * Font face, style and size for text drawing. apply sets the typeface and text size on a Paint;
 * GraphicsPainter.applyPaintStyle and TextButton.setFont reach it through getPaintStyle.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Paint;
import android.graphics.Typeface;

public class FontStyle {
	public static final Typeface FACE_DEFAULT = Typeface.DEFAULT;
	public static final Typeface FACE_SYSTEM = Typeface.DEFAULT;
	public static final Typeface DEFAULT_FACE = Typeface.DEFAULT;
	public static final int NORMAL = Typeface.NORMAL;
	public static final int BOLD = Typeface.BOLD;
	public static final int STYLE_DEFAULT = Typeface.NORMAL;
	public static final int STYLE_BOLD = Typeface.BOLD;
	public static final int DEFAULT_STYLE = Typeface.NORMAL;
	public static final int DEFAULT_FAMILY = Typeface.NORMAL;

	private final Typeface typeface;
	private final int size;

	public FontStyle(int size) {
		this(DEFAULT_FACE, NORMAL, size);
	}

	public FontStyle(int style, int size) {
		this(DEFAULT_FACE, style, size);
	}

	public FontStyle(Typeface face, int style, int size) {
		this.typeface = Typeface.create(face, style);
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public FontStyle getPaintStyle() {
		return this;
	}

	public void apply(Paint paint) {
		paint.setTypeface(typeface);
		paint.setTextSize(size);
	}
}
