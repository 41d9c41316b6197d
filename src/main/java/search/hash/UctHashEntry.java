/*
 * Stores visit counts, score sums and a depth for one node in a hash table, chained through next
 * links. Lookups walk the chain from this entry and can match the hash alone or the hash together
 * with the depth.
 */
package search.hash;

public class UctHashEntry implements HashEntry {

	private long hash;
	
	public int visits;
	public int score;
	public int scoreSq;
	public int depth;
	public boolean isKnown;
	public int winners;
	private HashEntry next;
	
	 public float mean;
	 public float meanSq;

	@Override
	public long getHash() {
		return hash;
	}

	@Override
	public void setHash(long hash) {
		this.hash = hash;
	}

	@Override
	public HashEntry next() {
		return next;
	}

	@Override
	public HashEntry setNext(HashEntry toAdd) {
		next = toAdd;
		return next;
	}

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
	public HashEntry addToHead(HashEntry toAdd) {
		// The added entry becomes the head, and the caller must put it in the bucket.
		toAdd.setNext(this);
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(long thash, int depthFromRoot) {

		// Matching on both hash and depth keeps separate entries for one position reached at
		// different depths. The method returns null if no entry in the chain matches both.
		HashEntry test = this;
		while (test!=null)
		{
			if (test.getHash()==thash && test.depthFromRoot()==depthFromRoot)
			{
				break;
			}
			test=test.next();
		}
		return test;
	}

	@Override
	public int depthFromRoot() {
		return depth;
	}

}
