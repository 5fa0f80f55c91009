/*
 * Immutable color held as one packed ARGB int built with Android's Color helpers, with shared
 * instances for common colors. The four-argument constructor takes alpha last, while Color.argb
 * takes it first.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Color;

public class RgbColor {
    /**
     * Opaque presets; all of them have alpha 255.
     */
    public static RgbColor white = new RgbColor(255, 255, 255);
    public static RgbColor black = new RgbColor(0, 0, 0);
    public static RgbColor gray = new RgbColor(128, 128, 128);
    public static RgbColor lightGray = new RgbColor(192, 192, 192);
    public static RgbColor darkGray = new RgbColor(64, 64, 64);
    public static RgbColor red = new RgbColor(255, 0, 0);
    public static RgbColor yellow = new RgbColor(255, 255, 0);
    public static RgbColor green = new RgbColor(0, 255, 0);
    public static RgbColor blue = new RgbColor(0, 0, 255);
    public static RgbColor orange = new RgbColor(255, 200, 0);
    public static RgbColor pink = new RgbColor(255, 175, 175);
    public static RgbColor cyan = new RgbColor(0, 255, 255);
    /**
     * The same presets under the upper-case names the game code uses.
     */
    public static RgbColor WHITE = white;
    public static RgbColor BLACK = black;
    public static RgbColor GRAY = gray;
    public static RgbColor DARK_GRAY = darkGray;
    public static RgbColor RED = red;
    public static RgbColor YELLOW = yellow;
    public static RgbColor ORANGE = orange;
    
    private final int value;
    
    public RgbColor(int colorValue) {
    	this.value = colorValue;
    }
    
    public RgbColor(int r, int g, int b){
    	// Three-channel colors are always fully opaque.
    	this.value = Color.argb(255, r, g, b);
    }
    public RgbColor(int r, int g, int b, int a){
    	this.value = Color.argb(a, r, g, b);
    }
    
    /**
     * Scales each channel to 70% and keeps alpha; for example, (200, 100, 50) becomes (140, 70,
     * 35).
     */
    public RgbColor darken() {
    	int alpha = getAlpha();
    	int r = Math.max((int)(getRed() * 0.7), 0);
    	int g = Math.max((int)(getGreen() * 0.7), 0);
    	int b = Math.max((int)(getBlue() * 0.7), 0);
	    return new RgbColor(r, g, b, alpha);
    }

	/**
	 * @return the alpha
	 */
	public int getAlpha() {
		return Color.alpha(value);
	}

	/**
	 * @return the blue
	 */
	public int getBlue() {
		return Color.blue(value);
	}

	/**
	 * Returns the same packed value as getArgb.
	 */
	public int getColor() {
		return this.value;
	}
	/**
	 * @return the green
	 */
	public int getGreen() {
		return Color.green(value);
	}
	
	@Override
	public boolean equals(Object obj) {
	  if (this == obj) {
          return true;
      }
      if (!(obj instanceof RgbColor)) {
          return false;
      }
      RgbColor color = (RgbColor) obj;
	  // Comparing all four channels is the same as comparing the packed int, so colors differing
	  // only in alpha are unequal.
	  return (Color.red(value) == Color.red(color.value))
		  && (Color.green(value) == Color.green(color.value))
		  && (Color.blue(value) == Color.blue(color.value))
		  && (Color.alpha(value) == Color.alpha(color.value));
	}
	
	@Override
	public int hashCode() {
		return value;
	}

	public int getArgb() {
		return this.value;
	}

	/**
	 * @return the red
	 */
	public int getRed() {
		return Color.red(value);
	}

}
