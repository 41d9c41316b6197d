/*
 * Orders a root's non-null children best first. Plain searches are ordered by visits and mean
 * value; alpha-beta results are ordered with a chosen child fixed in front. Both methods sort a
 * new list built by children and return it as an array.
 */
package search.util;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.NodeStats;

/**
 * Orders a root's children, best first.
 */
public final class NodeSorters {
	/**
	 * Root selection modes: most visits (the default), or best mean for the player to move.
	 */
	public static final int MOST_VISITS = 0, BEST_MEAN = 1;

	private NodeSorters() {
	}

	public static Node[] sort(final Node root, final Domain dom, final int mode) {
		// A child scored for another player has its mean turned to the mover's view by
		// changePerspective, so every child compares on one scale.
		final Comparator<Node> byMean = Comparator.comparingDouble(c -> c.scoreOwner() == dom.getOwner() ? c.meanValue() : NodeStats.changePerspective(c.meanValue(), dom.numAgents()));
		final Comparator<Node> byVisits = Comparator.comparingInt(Node::visits);
		final List<Node> options = children(root);
		// Ties on the main key fall to the other key, and reversed puts the largest first; under
		// MOST_VISITS, two children with 40 visits each are ordered by mean. Any mode other than
		// BEST_MEAN sorts by visits.
		options.sort((mode == BEST_MEAN ? byMean.thenComparing(byVisits) : byVisits.thenComparing(byMean)).reversed());
		return options.toArray(new Node[0]);
	}

	/**
	 * best first, then the others by value for owner.
	 */
	public static Node[] abSort(final Node root, final Node best, final int owner) {
		final List<Node> options = children(root);
		// The best child is taken out before sorting and put back at index 0, so it leads even
		// when another child has a higher value. A value scored for the other side is negated.
		options.remove(best);
		options.sort(Comparator.comparingInt((Node c) -> c.scoreOwner() == owner ? ((AlphaBetaNode) c).value : -((AlphaBetaNode) c).value).reversed());
		options.add(0, best);
		return options.toArray(new Node[0]);
	}

	private static List<Node> children(final Node root) {
		final List<Node> options = new ArrayList<>();
		for (final Node child : root.children()) {
			if (child != null) {
				options.add(child);
			}
		}
		return options;
	}
}
