package search.ab;

import java.util.Arrays;
import java.util.List;

/**
 * holds the data for a PV or CV from the search.
 */
public class Line {
	/**
	 * Fixed at construction; selects how merge combines lines.
	 */
	final boolean isPV;
	List<int[]> pvHistory = null;
	public int[] moves;
	public long[] hashes;
	public long[] dhashes;

	/**
	 * cut,knockout or killer line with a single move
	 */
	public Line(final int move, final long hash, final long dhash) {
		this.moves = new int[] { move };
		this.hashes = new long[] { hash };
		this.dhashes = new long[] { dhash };
		this.isPV = false;
	}

	/**
	 * PV line with no moves but a later list to append moves to.
	 *
	 * @param pvHistory list receiving a copy of each merged PV
	 */
	public Line(final List<int[]> pvHistory) {
		// Hashes stay null until the first merge supplies them.
		this.moves = new int[0];
		this.isPV = true;
		this.pvHistory = pvHistory;
	}

	/**
	 * A PV line takes over the moves of the child line and stores a copy in the
	 * history. Any other line keeps its first move and appends all moves of the
	 * child line after it.
	 *
	 * @param childLine line to merge in
	 */
	public void merge(final Line childLine) {
		if (this.isPV) {
			// A PV line shares the child's arrays rather than copying them; only the moves are
			// cloned into the history.
			this.moves = childLine.moves;
			this.hashes = childLine.hashes;
			this.dhashes = childLine.dhashes;
			this.pvHistory.add(this.moves.clone());
		} else {
			// For example, moves [5] merged with a child holding [7, 9] become [5, 7, 9]; hashes
			// and dhashes grow the same way.
			this.moves = Arrays.copyOf(this.moves, childLine.moves.length + 1);
			System.arraycopy(childLine.moves, 0, this.moves, 1, childLine.moves.length);
			this.hashes = Arrays.copyOf(this.hashes, childLine.hashes.length + 1);
			System.arraycopy(childLine.hashes, 0, this.hashes, 1, childLine.hashes.length);
			this.dhashes = Arrays.copyOf(this.dhashes, childLine.dhashes.length + 1);
			System.arraycopy(childLine.dhashes, 0, this.dhashes, 1, childLine.dhashes.length);
		}
	}

	/**
	 * push data only upwards, and protect background lines from childline's changes
	 *
	 * @param childLine line whose data is copied
	 */
	public void copyFrom(final Line childLine) {
		// Cloning keeps later edits to the child line out of this one; isPV and pvHistory are left
		// as they are.
		this.moves = childLine.moves == null ? null : childLine.moves.clone();
		this.hashes = childLine.hashes == null ? null : childLine.hashes.clone();
		this.dhashes = childLine.dhashes == null ? null : childLine.dhashes.clone();
	}

	/**
	 * @param childLine line whose data is copied
	 * @param pvHistory history list for the new line
	 */
	public Line(final Line childLine, final List<int[]> pvHistory) {
		this.isPV = childLine.isPV;
		this.moves = childLine.moves == null ? null : childLine.moves.clone();
		this.hashes = childLine.hashes == null ? null : childLine.hashes.clone();
		this.dhashes = childLine.dhashes == null ? null : childLine.dhashes.clone();
		this.pvHistory = pvHistory;
	}
}
