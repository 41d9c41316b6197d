package search.meta;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.ExternalSearchWrapperV1;
import search.SearchUtils;
import search.WorkerListener;
import search.book.Book;

/**
 * Plays the move of the search named by its search parameter, or, with probability drunkenness, a
 * random legal move instead. The root and stats are always the wrapped search's.
 */
@ClassDescription(desc = "Wraps a named search and sometimes plays a random move instead.")
public class DrunkenAI extends ExternalSearchWrapperV1 {

	private double drunkenness;

	@Override
	public String search(final WorkerListener searchListener, final Domain domain, final Book endings) throws Exception {
		final String move = wrapped.search(searchListener, domain, endings);
		final ThreadLocalRandom rand = ThreadLocalRandom.current();
		return rand.nextDouble() < drunkenness ? domain.actionDescription(rand.nextInt(domain.numActions())) : move;
	}

	/**
	 * The wrapped search gets this search's time, depth and iteration limits where they are given,
	 * and keeps its own defaults otherwise.
	 */
	@Override
	public void init(final Map<String, Object> details) {
		final Map<String, Object> defaults = defaults();
		wrapped = SearchUtils.setParams((String) details.getOrDefault("search", defaults.get("search")), (Double) details.get("maxSearchSecs"),
				(Integer) details.get("searchDepth"), (Integer) details.get("maxIterations"));
		drunkenness = JSONUtilities.findDouble(details, "drunkenness", defaults);
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("search", "UCT");
		defaults.put("drunkenness", 0.25);

		return defaults;
	}
}
