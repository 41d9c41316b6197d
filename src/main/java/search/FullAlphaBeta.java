package search;

import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;
import java.util.Map;

/**
 * AlphaBeta to the end of the game, with no depth limit and no heuristic, so it also plays domains
 * that are not heuristic. Its passes deepen until one meets no horizon.
 */
@ClassDescription(desc = "Alpha-beta to the end of the game")
public class FullAlphaBeta extends AlphaBeta
	{
	/**
	 * searchDepth is ignored.
	 */
	@Override
	public void init(final Map<String, Object> params)
		{
		super.init(params);
		maxDepth = SearchUtils.DEPTH_UNLIMITED;
		}

	/**
	 * A position left at the horizon of a shallower pass counts as a draw.
	 */
	@Override
	protected int heuristic(final MinimaxGame d, final int depth)
		{
		return 0;
		}

	@Override
	public EnumSet<SearchTypes> searchTypes()
		{
		return EnumSet.of(SearchTypes.ALGORITHMIC, SearchTypes.TREE);
		}
	}
