package search.hash;

/**
 * hash entries are abstracted away from simple position hash values into
 * fake-linked lists. <p> This way any searcher can add different data entries
 * to a common ABhashtable. <p> The one thing that all must have in common is a
 * 64-bit hash, next pointer for linked list, and matching interface methods as
 * preset here.
 */

public interface HashEntry {

	long getHash();

	void setHash(long hash);

	HashEntry peekMatching(long thash);

	/**
	 * Some entry types ignore the depth and some throw.
	 */
	HashEntry peekMatching(long thash, int depthFromRoot);

	int depthFromRoot();

	/**
	 * Returns the new head of the chain, which the table must store.
	 */
	HashEntry addToHead(HashEntry toAdd);

	HashEntry next();

	HashEntry setNext(HashEntry toAdd);
}
