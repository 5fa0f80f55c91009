/*
 * Static math helpers: thin wrappers over java.lang.Math, hand-written abs, point distance and
 * angle, and half-up rounding. All angles are in radians.
 */
package jp.ne.valrevex.util.andr_applet;

public class MathUtil
{
	public static double abs(double d1)
	{
		double d2;
		if (0.0D <= d1) d2 = d1; else
			d2 = -d1;
		return d2;
	}

	public static int abs(int i)
	{
		int i2;
		// For Integer.MIN_VALUE the negation overflows, so that value comes back unchanged and
		// still negative.
		if (i < 0) i2 = -i; else
			i2 = i;
		return i2;
	}

	public static double atan2(double pY, double pX)
	{
		return Math.atan2(pY, pX);
	}

	public static double cos(double pAngle) {
		return Math.cos(pAngle);
	}

	public static double distance(double pX1, double pY1, double pX2, double pY2)
	{
		// Example: from (0,0) to (3,4) the squared distance is 25, which gives 5.
		double a = distanceSquared(pX1, pY1, pX2, pY2);
		double b = sqrt(a);
		return b;
	}

	public static double distanceSquared(double pX1, double pY1, double pX2, double pY2)
	{
		double dx = pX1 - pX2;
		double dy = pY1 - pY2;

		return dx * dx + dy * dy;
	}

	public static double getAngle(double pX1, double pY1, double pX2, double pY2)
	{
		double dy = pY2 - pY1;
		double dx = pX2 - pX1;

		// Gives the direction from point 1 to point 2, in the range -pi to pi.
		return Math.atan2(dy, dx);
	}

	// Rounds to the nearest integer, halves going up.
	public static double roundHalfUp(double d1)
	{
		// Doubling and then flooring puts the half in the low bit: 2.5 gives 5, so the result is
		// 2 + 1 = 3, while 2.4 gives 4, so the result is 2 + 0 = 2, and -2.6 gives -6, so -3.
		long lTemp = (long) Math.floor(d1 * 2.0D);
		return (lTemp >> 1) + (lTemp & 1L);
	}

	public static double sin(double pAngle)
	{
		return Math.sin(pAngle);
	}

	public static double sqrt(double pA)
	{
		return Math.sqrt(pA);
	}
	private static RandomHelper randomHelper = new RandomHelper();
}
