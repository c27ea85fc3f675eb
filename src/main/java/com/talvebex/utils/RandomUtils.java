/*
 * Gives an int in [min, max) from one shared Random; create(3, 5) gives 3 or 4, and max <= min
 * throws.
 */
package com.talvebex.utils;

import java.util.Random;

public class RandomUtils
{
	private static final Random random = new Random();

	// min inclusive, max exclusive
	public static int create(int min, int max)
	{
		return min + random.nextInt(max - min);
	}
}
