package search;

import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;
import java.util.Random;

import search.book.Book;
import search.node.Node;

/**
 * Base of the minimax searches: they play a MinimaxGame, to the depth set by searchDepth.
 */
public abstract class MinimaxBase extends BaseSearch implements DebuggableSearch
	{
	protected Node rootNode;
	protected int activePlayer, iterations;
	/**
	 * Zero or less means no depth limit.
	 */
	protected int maxDepth = SearchUtils.DEPTH_UNLIMITED;
	protected WorkerListener listener;
	protected final Random rand = new Random();

	public abstract void resetSearch(MinimaxGame domain);

	public abstract String continueSearch(WorkerListener searchListener, MinimaxGame domain, Book endings) throws Exception;

	/**
	 * Scores a finished game from the view of the player to move.
	 */
	public abstract int terminalState(MinimaxGame domState, int depth);

	@Override
	void resetSearch(final Domain domain)
		{
		resetSearch((MinimaxGame) domain);
		}

	@Override
	protected String continueSearch(final WorkerListener searchListener, final Domain domain, final Book endings) throws Exception
		{
		return continueSearch(searchListener, (MinimaxGame) domain, endings);
		}

	@Override
	public void init(final Map<String, Object> params)
		{
		super.init(params);
		maxDepth = JSONUtilities.findInt(params, "searchDepth", defaults());
		}

	@Override
	public Map<String, Object> defaults()
		{
		final Map<String, Object> defaults = super.defaults();

		defaults.put("searchDepth", SearchUtils.DEPTH_UNLIMITED);

		return defaults;
		}

	@Override
	public Node rootNode()
		{
		return rootNode;
		}

	/**
	 * A search that scores its horizon with calcHeuristics needs a heuristic game.
	 */
	@Override
	public boolean isCompatible(final Domain d)
		{
		return d instanceof MinimaxGame && (d.isHeuristic() || !searchTypes().contains(SearchTypes.HEURISTIC));
		}
	}
