package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;

import search.ab.TimeoutException;
import search.book.Book;
import search.node.AlphaBetaNode;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Negamax alpha-beta with iterative deepening, moves in the game's recommended order; at the
 * horizon the owner's heuristic score minus the others'. Its variants override the hooks.
 */
@ClassDescription(desc = "Alpha-beta")
public class AlphaBeta extends MinimaxBase
	{
	protected int searchDepth, best;
	protected long startT, stopT;
	/**
	 * Set when the pass evaluated a position at its horizon, so a deeper pass could change the
	 * result.
	 */
	protected boolean horizon;

	@Override
	public void resetSearch(final MinimaxGame domain)
		{
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, domain.numActions());
		activePlayer = domain.getOwner();
		iterations = 0;
		isSearchValid = false;
		domain.prepareForSearch();
		}

	@Override
	public String continueSearch(final WorkerListener searchListener, final MinimaxGame domain, final Book endings) throws Exception
		{
		// The search works on a copy so the caller's game state is left as it was.
		final MinimaxGame d = domain.deepCopy();
		final AlphaBetaNode root = (AlphaBetaNode) rootNode;
		listener = searchListener;
		isSearchValid = true;
		stats.clear();
		startT = System.currentTimeMillis();
		stopT = startT + (long) (searchMaxSeconds * 1000d);
		int move = -1, depth = 0;
		try
			{
			for (searchDepth = 1; maxDepth <= 0 || searchDepth <= maxDepth; searchDepth++)
				{
				horizon = false;
				final int score = pass(d);
				move = best;
				depth = searchDepth;
				root.setValue(score, searchDepth, MIN_VAL, MAX_VAL);
				root.setVisits(iterations);
				root.setPV(new int[] { move }, searchDepth);
				// A pass that met no horizon, or found a win or loss, is final.
				if (!horizon || Math.abs(score) > WIN_THRESHOLD)
					break;
				}
			}
		catch (final TimeoutException e)
			{
			// The pass cut short is dropped; the last completed depth stands.
			}
		if (move < 0)
			{
			isSearchValid = false;
			return d.actionDescription(rand.nextInt(d.numActions()));
			}
		stats.put(KEY_SORTED_NODES, NodeSorters.abSort(root, root.nthChild(move), d.getOwner()));
		NodeHelper.fillStats(d, root, stats, iterations, (System.currentTimeMillis() - startT) / 1000d);
		stats.put(DEPTH_KEY, depth);
		return d.actionDescription(move);
		}

	/**
	 * One pass over the root to searchDepth; returns its value and leaves its move in best.
	 */
	protected int pass(final MinimaxGame d) throws Exception
		{
		return value(d, 0, MIN_VAL, MAX_VAL);
		}

	/**
	 * The value of d for its player to move, within the window alpha..beta. At the root it records
	 * each move's value in the root's children.
	 */
	protected int value(final MinimaxGame d, final int depth, final int alpha, final int beta) throws Exception
		{
		// A timeout thrown at any node unwinds the whole pass.
		if (searchMaxSeconds > 0 && System.currentTimeMillis() > stopT || listener != null && listener.isStopRequested())
			throw new TimeoutException();
		iterations++;
		if (d.isTerminal())
			return terminalState(d, depth);
		if (depth >= searchDepth)
			{
			horizon = true;
			return heuristic(d, depth);
			}
		int v = MIN_VAL;
		for (final int move : order(d, depth))
			{
			final MinimaxGame next = d.deepCopy();
			next.applyNthAction(move);
			final int its = iterations, a = Math.max(alpha, v);
			final int score = moveValue(d, next, depth + 1, a, beta);
			if (depth == 0)
				record(move, next.numActions(), score, iterations - its, a, beta);
			if (score > v)
				{
				v = score;
				chose(d, depth, move, v >= beta);
				}
			if (v >= beta)
				break;
			}
		return v;
		}

	/**
	 * The value of to, reached from by one move, for from's player to move: negated with the window
	 * flipped unless the same player moves again.
	 */
	protected int moveValue(final MinimaxGame from, final MinimaxGame to, final int depth, final int alpha, final int beta) throws Exception
		{
		return from.getOwner() == to.getOwner() ? value(to, depth, alpha, beta) : -value(to, depth, -beta, -alpha);
		}

	protected int[] order(final MinimaxGame d, final int depth)
		{
		return d.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);
		}

	/**
	 * Called when move becomes the best at d so far; cut when it fails high.
	 */
	protected void chose(final MinimaxGame d, final int depth, final int move, final boolean cut)
		{
		if (depth == 0)
			best = move;
		}

	/**
	 * Stores a root move's value in its child node; visits accumulate across passes.
	 */
	protected void record(final int move, final int actions, final int score, final int its, final int alpha, final int beta)
		{
		final AlphaBetaNode root = (AlphaBetaNode) rootNode;
		AlphaBetaNode child = root.nthChild(move);
		if (child == null)
			root.addChild(child = new AlphaBetaNode(activePlayer, root, move, actions));
		child.setValue(score, searchDepth, alpha, beta);
		child.setVisits(child.visits() + its);
		}

	/**
	 * Scores a position at the horizon for its player to move.
	 */
	protected int heuristic(final MinimaxGame d, final int depth) throws Exception
		{
		final int[] scores = d.calcHeuristics();
		int score = 0;
		for (int p = 1; p < scores.length; p++)
			score += p == d.getOwner() ? scores[p] : -scores[p];
		return score;
		}

	/**
	 * Quicker wins, and slower losses, score higher.
	 */
	@Override
	public int terminalState(final MinimaxGame domState, final int depth)
		{
		switch (domState.mcScore(domState.getOwner()))
			{
			case Searchable.MC_LOSS:
				return -MAX_VAL + WIN_DILUTION_FACTOR * depth;
			case Searchable.MC_WIN:
				return MAX_VAL - WIN_DILUTION_FACTOR * depth;
			}
		return 0;
		}

	@Override
	public EnumSet<SearchTypes> searchTypes()
		{
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.BASIC);
		}
	}
