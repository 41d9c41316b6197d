package search.hash;

import search.Search;

public class MTDfHashEntry implements HashEntry {

	private long hash;
	
	//A BAD game tree heuristic but maybe useful here.
	public int heuristicValue;
	
	//What is killing us
	public int lastKiller=-1;
	
	public int lowerbound;
	public int upperbound;
	public int depth=-1;
	
	//Just the last chosen action
	public int chosen=-1;

	/**
	 * Fail-low (v<=alpha) gives only an upper bound, fail-high (v>=beta) only a lower bound, and a
	 * value strictly inside the window is exact.
	 */
	public int update(int v, int alpha, int beta) {
		if (v<=alpha) {upperbound=v;}
		if (v>alpha && v<beta) {lowerbound=v; upperbound=v;}
		if (v>=beta) {lowerbound=v;}
		return v;
	}
	
	public void resetIfSearchDepthChanged(int searchDepth)
	{
		if (this.depth!=searchDepth)
		{
			// A different search depth discards the old bounds by reopening them to the widest
			// window.
			lowerbound=Search.MIN_VAL;
			upperbound=Search.MAX_VAL;
			depth=searchDepth;
		}
	}

	@Override
	public long getHash() {
		return hash;
	}

	@Override
	public void setHash(long hash) {
		this.hash = hash;
	}

	private HashEntry next;
	@Override
	public HashEntry next()
	{
		return next;
	}
	
	@Override
	public HashEntry setNext(HashEntry toAdd)
	{
		next = toAdd;
		return next;
	}
	
	/**
	 * @param thash
	 * @return The HashEntry with this hash or null if it is not present.
	 */
	@Override
	public HashEntry peekMatching(long thash) {
		HashEntry test = this;
		while (test!=null)
		{
			if (test.getHash()==thash)
			{
				break;
			}
			test=test.next();
		}
		return test;
	}
	
	@Override
	public HashEntry addToHead(HashEntry toAdd)
	{
		toAdd.setNext(this);
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(long thash, int depthFromRoot) {
		
		// Depth-keyed lookups always throw for this type, so HashTable's depth variants cannot be
		// used with it.
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

	@Override
	public int depthFromRoot() {		
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

}
