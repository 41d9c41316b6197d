package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import search.node.Node;
import search.node.SolvingNode;

/**
 * UCT with a solver: terminal children are known results, and a node becomes known when a child is
 * a proven win for the player moving there or when all its children are known. Known nodes are
 * not descended into, a proven win is preferred at the root and a proven loss is avoided while any
 * child is not one, and the search ends once the root is known.
 */
@ClassDescription(desc = "UCT with a win/loss/draw solver.")
public class GUCT extends UCT {

	/**
	 * The iteration limit is set to 0 once the root is known, which ends the loop; it is restored
	 * afterwards.
	 */
	@Override
	protected Node buildTree(final Domain workingDom) throws Exception {
		final int its = this.searchMaxIterations;
		try {
			return super.buildTree(workingDom);
		} finally {
			this.searchMaxIterations = its;
		}
	}

	/**
	 * UCB1 over the children not yet known.
	 */
	@Override
	protected Node UCBChoice(final Node node) {
		Node best = null;
		double bestValue = Double.NEGATIVE_INFINITY;
		for (final SolvingNode child : ((SolvingNode) node).children()) {
			if (child.isKnown()) {
				continue;
			}
			final double value = child.meanValue() + Math.sqrt(2 * Math.log(node.visits()) / child.visits()) * this.expConst;
			if (value > bestValue) {
				bestValue = value;
				best = child;
			}
		}
		return best;
	}

	@Override
	protected Node expandTree(final Domain domState, final Node node) {
		final Node child = super.expandTree(domState, node);
		if (child != node && domState.isTerminal()) {
			((SolvingNode) child).setKnown(domState);
		}
		return child;
	}

	@Override
	protected void backpropagate(final Node node, final Domain domState) {
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			ptr.addResult(domState);
			final SolvingNode parent = (SolvingNode) ptr.parent();
			if (parent != null && !parent.isKnown() && ((SolvingNode) ptr).isKnown()) {
				solve(parent, (SolvingNode) ptr);
			}
		}
		if (((SolvingNode) this.rootNode).isKnown()) {
			this.searchMaxIterations = 0;
		}
	}

	/**
	 * Makes the parent known from a child that wins for its mover, or else, once all children are
	 * known, from the one best for the player moving: the best score, and of equal ones (no wins
	 * here) the latest.
	 */
	private void solve(final SolvingNode parent, final SolvingNode known) {
		SolvingNode best = known;
		if (!known.ownerWins()) {
			if (!parent.allVisited()) {
				return;
			}
			for (final SolvingNode child : parent.children()) {
				if (!child.isKnown()) {
					return;
				}
				final int score = child.knownScore(child.scoreOwner()), bestScore = best.knownScore(best.scoreOwner());
				if (score > bestScore || (score == bestScore && child.depth() > best.depth())) {
					best = child;
				}
			}
		}
		parent.propagateKnown(best, best.depth() + 1);
	}

	/**
	 * A root child proven to win is chosen over the usual choice; otherwise the first in the
	 * usual order that is not proven lost, if any is.
	 */
	@Override
	protected Node rootChoice(final Domain workingDom) {
		final Node choice = super.rootChoice(workingDom);
		for (final SolvingNode child : ((SolvingNode) this.rootNode).children()) {
			if (child != null && child.ownerWins()) {
				return child;
			}
		}
		for (final Node option : (Node[]) this.stats.get(KEY_SORTED_NODES)) {
			if (!((SolvingNode) option).ownerLoses()) {
				return option;
			}
		}
		return choice;
	}
}
