package search;

import aiai.core.domain.Domain;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.node.Node;
import search.util.NodeSorters;

/**
 * Settings shared by the searches, and a search as a reset followed by a continue.
 */
public abstract class BaseSearch implements Search {

	protected boolean isSearchValid, quietMode = true, allowShortcuts = true;
	protected int searchMaxIterations = -1, rootSelectionMode = NodeSorters.MOST_VISITS;
	/**
	 * A negative limit disables that limit.
	 */
	protected float searchMaxSeconds = 1f;
	protected double expConst = 1d;
	protected final Map<String, Object> stats = new HashMap<>();

	/**
	 * Prepares a fresh tree for the given state.
	 */
	abstract void resetSearch(Domain dom);

	protected abstract String continueSearch(WorkerListener searchListener, Domain dom, Book endings) throws Exception;

	/**
	 * Applies the n'th action; searches make their moves through it, so a subclass can record
	 * them.
	 */
	protected void applyAction(final Domain dom, final int n) {
		dom.applyNthAction(n);
	}

	@Override
	public String search(final WorkerListener searchListener, final Domain dom, final Book endings) throws Exception {
		resetSearch(dom);
		return continueSearch(searchListener, dom, endings);
	}

	/**
	 * Searches, on a copy, the position after the predicted move, so the tree is ready if it is
	 * played.
	 */
	@Override
	public void ponder(final WorkerListener searchListener, final Domain dom, final Book endings, final Node predictedMove, final String moveDesc) throws Exception {
		final Domain next = dom.deepCopy();
		next.applyNthAction(predictedMove.n());
		search(searchListener, next, endings);
	}

	@Override
	public boolean isSearchValid() {
		return this.isSearchValid;
	}

	@Override
	public Map<String, Object> stats() {
		return this.stats;
	}

	@Override
	public void init(final Map<String, Object> params) {
		final Map<String, Object> defaults = defaults();

		this.searchMaxSeconds = (float) JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		this.searchMaxIterations = JSONUtilities.findInt(params, "maxIterations", defaults);
		this.quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
		this.allowShortcuts = JSONUtilities.findBoolean(params, "allowShortcuts", defaults);
		this.rootSelectionMode = JSONUtilities.findInt(params, "rootSelectionMode", defaults);
		this.expConst = JSONUtilities.findDouble(params, "expConst", defaults);
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("maxSearchSecs", 1d);
		defaults.put("maxIterations", SearchUtils.ITERATIONS_UNLIMITED);
		defaults.put("quietMode", Boolean.TRUE);
		defaults.put("allowShortcuts", Boolean.TRUE);
		defaults.put("rootSelectionMode", NodeSorters.MOST_VISITS);
		defaults.put("expConst", 1d);

		return defaults;
	}

	@Override
	public boolean isCompatible(final Domain d) {
		return true;
	}
}
