/*
 * Holds a solved endgame result for one position hash (known value, depth, best-move hash, move
 * index and owner) and links into a hash bucket through next. Entries order best-first: higher
 * known value first, then by depth, with the depth direction depending on whether the value is 1.
 * description turns the value and depth into text.
 */
package search.hash;

/**
 * Hash entry holding the known result of an endgame position.
 */
public class EndGameEntry implements HashEntry, Comparable<EndGameEntry> {
	private long hash;
	public long best;
	public int knownValue;
	public int depth;
	public int moveIndex;
	public int owner;

	private HashEntry next;

	@Override
	public long getHash() {
		return this.hash;
	}

	@Override
	public void setHash(final long hash) {
		this.hash = hash;
	}

	@Override
	public int compareTo(final EndGameEntry that) {
		if (this.knownValue != that.knownValue) {
			// The negated compare puts higher knownValue first, e.g. 1 before 0 before -1.
			return -Integer.compare(this.knownValue, that.knownValue);
		}

		// For two entries valued 1, the smaller depth comes first; for any other shared value the
		// larger depth comes first, e.g. two -1 entries with depths 3 and 7 sort as 7 then 3.
		return this.knownValue == 1 ? Integer.compare(this.depth, that.depth) : -Integer.compare(this.depth, that.depth);
	}

	public String description() {
		switch (this.knownValue) {
		case -1:

			return "loss in " + this.depth;
		case 1:

			return "win in " + this.depth;
		case 0:

			return "draw in " + this.depth;
		case -2:
			return "game still in progress";
		case -3:
			return "game abandoned";
		// Any knownValue outside -3..1 gives an empty string.
		default:
			return "";
		}
	}

	@Override
	public HashEntry next() {
		return this.next;
	}

	@Override
	public HashEntry setNext(final HashEntry toAdd) {
		this.next = toAdd;
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(final long thash) {
		HashEntry test = this;
		while ((test != null) && (test.getHash() != thash)) {
			test = test.next();
		}
		return test;
	}

	@Override
	public HashEntry addToHead(final HashEntry toAdd) {
		toAdd.setNext(this);
		return toAdd; // new head
	}

	@Override
	public HashEntry peekMatching(final long thash, final int depthFromRoot) {
		// Depth-aware lookup and depthFromRoot throw for this entry type.
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

	@Override
	public int depthFromRoot() {
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

}
