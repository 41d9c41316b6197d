package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

/**
 * AlphaBeta without pruning: every move is searched with the full window.
 */
@ClassDescription(desc = "Minimax")
public class Minimax extends AlphaBeta
	{
	@Override
	protected int moveValue(final MinimaxGame from, final MinimaxGame to, final int depth, final int alpha, final int beta) throws Exception
		{
		return super.moveValue(from, to, depth, MIN_VAL, MAX_VAL);
		}

	/**
	 * Every root move is searched with the full window, so its value is exact.
	 */
	@Override
	protected void record(final int move, final int actions, final int score, final int its, final int alpha, final int beta)
		{
		super.record(move, actions, score, its, MIN_VAL, MAX_VAL);
		}
	}
