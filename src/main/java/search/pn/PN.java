package search.pn;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.Search;
import search.SearchTypes;
import search.SearchUtils;
import search.Searchable;
import search.WorkerListener;
import search.book.Book;
import search.node.Node;
import search.node.SimpleNode;
import search.util.NodeHelper;

/**
 * Proof-number search for a win of the player to move: it expands the most-proving node until the
 * root is proven or disproven, or time or iterations run out. Once a win is disproven it searches
 * again with a draw counted as proven, for a move that does not lose.
 */
@ClassDescription(desc = "Proof-number search for a win of the player to move.")
public class PN implements Search {

	private static final int INF = Integer.MAX_VALUE;

	/**
	 * A tree node with its proof and disproof numbers. At an OR node the searching player moves,
	 * at an AND node the opponent. A proven node is marked known from the child that proves it.
	 */
	private static final class PNNode extends SimpleNode {
		int proof = 1, disproof = 1;
		final boolean or;

		PNNode(final int owner, final Node parent, final int n, final int nChildren, final boolean or) {
			super(owner, parent, n, nChildren);
			this.or = or;
		}
	}

	private final Map<String, Object> stats = new HashMap<>();
	private float searchMaxSeconds = 1f;
	private int searchMaxIterations = SearchUtils.ITERATIONS_UNLIMITED;
	private PNNode rootNode;

	/**
	 * @return a proven winning move, or else one proven not to lose, or else the root child with
	 *         the smallest proof number
	 */
	@Override
	public String search(final WorkerListener searchListener, final Domain domain, final Book endings) {
		final int player = domain.getOwner();
		final long start = System.currentTimeMillis();
		int iterations = 0;
		for (int goal = Searchable.MC_WIN; goal >= Searchable.MC_DRAW; goal--) {
			rootNode = new PNNode(player, null, 0, domain.numActions(), true);
			while (rootNode.proof != 0 && rootNode.disproof != 0 && (searchMaxIterations < 0 || iterations < searchMaxIterations)
					&& (searchMaxSeconds < 0 || System.currentTimeMillis() - start <= searchMaxSeconds * 1000)
					&& (searchListener == null || !searchListener.isStopRequested())) {
				final Domain state = domain.deepCopy();
				PNNode node = rootNode;
				while (node.actualChildren() > 0) {
					node = mostProving(node);
					state.applyNthAction(node.n());
				}
				expand(node, state, player, goal);
				update(node, goal);
				iterations++;
			}
			if (rootNode.disproof != 0) {
				break;
			}
		}
		NodeHelper.fillStats(domain, rootNode, stats, iterations, (System.currentTimeMillis() - start) / 1000.0);
		PNNode best = null;
		for (final SimpleNode child : rootNode.children()) {
			if (best == null || ((PNNode) child).proof < best.proof) {
				best = (PNNode) child;
			}
		}
		return domain.actionDescription(best.n());
	}

	/**
	 * The child that decides the node's number: the smallest proof number at an OR node, the
	 * smallest disproof number at an AND node.
	 */
	private static PNNode mostProving(final PNNode node) {
		PNNode best = null;
		for (final SimpleNode c : node.children()) {
			final PNNode child = (PNNode) c;
			if (best == null || (node.or ? child.proof < best.proof : child.disproof < best.disproof)) {
				best = child;
			}
		}
		return best;
	}

	/**
	 * Adds a child for every action; a terminal child is known, and proven when the player scores
	 * at least the goal.
	 */
	private static void expand(final PNNode node, final Domain state, final int player, final int goal) {
		for (int i = 0; i < state.numActions(); i++) {
			final Domain next = state.deepCopy();
			final int mover = next.getOwner();
			next.applyNthAction(i);
			final PNNode child = new PNNode(mover, node, i, next.numActions(), next.getOwner() == player);
			if (next.isTerminal()) {
				child.setKnown(next);
				final boolean proven = next.mcScore(player) >= goal;
				child.proof = proven ? 0 : INF;
				child.disproof = proven ? INF : 0;
			}
			node.addChild(child);
		}
	}

	/**
	 * Recomputes the numbers from the node up to the root. A node just proven a win takes its
	 * result from the proving child; it was not known before, so propagateKnown only sets the
	 * result. A node proven only not to lose is left unknown, since its result may be better.
	 */
	private static void update(final PNNode node, final int goal) {
		for (PNNode ptr = node; ptr != null; ptr = (PNNode) ptr.parent()) {
			int min = INF;
			long sum = 0;
			PNNode proving = null;
			for (final SimpleNode c : ptr.children()) {
				final PNNode child = (PNNode) c;
				min = Math.min(min, ptr.or ? child.proof : child.disproof);
				sum += ptr.or ? child.disproof : child.proof;
				if (child.proof == 0) {
					proving = child;
				}
			}
			ptr.proof = ptr.or ? min : (int) Math.min(sum, INF);
			ptr.disproof = ptr.or ? (int) Math.min(sum, INF) : min;
			if (goal == Searchable.MC_WIN && ptr.proof == 0 && !ptr.isKnown()) {
				ptr.propagateKnown(proving, proving.depth() + 1);
			}
		}
	}

	/**
	 * Nothing to prepare: every search starts a fresh tree.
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
		return EnumSet.of(SearchTypes.ALGORITHMIC, SearchTypes.TREE);
	}

	@Override
	public void init(final Map<String, Object> details) {
		final Map<String, Object> defaults = defaults();

		searchMaxSeconds = (float) JSONUtilities.findDouble(details, "maxSearchSecs", defaults);
		searchMaxIterations = JSONUtilities.findInt(details, "maxIterations", defaults);
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("maxSearchSecs", 1d);
		defaults.put("maxIterations", SearchUtils.ITERATIONS_UNLIMITED);

		return defaults;
	}

	@Override
	public boolean isCompatible(final Domain d) {
		return true;
	}
}
