/*
 * Static numeric helpers: a shuffled index array and an int-to-float division.
 */
package aiai.core.utility;

import java.util.Random;

public final class FastMaths
	{
	private FastMaths()
		{
		}

	/**
	 * 0..n-1 in a random order (Fisher-Yates).
	 */
	public static int[] randomPermutation(final Random rand, final int n)
		{
		final int[] result = new int[n];
		for (int i = 0; i < n; i++)
			{
			// Inside-out shuffle: i lands at a random slot j≤i, whose old value moves to i.
			final int j = rand.nextInt(i + 1);
			result[i] = result[j];
			result[j] = i;
			}
		return result;
		}

	public static float divideByInt(final int value, final int divisor)
		{
		// Casting first avoids integer division: 7 and 2 give 3.5.
		return value / (float) divisor;
		}
	}
