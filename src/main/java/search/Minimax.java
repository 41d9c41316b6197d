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
	}
