package search;

/**
 * Marks a search whose tree can be stepped through; SearchUtils.listDebuggableABSearches() lists
 * the heuristic ones.
 */
public interface DebuggableSearch
	{
	}
