/*
 * Keeps move-ordering data (history, butterfly and counter-move values) for one move hash, chained
 * with other entries in a singly linked bucket list. Lookups walk from this entry through next
 * until the hash matches, and the depth-aware calls throw.
 */
package search.hash;

/**
 * extended hash for alpha-beta searching. stores move-ordering history for a
 * move hash.
 */

public class ABMoveHashEntry implements HashEntry {
	private long hash;
	public int histValue;
	public int butterflyValue;
	public long counterMove;

	private HashEntry next;

	@Override
	public long getHash() {
		return hash;
	}

	@Override
	public void setHash(final long hash) {
		this.hash = hash;
	}

	@Override
	public HashEntry next() {
		return next;
	}

	@Override
	public HashEntry setNext(final HashEntry toAdd) {
		this.next = toAdd;
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(final long thash) {
		HashEntry test = this;
		// Only this entry and those after it are searched; null means nothing in that part of the
		// chain matched.
		while ((test != null) && (test.getHash() != thash)) {
			test = test.next();
		}
		return test;
	}

	@Override
	public HashEntry addToHead(final HashEntry toAdd) {
		// The new entry points at this one and becomes the head, so the caller must keep the
		// returned head or the new entry is unreachable.
		toAdd.setNext(this);
		return toAdd; // new head
	}

	@Override
	public HashEntry peekMatching(final long thash, final int depthFromRoot) {
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

	@Override
	public int depthFromRoot() {
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

}
