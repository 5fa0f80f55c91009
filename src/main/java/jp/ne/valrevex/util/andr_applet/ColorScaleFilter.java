/*
 * Scales each pixel's red, green and blue by separate factors and keeps alpha unchanged. apply
 * reads all pixels into an array, clamps every scaled channel to 255 and writes the result into a
 * mutable ARGB_8888 copy, leaving the source bitmap as it was. The default factor of 0.7 darkens
 * the image, and factors above 1 brighten it.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorScaleFilter implements BitmapTransform {

	private final double redScale, greenScale, blueScale;

    public ColorScaleFilter() {
        this(0.7);
    }
    
    public ColorScaleFilter(double s) {
    	this(s, s, s);
    }
    
    public ColorScaleFilter(double r, double g, double b) {
        // Negative factors become 0, so a scaled channel can never fall below 0 and only the upper
        // bound needs clamping.
        if (g < 0.0) {
        	g = 0.0;
        }
        if (b < 0.0) {
        	b = 0.0;
        }
        if (r < 0.0) {
        	r = 0.0;
        }
    	this.redScale = r;
    	this.greenScale = g;
    	this.blueScale = b;
    }

	@Override
	public Bitmap apply(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int size = w * h;
        int[] pixels = new int[size];
        src.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = pixels.length - 1; 0 <= i; i--) {
            int a = Color.alpha(pixels[i]);
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);
            
            // Example: red 200 with factor 1.5 becomes 300 and is clamped to 255; with 0.7 it
            // becomes 140.
            r = (int)(r * redScale);
            g = (int)(g * greenScale);
            b = (int)(b * blueScale);
            if (0xff < r) {
            	r = 0xff;
            }
            if (0xff < g) {
            	g = 0xff;
            }
            if (0xff < b) {
            	b = 0xff;
            }
            
            pixels[i] = Color.argb(a, r, g, b);
        }
        // The copy is made after the pixels are computed, so the scaled pixels go into a fresh
        // bitmap instead of src.
        Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
        dst.setPixels(pixels, 0, w, 0, 0, w, h);
        return dst;
	}

}
