package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;

import search.hash.HashTable;
import search.hash.UctHashEntry;
import search.node.HashNode;
import search.node.Node;

/**
 * Monte Carlo tree search over a transposition table: node statistics live in hash entries keyed
 * by position hash and depth, so transpositions share them.
 */
@ClassDescription(desc = "UCT whose node statistics are shared by transpositions through a hash table.")
public class MCTTS extends UCT {

	protected HashTable table;

	@Override
	void resetSearch(final Domain workingDom) {
		this.table = new HashTable(UctHashEntry.class, 20);
		super.resetSearch(workingDom);
	}

	/**
	 * A HashNode on the entry for the state's hash at the node's depth from the root.
	 */
	@Override
	protected Node newNode(final int owner, final Node parent, final int n, final int nChildren, final Domain state) {
		final int depth = parent == null ? 0 : ((HashNode) parent).depth() + 1;
		final UctHashEntry entry = (UctHashEntry) this.table.getOrCreate(state.hash(), depth);
		entry.depth = depth;
		return new HashNode(owner, parent, n, nChildren, entry);
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.HASHING);
	}
}
