/*
 * Wraps an Android RadialGradient that is built once, in the constructor, from a centre, a radius,
 * color stops and an integer tile code.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialGradientShader implements ShaderProvider {
	public RadialGradientShader(float pCx, float pCy, float pRadius, float[] pPositions, RgbColor[] pColors) {
		this(pCx, pCy, pRadius, pPositions, pColors, defaultTileMode);
	}

	public RadialGradientShader(float pCx, float pCy, float pRadius, float[] pPositions, RgbColor[] pColors, int pTile) {
		// Colors are converted to packed ints in order, and pPositions lines up with them index
		// for index.
		int[] colorArgs = new int[pColors.length];
		for (int i = 0; i < colorArgs.length; i++) {
			colorArgs[i] = pColors[i].getColor();
		}
		this.shader = new RadialGradient(pCx, pCy, pRadius, colorArgs, pPositions, toTileMode(pTile));
	}

	/**
	 * 1 maps to MIRROR, 2 to REPEAT, and any other value, including the default 0, to CLAMP.
	 */
	private Shader.TileMode toTileMode(int pTile) {
		if (pTile == tileMirror) {
			return Shader.TileMode.MIRROR;
		}
		if (pTile == tileRepeat) {
			return Shader.TileMode.REPEAT;
		}    return Shader.TileMode.CLAMP;
	}

	public Shader getShader() {
		return this.shader;
	}

	public static int tileMirror = 1;
	public static int tileRepeat = 2;
	public static int defaultTileMode = 0;
	private Shader shader;
}
