package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.ReflectionHelper;

import java.util.EnumSet;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.Feedback;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Vanilla UCT implementation balancing exploration and exploitation without any
 * enhancements.
 */
@ClassDescription(desc = "Vanilla UCT implementation balancing exploration and exploitation without any enhancements.")
public class UCT2 extends BaseSearch {

	protected Node rootNode;
	protected Feedback feedback;
	WorkerListener listener;

	/**
	 * Builds a fresh root owned by the player to move and marks the search invalid until
	 * continueSearch runs again.
	 */
	@Override
	void resetSearch(final Domain workingDom) {
		final int numA = workingDom.numActions();
		rootNode = newNode(workingDom.getOwner(), null, 0, numA, workingDom);
		isSearchValid = false;
		workingDom.prepareForSearch();
	}

	/**
	 * Build a game tree and return the best move.
	 *
	 * @param searchListener listener notified of progress and stop requests
	 * @param origDom        current domain for board and move data
	 * @param endings        endgame book
	 * @return the action name/description
	 * @throws Exception from either UCT search or later domain execution of the
	 *                   move
	 */
	@Override
	protected String continueSearch(final WorkerListener searchListener, final Domain origDom, final Book endings) throws Exception {
		// The tree is built on a deep copy, so the caller's domain is never moved by the search.
		final Domain dom = origDom.deepCopy();
		final int numA = dom.numActions();
		this.feedback = new Feedback(searchListener, dom, this.rootNode, this.searchMaxIterations, this.searchMaxSeconds,
				getClass().getSimpleName());
		this.listener = searchListener;
		this.isSearchValid = true;

		// With one legal move and shortcuts allowed, no tree is built and no iterations run.
		if (numA == 1 && this.allowShortcuts) {
			return singleActionChoice(dom);
		}

		Node bestMove = buildTree(dom);

		// A null best move aborts with a dump of every root child, null for children never
		// expanded, and leaves the search marked invalid.
		if (bestMove == null) {
			final StringBuilder debugText = new StringBuilder();
			debugText.append(getClass().getSimpleName() + " did not find any viable moves with " + this.rootSelectionMode
					+ ".");
			for (int i = 0; i < numA; i++) {
				final Node child = this.rootNode.nthChild(i);
				if (child == null) {
					debugText.append(i + ": null\n");
				} else {
					debugText.append(child.toString() + "\n");
				}
			}
			this.isSearchValid = false;
			throw new UnsupportedOperationException(debugText.toString());
		}

		// A node's n is the action index that created it, so it indexes straight into the action
		// list.
		final int bestMoveIndex = bestMove.n();
		return dom.actionDescription(bestMoveIndex);
	}

	// ----------------------
	// Phases of core UCT algorithm

	/**
	 * the core Monte Carlo Tree Search method, executes the 4 UCT phases
	 *
	 * @param workingDom current domain for board and move data
	 * @return the best root child according to the root selection mode
	 * @throws Exception from either UCT search or later domain execution of the
	 *                   move
	 */
	protected Node buildTree(final Domain workingDom) throws Exception {
		final long start_at = System.currentTimeMillis();
		// For example, 2.5 seconds gives a deadline 2500 ms after start.
		final long stop_at = start_at + (long) (this.searchMaxSeconds * 1000.0);
		int iterations;
		this.stats.clear();

		this.feedback.notifyStart();

		// A negative limit disables that limit; with both negative only a stop request ends the
		// loop. Time is checked before each iteration, so the last one may run past the deadline.
		for (iterations = 0; (this.searchMaxIterations < 0 || iterations < this.searchMaxIterations)
				&& (this.searchMaxSeconds < 0 || System.currentTimeMillis() <= stop_at); ++iterations) {
			// Each iteration starts from a fresh copy so actions applied while descending never
			// leak into the next one.
			final Domain domState = workingDom.deepCopy();
			domState.reify();
			try {
				final Node twig = descendTree(domState, this.rootNode);
				final Node leaf = expandTree(domState, twig);
				runSimulation(domState, leaf);
				backpropagate(leaf, domState);
				this.feedback.heartbeat(iterations, start_at);
				// The stop request is polled only after a whole iteration, so backpropagation is
				// never cut short and the iteration is counted.
				if ((this.listener != null) && this.listener.isStopRequested()) {
					++iterations;
					break;
				}
			} catch (final Exception e) {
				// In quiet mode a failing iteration is skipped and still counted; otherwise the
				// whole search aborts with a dump of the state.
				if (!this.quietMode) {
					throw new Exception("Error at iteration " + iterations + " state: "
							+ ReflectionHelper.dumpDomain(domState), e);
				}
			}
		}
		final double seconds = (System.currentTimeMillis() - start_at) / 1000.0;

		NodeHelper.fillStats(workingDom, this.rootNode, this.stats, iterations, seconds);

		final Node bestMove = rootChoice(workingDom);

		this.feedback.notifyEnd(bestMove, iterations, start_at);

		return bestMove;
	}

