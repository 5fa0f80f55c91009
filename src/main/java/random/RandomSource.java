/*
 * Source of random numbers for RandomHelper: next returns a non-negative int.
 */
package random;

import java.util.Random;

public class RandomSource {
	private final Random random;

	public RandomSource() {
		random = new Random();
	}

	public RandomSource(int seed) {
		random = new Random(seed);
	}

	public int next() {
		return random.nextInt(Integer.MAX_VALUE);
	}
}
