package search.hash;

import search.Search;

/**
 * extended hash for alpha-beta searching. stores bounds and best moves for a
 * position hash.
 */

public class ABPosHashEntry implements HashEntry {
	/**
	 * MIN_VALUE is the miss sentinel, so a stored value equal to it cannot be told apart from a
	 * miss.
	 */
	public static final int CACHE_MISS = Integer.MIN_VALUE;
	private long hash;

	@Override
	public long getHash() {
		return this.hash;
	}

	@Override
	public void setHash(final long hash) {
		this.hash = hash;
	}

	public int choice = -1;
	public int heuristicValue;
	public int heuristicSelf;
	public int bestMove = -1;
	public int lastKiller = -1;
	public int lastDepth = -1;
	/**
	 * MAX_VAL is 2^30 - 1, so two bounds can be added or negated without int overflow.
	 */
	public int lb = Search.MIN_VAL;
	public int ub = Search.MAX_VAL;
	public int lastV = 0;
	public int valDepth = -1; // is depth,alpha &
	public int valAlpha = Search.MIN_VAL; // beta new enough
	public int valBeta = Search.MAX_VAL; // to be useful again
	private HashEntry next;

	/**
	 * bracket the prev value with a better, higher or lower one. Store best depth
	 * too and bounds.
	 *
	 * @param searchStopDepth depth the current search stops at
	 * @param treeDepth       depth of this position in the tree
	 * @param v               value found
	 * @param min             alpha of the search window
	 * @param max             beta of the search window
	 * @return the value v
	 */
	public int setHistory(final int searchStopDepth, final int treeDepth, final int v, final int min, final int max) {
		if (this.lastDepth != searchStopDepth) { // bounds from a different search depth are stale
			this.lastDepth = searchStopDepth;
			this.lb = Search.MIN_VAL;
			this.ub = Search.MAX_VAL;
		}

		// A value at or below alpha can only lower the upper bound, and one at or above beta only
		// raise the lower bound. For example, with window (-10, 10) and v = -12, ub becomes
		// min(ub, -12).
		if (v <= min) {
			this.ub = Math.min(this.ub, v);
		} else if (v >= max) {
			this.lb = Math.max(this.lb, v);
		} else {
			this.ub = v; // exact value, can relax bounds
			this.lb = v;
		}
		// Stamps the value with its depth and window so checkLastVisit reuses it only for the same
		// search call.
		this.valDepth = treeDepth;
		this.valAlpha = min;
		this.valBeta = max;
		this.lastV = v;
		return v;
	}

	/**
	 * Callers must compare the result with CACHE_MISS before using it.
	 */
	public int checkLastVisit(final int searchStopDepth, final int treeDepth, final int minV, final int maxV) {
		// the stored value is stamped with the alpha-beta search it came from
		// and is reused only when all these marker values match.
		if ((this.lastDepth == searchStopDepth) && (this.valDepth == treeDepth) && (this.valAlpha == minV) && (this.valBeta == maxV)) {
			return this.lastV;
		} else {
			return CACHE_MISS;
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
		HashEntry test = this;
		// Each entry in the chain is asked for its own depth; entry types without depth support
		// throw here.
		while ((test != null) && ((test.getHash() != thash) || (test.depthFromRoot() != depthFromRoot))) {
			test = test.next();
		}
		return test;
	}

	@Override
	public int depthFromRoot() {
		// This is the tree depth of the last stored value, -1 before any setHistory.
		return this.valDepth;
	}

}
