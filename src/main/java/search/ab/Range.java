package search.ab;

/**
 * An alpha-beta window, narrowed in place as moves are searched.
 */
public class Range {
	public int minValue;
	public int maxValue;

	public Range(final int minValue, final int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