	/**
	 * Choose a leaf node by descending the tree.
	 *
	 * @param domState simulation state, updated with each chosen action
	 * @param node     node to start descending from
	 * @return the node reached
	 */
	protected Node descendTree(final Domain domState, final Node node) {
		Node current = node;
		// Descends only through nodes whose children have all been tried; the first node with an
		// untried child, or a terminal state, ends the walk.
		while (current.allVisited() && !domState.isTerminal()) {
			final Node next = UCBChoice(current);
			if (next == null) {
				break;
			}
			else {
				current = next;
			}
			// Applying the action keeps domState in step with the node just chosen.
			domState.applyNthAction(current.n());
		}
		return current;
	}

	/**
	 * Add a new child node below the given node unless the state is terminal.
	 *
	 * @param domState simulation state, updated with the new child's action
	 * @param node     node to expand
	 * @return the new child, or the node itself for a terminal state
	 */
	protected Node expandTree(final Domain domState, final Node node) {

		if (domState.isTerminal()) {
			return node;
		}

		// The owner is read before the action is applied, so the child records the player who made
		// the move.
		final int moveIndex = node.newChildIndex();
		final int childOwner = domState.getOwner();
		applyAction(domState, moveIndex);
		final Node child = newNode(childOwner, node, moveIndex, domState.numActions(), domState);
		node.addChild(child);
		return child;
	}

	/**
	 * Evaluate the state reached, then play it out at random to the end of the game.
	 *
	 * @param domState simulation state, terminal afterwards
	 * @param node     current leaf node
	 */
	protected void runSimulation(final Domain domState, final Node node) {
		// The node is not used here.
		domState.evaluate();
		while (!domState.isTerminal()) {
			applyAction(domState, ThreadLocalRandom.current().nextInt(domState.numActions()));
		}
	}

	/**
	 * Propagate this updated information back up to the root for all calculations.
	 *
	 * @param node     current leaf node
	 * @param domState simulation state, has final value
	 */
	protected void backpropagate(final Node node, final Domain domState) {
		// Every node from the leaf up to the root receives the same final domain.
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			ptr.addResult(domState);
		}
	}

	/**
	 * multi-agent UCB calculations
	 *
	 * @param node node whose children are compared
	 * @return the child with the highest UCB value, ties broken at random
	 */
	protected Node UCBChoice(final Node node) {
		final int childCount = node.numActions();
		if (childCount == 1) {
			return node.nthChild(0); // only choice, exploration kills calculation
		}

		Node best_choice = null;
		double best_value = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < childCount; ++i) {
			final Node ptr = node.nthChild(i);
			final double exploit = ptr.meanValue();
			// For example, a parent with 100 visits and a child with 10 at expConst 1 gives sqrt(2
			// * 4.605 / 10), about 0.96.
			final double explore = Math.sqrt(2 * Math.log(node.visits()) / ptr.visits()) * this.expConst;

			final double value = exploit + explore;
			if (value > best_value) {
				best_value = value;
				best_choice = ptr;
			} else if ((value == best_value) && (ThreadLocalRandom.current().nextInt(childCount) == 0)) {
				best_choice = ptr;
			}
		}
		return best_choice;
	}

	/**
	 * @param owner     player for owner of the node
	 * @param parent    parent node, null for the root
	 * @param n         action that generated the node
	 * @param nChildren number of actions from this state
	 * @param state     state of the node
	 * @return new node for the tree
	 */
	protected Node newNode(final int owner, final Node parent, final int n, final int nChildren, final Domain state) {
		// The state is not used here; the parent must still add the returned node with addChild.
		return new SimpleNode(owner, parent, n, nChildren);
	}

	/**
	 * @param workingDom current domain, unupdated as no tree constructed
	 * @return the name of the action
	 */
	protected String singleActionChoice(final Domain workingDom) {
		if (!this.quietMode) {
			System.out.println("Move " + workingDom.historyCount() + ": returning only legal move, "
					+ workingDom.actionDescription(0));
		}
		// Adds the single child so stats and root children still show the move.
		final Node child = newNode(workingDom.getOwner(), this.rootNode, 0, 1, workingDom);
		this.rootNode.addChild(child);
		this.stats.clear();
		this.stats.put("Iterations", 1);
		this.stats.put("Seconds", 0.0);
		this.stats.put("Its/sec", 0);
		this.stats.put("SortedNodeList", this.rootNode.children());

		NodeHelper.fillStats(workingDom, this.rootNode, this.stats, 1, 0.0);
		return workingDom.actionDescription(0);
	}

	/**
	 * choose the best action from the statistics
	 *
	 * @param workingDom current domain for state data only
	 * @return the first root child after sorting
	 */
	protected Node rootChoice(final Domain workingDom) {
		final Node[] options = NodeSorters.sort(this.rootNode, workingDom,
				this.rootSelectionMode);
		this.stats.put("SortedNodeList", options);
		// After sorting by rootSelectionMode, index 0 is the best child.
		return options[0]; // return best
	}

	@Override
	public Node rootNode() {
		return this.rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE);
	}

	@Override
	public boolean isCompatible(final Domain game) {
		// Accepts every domain.
		return true;
	}

}
