/*
 * Tags returned by searchTypes(); listDebuggableABSearches filters on HEURISTIC.
 */
package search;

public enum SearchTypes {

	
	ALGORITHMIC,
	HEURISTIC,
	MONTE_CARLO,
	MIRROR,
	DEBUG,
	TREE,
	LEARNING,
	STUPID,
	BROKEN,
	BASIC,
	EXPERIMENTAL,
	HASHING,
	RANDOM_AWARE,
	META
	
}
