/*
 * Holds search statistics for one position hash: its owner, a total score and a playout count. It
 * also keeps two maps of per-action statistics keyed by relative action hash, children and AMAMF,
 * which are filled on demand by the get-or-create methods. Entries chain in a hash bucket via
 * next, and depth-aware lookups compare against a depth of -1.
 */
package search.hash;

import java.util.HashMap;
import java.util.Map;

/**
 * hash entry holding node and per-action statistics, keyed by long action
 * hashes
 */
public class GraveEntry implements HashEntry {

	/**
	 * Accumulated sum and playout count for one action; toString prints them as sum/playouts, e.g.
	 * 3.0/4.
	 */
	public static class ANode {
		public double sum;
		public int playouts;

		@Override
		public String toString() {
			return this.sum + "/" + this.playouts;
		}
	}

	public int owner;
	public double sum;
	public int playouts;
	public final Map<Long, ANode> children = new HashMap<>();
	public final Map<Long, ANode> AMAMF = new HashMap<>();
	private long hash;

	private HashEntry next;

	@Override
	public String toString() {
		return "Node [owner=" + this.owner + ", sum=" + this.sum + ", playouts=" + this.playouts + ", children=" + this.children
				+ ", AMAMF=" + this.AMAMF + "]";
	}

	/**
	 * On first use a zeroed ANode is inserted, and the stored node itself is returned, so callers
	 * can add to it directly.
	 */
	public ANode getOrCreateAMAMF(final long relativeActionHash) {
		// The long is boxed for the map key; equal hash values reach the same entry.
		final Long key = relativeActionHash;
		ANode val = this.AMAMF.get(key);
		if (val == null) {
			val = new ANode();
			this.AMAMF.put(key, val);
		}
		return val;
	}

	/**
	 * Same get-or-insert as getOrCreateAMAMF, but on the children map.
	 */
	public ANode getOrCreateChild(final long relativeActionHash) {
		final Long key = relativeActionHash;
		ANode val = this.children.get(key);
		if (val == null) {
			val = new ANode();
			this.children.put(key, val);
		}
		return val;
	}

	@Override
	public long getHash() {
		return this.hash;
	}

	@Override
	public void setHash(final long hash) {
		this.hash = hash;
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
		HashEntry test = this;
		// A GraveEntry reports depthFromRoot as -1, so with any other depth GraveEntry links are
		// skipped even when their hash matches.
		while ((test != null) && ((test.getHash() != thash) || (test.depthFromRoot() != depthFromRoot))) {
			test = test.next();
		}
		return test;
	}

	@Override
	public int depthFromRoot() {
		return -1;
	}
}
