/*
 * Runs a BitmapTransform over one BitmapImage or over an array of them, and wraps each resulting
 * bitmap in a new BitmapImage.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

public final class SpriteFilter  {
	public static BitmapImage filter(BitmapImage pBitmapFilter, BitmapTransform pBmpF) {
		Bitmap bitmap2 = pBmpF.apply(pBitmapFilter.getBitmap());
		BitmapImage bmp2 = new BitmapImage(bitmap2);
		// The original display size is copied, so the new image draws at the same size even if the
		// transform changes the pixel dimensions.
		bmp2.setSize(pBitmapFilter.getDisplayWidth(), pBitmapFilter.getDisplayHeight());

		return bmp2;
	}

	public static BitmapImage[] filterAll(BitmapImage[] pFrame, BitmapTransform pBmpF) {
		// The result has one image per input frame, matched index for index.
		BitmapImage[] bmp2 = new BitmapImage[pFrame.length];
		for (int i = 0; i < pFrame.length; i++) {
			Bitmap bitmap2 = pBmpF.apply(pFrame[i].getBitmap());
			bmp2[i] = new BitmapImage(bitmap2);
			bmp2[i].setSize(pFrame[i].getDisplayWidth(), pFrame[i].getDisplayHeight());
		}

		return bmp2;
	}
}
