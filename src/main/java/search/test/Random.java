/*
 * Plays one legal action drawn uniformly at random and records it as the only child of a fresh
 * root, so callers that read the root or the stats see which move was chosen. Each search replaces
 * the previous root, and isSearchValid turns true after the first search. It takes no parameters
 * and accepts any domain.
 */
package search.test;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.Search;
import search.SearchTypes;
import search.WorkerListener;
import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;

/**
 * Plays a uniformly random legal move; the root's only child is that move.
 */
@ClassDescription(desc = "A uniformly random legal move.")
public class Random implements Search {

	private final Map<String, Object> stats = new HashMap<>();
	private Node rootNode;

	@Override
	public String search(final WorkerListener searchListener, final Domain domain, final Book endings) {
		// Needs at least one legal action, since ThreadLocalRandom.nextInt throws
		// IllegalArgumentException on a bound of zero.
		final int n = ThreadLocalRandom.current().nextInt(domain.numActions());
		// The root is sized for every action, but only the drawn action gets a child node, at
		// index n, which is where the tests read it back with nthChild(n).
		rootNode = new SimpleNode(domain.getOwner(), null, 0, domain.numActions());
		rootNode.addChild(new SimpleNode(domain.getOwner(), rootNode, n, 0));
		// With one iteration and zero seconds, fillStats records a speed of 0 and does not divide
		// by zero.
		NodeHelper.fillStats(domain, rootNode, stats, 1, 0.0);
		return domain.actionDescription(n);
	}

	/**
	 * Nothing to prepare: each move is drawn afresh.
	 */
	@Override
	public void ponder(final WorkerListener searchListener, final Domain domain, final Book endings, final Node predictedMove, final String moveDesc) {
	}

	@Override
	public boolean isSearchValid() {
		return rootNode != null;
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public Map<String, Object> stats() {
		return stats;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.STUPID);
	}

	/**
	 * Takes no parameters.
	 */
	@Override
	public void init(final Map<String, Object> details) {
	}

	@Override
	public Map<String, Object> defaults() {
		return new HashMap<>();
	}

	@Override
	public boolean isCompatible(final Domain d) {
		return true;
	}
}
