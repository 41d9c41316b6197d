package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.Map;

import search.hash.HashTable;
import search.hash.UctHashEntry;
import search.node.Node;
import search.node.SolvingNode;

/**
 * UCT that keeps what it learns across searches: a table keyed by position hash and move number
 * seeds each new node below the root with the visits and score met before, and every result is
 * written back to it.
 */
@ClassDescription(desc = "UCT whose node statistics are cached across searches.")
public class BanditCaching extends UCT {

	private HashTable cache;
	/**
	 * The cache entry of each node in the current tree.
	 */
	private final Map<Node, UctHashEntry> entries = new IdentityHashMap<>();

	@Override
	void resetSearch(final Domain workingDom) {
		if (this.cache == null) {
			this.cache = new HashTable(UctHashEntry.class, 20);
		}
		this.entries.clear();
		super.resetSearch(workingDom);
	}

	/**
	 * The root keeps its own view (that of the player to move), so only nodes below it are cached.
	 */
	@Override
	protected Node newNode(final int owner, final Node parent, final int n, final int nChildren, final Domain state) {
		final Node node = super.newNode(owner, parent, n, nChildren, state);
		if (parent != null) {
			final UctHashEntry entry = (UctHashEntry) this.cache.getOrCreate(state.hash(), state.historyCount());
			entry.depth = state.historyCount();
			if (entry.visits > 0) {
				((SolvingNode) node).init(entry.visits, entry.score);
			}
			this.entries.put(node, entry);
		}
		return node;
	}

	@Override
	protected void backpropagate(final Node node, final Domain domState) {
		super.backpropagate(node, domState);
		for (Node ptr = node; ptr.parent() != null; ptr = ptr.parent()) {
			final UctHashEntry entry = this.entries.get(ptr);
			++entry.visits;
			entry.score += domState.mcScore(ptr.scoreOwner());
		}
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.HASHING);
	}
}
