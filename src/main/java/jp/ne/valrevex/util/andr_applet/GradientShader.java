/*
 * Recolors a bitmap with a vertical gradient: each pixel keeps its alpha and takes the color that
 * lies at its row between the top color and the bottom color (both packed ARGB, alpha ignored).
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GradientShader implements BitmapTransform {
	private final int topColor, bottomColor;

	public GradientShader(int topColor, int bottomColor) {
		this.topColor = topColor;
		this.bottomColor = bottomColor;
	}

	@Override
	public Bitmap apply(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			// Example: with 11 rows, row 5 lies halfway and gets the mean of the two colors.
			double t = h > 1 ? y / (double) (h - 1) : 0.0;
			int r = (int) (Color.red(topColor) + (Color.red(bottomColor) - Color.red(topColor)) * t);
			int g = (int) (Color.green(topColor) + (Color.green(bottomColor) - Color.green(topColor)) * t);
			int b = (int) (Color.blue(topColor) + (Color.blue(bottomColor) - Color.blue(topColor)) * t);
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				pixels[i] = Color.argb(Color.alpha(pixels[i]), r, g, b);
			}
		}
		Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
		dst.setPixels(pixels, 0, w, 0, 0, w, h);
		return dst;
	}
}
