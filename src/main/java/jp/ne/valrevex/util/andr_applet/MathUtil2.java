/*
 * UnitConverter (toInt) with the integer helpers the game code calls through this name: abs for
 * int and long, and round to the nearest int with halves going up.
 */
package jp.ne.valrevex.util.andr_applet;

public abstract class MathUtil2 extends UnitConverter {
	public static int abs(int value) {
		return MathUtil.abs(value);
	}

	public static long abs(long value) {
		return value < 0 ? -value : value;
	}

	public static int round(double value) {
		return (int) MathUtil.roundHalfUp(value);
	}
}
