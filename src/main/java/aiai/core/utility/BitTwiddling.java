/*
 * Static bit helpers in a class that cannot be instantiated.
 */
package aiai.core.utility;

public final class BitTwiddling
	{
	private BitTwiddling()
		{
		}

	public static int countBits(final int bits)
		{
		// Population count: 0b1011 gives 3.
		return Integer.bitCount(bits);
		}
	}
