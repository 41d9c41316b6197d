package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;

/**
 * AlphaBeta whose evaluation is mobility: the mover's number of actions less the opponent's after
 * the mover's first recommended move. It needs no calcHeuristics.
 */
@ClassDescription(desc = "Alpha-beta on mobility")
public class MobileAlphaBeta extends AlphaBeta
	{
	@Override
	protected int heuristic(final MinimaxGame d, final int depth)
		{
		final MinimaxGame next = d.deepCopy();
		next.applyNthAction(order(d, depth)[0]);
		return d.numActions() - next.numActions();
		}

	@Override
	public EnumSet<SearchTypes> searchTypes()
		{
		return EnumSet.of(SearchTypes.ALGORITHMIC, SearchTypes.TREE);
		}
	}
