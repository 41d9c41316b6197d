package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;

import search.node.Node;

/**
 * Flat UCB1: only the root's moves get nodes, each chosen by UCB1 and scored by random playouts.
 */
@ClassDescription(desc = "Flat UCB1 over the root's moves with random playouts.")
public class UCB extends UCT {

	/**
	 * Only the root is expanded, so the descent always stops at a root child.
	 */
	@Override
	protected Node expandTree(final Domain domState, final Node node) {
		return node == this.rootNode ? super.expandTree(domState, node) : node;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO);
	}
}
