/*
 * Wraps a RandomSource and reduces each next() value modulo a width to give bounded ints; a
 * non-positive width or an empty range returns 0 instead of dividing by zero.
 */
package jp.ne.valrevex.util.andr_applet;

import random.RandomSource;

public class RandomHelper {
	protected RandomSource random;
	public RandomHelper() {
		random = new RandomSource();
	}
	public RandomHelper(int seed) {
		random = new RandomSource(seed);
	}
	/**
	 * return random int value 0 <= num < width
	 */
	public int nextInt(int width){
		if (width <= 0) {
			return 0;
		}
		return random.next() % width;
	}
	public int nextIntRange(int min, int max) {
		if (max <= min) {
			return 0;
		}
		return min + random.next() % (max - min);
	}
	public int nextSigned(int width) {
		if (width <= 0) {
			return 0;
		}
		// Example: width 3 gives next() % 5 - 2, which is -2 to 2 when next() is non-negative.
		return random.next() % (width * 2 - 1) - width + 1;
	}
}
