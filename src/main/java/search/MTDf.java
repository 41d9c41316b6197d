package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import search.hash.HashTable;
import search.hash.MTDfHashEntry;

/**
 * MTD(f): each pass of AlphaBeta's iterative deepening is a series of zero-window searches, starting
 * from the last pass's value, over a memory of bounds, best moves, killers and heuristic values.
 */
@ClassDescription(desc = "MTD(f)")
public class MTDf extends AlphaBeta
	{
	private static final int TABLE_SIZE = 20;
	private HashTable table;
	private int guess;

	@Override
	public void resetSearch(final MinimaxGame domain)
		{
		super.resetSearch(domain);
		table = new HashTable(MTDfHashEntry.class, TABLE_SIZE);
		guess = 0;
		}

	/**
	 * Narrows the bounds on the root's value until they meet.
	 */
	@Override
	protected int pass(final MinimaxGame d) throws Exception
		{
		int lower = MIN_VAL, upper = MAX_VAL, move = -1;
		while (lower < upper)
			{
			final int beta = guess == lower ? guess + 1 : guess;
			guess = value(d, 0, beta - 1, beta);
			if (guess < beta)
				upper = guess;
			else
				{
				// Only a search that fails high proves its best move.
				lower = guess;
				move = best;
				}
			}
		best = move;
		return guess;
		}

	@Override
	protected int value(final MinimaxGame d, final int depth, final int alpha, final int beta) throws Exception
		{
		final MTDfHashEntry entry = entry(d);
		// Bounds hold only at the pass and ply that stored them; depth never passes searchDepth, so
		// this key is unique to both.
		entry.resetIfSearchDepthChanged(searchDepth * searchDepth + depth);
		if (entry.lowerbound >= beta)
			return entry.lowerbound;
		if (entry.upperbound <= alpha)
			return entry.upperbound;
		final int a = Math.max(alpha, entry.lowerbound), b = Math.min(beta, entry.upperbound);
		return entry.update(super.value(d, depth, a, b), a, b);
		}

	/**
	 * The last chosen move, then the last killer, go first.
	 */
	@Override
	protected int[] order(final MinimaxGame d, final int depth)
		{
		final MTDfHashEntry entry = entry(d);
		final int[] order = super.order(d, depth).clone();
		toFront(order, entry.lastKiller);
		toFront(order, entry.chosen);
		return order;
		}

	@Override
	protected void chose(final MinimaxGame d, final int depth, final int move, final boolean cut)
		{
		super.chose(d, depth, move, cut);
		final MTDfHashEntry entry = entry(d);
		entry.chosen = move;
		if (cut)
			entry.lastKiller = move;
		}

	/**
	 * Zero doubles as "not yet computed", as in Negamax.
	 */
	@Override
	protected int heuristic(final MinimaxGame d, final int depth) throws Exception
		{
		final MTDfHashEntry entry = entry(d);
		if (entry.heuristicValue == 0)
			entry.heuristicValue = super.heuristic(d, depth);
		return entry.heuristicValue;
		}

	private MTDfHashEntry entry(final MinimaxGame d)
		{
		return (MTDfHashEntry) table.getOrCreate(d.hash());
		}

	private static void toFront(final int[] order, final int move)
		{
		for (int i = 0; i < order.length; i++)
			if (order[i] == move)
				{
				System.arraycopy(order, 0, order, 1, i);
				order[0] = move;
				return;
				}
		}
	}
