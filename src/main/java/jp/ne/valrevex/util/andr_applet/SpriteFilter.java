/*
 * Runs a BitmapTransform over one BitmapImage or over an array of them, and wraps each resulting
 * bitmap in a new BitmapImage.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

public final class SpriteFilter  {
	public static BitmapImage filter(BitmapImage pImage, BitmapTransform pTransform) {
		Bitmap bitmap = pTransform.apply(pImage.getBitmap());
		BitmapImage result = new BitmapImage(bitmap);
		// The original display size is copied, so the new image draws at the same size even if the
		// transform changes the pixel dimensions.
		result.setSize(pImage.getDisplayWidth(), pImage.getDisplayHeight());

		return result;
	}

	public static BitmapImage[] filterAll(BitmapImage[] pFrames, BitmapTransform pTransform) {
		// The result has one image per input frame, matched index for index.
		BitmapImage[] result = new BitmapImage[pFrames.length];
		for (int i = 0; i < pFrames.length; i++) {
			Bitmap bitmap = pTransform.apply(pFrames[i].getBitmap());
			result[i] = new BitmapImage(bitmap);
			result[i].setSize(pFrames[i].getDisplayWidth(), pFrames[i].getDisplayHeight());
		}

		return result;
	}
}
