package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

/**
 * AlphaBeta with a quiescence extension: at the horizon it plays on along the first recommended
 * move while the position is not stable.
 */
@ClassDescription(desc = "Alpha-beta with quiescence")
public class ChessAlphaBeta extends AlphaBeta
	{
	@Override
	protected int heuristic(final MinimaxGame d, final int depth) throws Exception
		{
		if (d.isStable())
			return super.heuristic(d, depth);
		final MinimaxGame next = d.deepCopy();
		next.applyNthAction(order(d, depth)[0]);
		return moveValue(d, next, depth + 1, MIN_VAL, MAX_VAL);
		}
	}
