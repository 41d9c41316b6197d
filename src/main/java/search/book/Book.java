package search.book;

import aiai.core.domain.Domain;

import java.util.Map;

/**
 * A search book or opening book is a guide to decision making from a known
 * state.
 */
public interface Book {
	/**
	 * Returns an action index, or -1 when no move is known.
	 */
	int getBestMoveFromPosition(Domain dom);

	Map<String, Object> stats(Domain dom, int eIdx);

	/**
	 * @param hash current position
	 * @return how many hits we've had on this position
	 */
	int getVisits(long hash);

	/**
	 * @param hash      current position
	 * @param player to check
	 * @return average score for this node for player 0..N
	 */
	int getScore(long hash, int player);
}
