/*
 * Declares one operation that maps an Android bitmap to another bitmap.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;

public abstract interface BitmapTransform  {
	public abstract Bitmap apply(Bitmap pBitmap);
}
