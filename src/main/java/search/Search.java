/*
 * Defines the contract every search implements, plus shared score bounds and stats keys. search
 * returns the chosen move's description, and defaults supplies the map that init reads.
 */
package search;

import aiai.core.domain.Domain;

import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.node.Node;

/* interface to a search method */
public interface Search
	{
	/* no result possible from MC */
	public static final int MC_UNKNOWN = -2;
	/* MC thread died part way through */
	public static final int MC_FAULT = -3;
	/**
	 * Keys into the map returned by stats().
	 */
	public static final String ITS_KEY = "Iterations", DEPTH_KEY = "Depth", SECS_KEY = "Seconds", SPEED_KEY = "Its/sec", KEY_NODE_STATS = "NodeStats", KEY_SORTED_NODES = "SortedNodeList",
					KEY_PV = "PV", KEY_SEARCH_SCORE = "searchScore";
	/**
	 * MAX_VAL is 2^30 - 1, so negating either bound stays in int range. The thresholds mark scores
	 * within 100 dilution steps of a terminal result, e.g. WIN_THRESHOLD is MAX_VAL - 10000000.
	 */
	public static final int MAX_VAL = 1073741823, MIN_VAL = -1073741823, WIN_DILUTION_FACTOR = 100000,
					LOSS_THRESHOLD = MIN_VAL + WIN_DILUTION_FACTOR * 100,
					WIN_THRESHOLD = MAX_VAL - WIN_DILUTION_FACTOR * 100;

	/* searches for _and_ returns reccomended move from given state */
	public String search(WorkerListener searchListener, Domain domain, Book endings) throws Exception;
	
	public void ponder(WorkerListener searchListener, Domain domain, Book endings,Node predictedMove, String moveDesc) throws Exception;

	public boolean isSearchValid();
	
	public abstract Node rootNode();
	
	public abstract Map<String, Object> stats();
	
	public EnumSet<SearchTypes> searchTypes();
	
	public void init(Map<String, Object> details);
	
	public Map<String, Object> defaults();
	
	public boolean isCompatible(Domain d);
	}
