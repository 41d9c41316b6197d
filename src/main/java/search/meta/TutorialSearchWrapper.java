package search.meta;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.HashMap;
import java.util.Map;

import search.ExternalSearchWrapperV1;
import search.SearchUtils;
import search.WorkerListener;
import search.book.Book;
import search.node.NodeStats;
import search.util.NodeHelper;

/**
 * Plays the move of the search named by its search parameter, and then tells the listener how
 * each root move looks to the player to move, one line per move.
 */
@ClassDescription(desc = "Wraps a named search and reports its view of every move.")
public class TutorialSearchWrapper extends ExternalSearchWrapperV1 {

	@Override
	public String search(final WorkerListener searchListener, final Domain domain, final Book endings) throws Exception {
		final String move = wrapped.search(searchListener, domain, endings);
		if (searchListener != null) {
			for (final NodeStats ns : NodeHelper.nodeStats(domain, wrapped.rootNode())) {
				searchListener.reportProgress(ns.action + ": " + ns.evaluationSummary(domain.getOwner(), domain.numAgents()));
			}
		}
		return move;
	}

	/**
	 * The wrapped search gets this search's time, depth and iteration limits where they are given,
	 * and keeps its own defaults otherwise.
	 */
	@Override
	public void init(final Map<String, Object> details) {
		wrapped = SearchUtils.setParams((String) details.getOrDefault("search", defaults().get("search")), (Double) details.get("maxSearchSecs"),
				(Integer) details.get("searchDepth"), (Integer) details.get("maxIterations"));
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("search", "UCT");

		return defaults;
	}
}
