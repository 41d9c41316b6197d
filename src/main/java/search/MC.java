package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import search.node.Node;
import search.util.NodeSorters;

/**
 * Flat Monte Carlo: the root's moves are sampled in turn, least visited first, by random playouts,
 * and the one with the best mean is chosen.
 */
@ClassDescription(desc = "Flat Monte Carlo: root moves sampled evenly, the best mean chosen.")
public class MC extends UCB {

	/**
	 * The least visited child, so every move gets an even share of the playouts.
	 */
	@Override
	protected Node UCBChoice(final Node node) {
		Node least = null;
		for (final Node child : node.children()) {
			if (least == null || child.visits() < least.visits()) {
				least = child;
			}
		}
		return least;
	}

	@Override
	protected Node rootChoice(final Domain workingDom) {
		final Node[] options = NodeSorters.sort(this.rootNode, workingDom, NodeSorters.BEST_MEAN);
		this.stats.put(KEY_SORTED_NODES, options);
		return options[0];
	}
}
