/*
 * Runs an iterative-deepening negamax search with alpha-beta cutoffs over a MinimaxGame and
 * returns the chosen action's description. resetSearch must run first, because it builds the root
 * node and fresh position and move hash tables, and clears the principal variation. continueSearch
 * then sets a wall-clock deadline and calls startNegamax, which deepens one ply per pass. negamax
 * recurses through checkPosition, which plays a move on a copy and negates the child's score when
 * the player to move changes. getOrder ranks moves using the position table's best move and
 * killer, the last pass's principal variation and the move table's history counts, while heuristic
 * scores positions at the horizon.
 */
package search;

import aiai.core.Definitions;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FastMaths;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.ab.Line;
import search.ab.Range;
import search.ab.TimeoutException;
import search.book.Book;
import search.hash.ABMoveHashEntry;
import search.hash.ABPosHashEntry;
import search.hash.HashTable;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.util.Formatting;
import search.util.NodeHelper;
import search.util.NodeSorters;

/**
 * Negamax algorithm
 */
@ClassDescription(desc = "Negamax")
public final class Negamax extends MinimaxBase
	{
	/**
	 * Move-ordering and evaluation switches; init replaces every one of them from the parameter
	 * map.
	 */
	private boolean useGameOrder = true, useBestMoves = true, useKillers = true,
					useQuiescence = true, failFast = true,
					useHistoryHeuristic = true;
	/**
	 * positionTable is keyed by the state hash and keeps each position's best move, last killer
	 * and cached heuristic; moveTable is keyed by relativeActionHash and keeps the history and
	 * butterfly counters used in ordering.
	 */
	public HashTable moveTable, positionTable;
	private int tableSize = 24;
	private static final int MOVE_TABLE_SIZE = 16;
	/**
	 * Time of the last progress report, -1 before any, so reports go out at most once every 100
	 * ms.
	 */
	private long reportT = -1;
	/**
	 * Line from the last fully completed pass; a pass cut off by the timeout never replaces it.
	 */
	private Line pv;
	public List<int[]> pvHistory;

	private int greatestDepth;

	private long startT, stopT;
	/**
	 * Horizon of the current pass: negamax switches to heuristic once depth reaches it.
	 */
	private int	searchDepth;
	
	@Override
	public void resetSearch(final MinimaxGame domain)
		{
		final int n = domain.numActions();
		// The root holds a child slot for each of the n actions; children are only ever added at
		// the root, by checkPosition.
		rootNode = new AlphaBetaNode(domain.getOwner(), null, 0, n);
		activePlayer = domain.getOwner();
		iterations = 0;
		
		// New tables on each reset, so counters and cached scores never carry over from an earlier
		// search.
		moveTable = new HashTable(ABMoveHashEntry.class, MOVE_TABLE_SIZE);
		positionTable = new HashTable(ABPosHashEntry.class, tableSize);
				
		searchDepth = 0;
		pv = null;
		pvHistory = new ArrayList<>();	

		isSearchValid = false;
		/* let domain preprocess anything before the search starts */
		domain.prepareForSearch();
		}

	@Override
	public String continueSearch(final WorkerListener searchListener, final MinimaxGame domain, final Book endings) throws Exception
		{
		// Searching a copy leaves the caller's domain unchanged.
		final MinimaxGame d = domain.deepCopy();
		listener = searchListener;
		isSearchValid = true;
		startT = System.currentTimeMillis();
		// Deadline in milliseconds, e.g. searchMaxSeconds 1.5 gives startT + 1500.
		stopT = startT + (long) (searchMaxSeconds * 1000d);
		stats.clear();
		if (listener != null)
			listener.startWork(1000);
		startNegamax(d);
		if (!quietMode)
			System.out.println("Move table stats: " + moveTable.report());
		if (!quietMode)
			System.out.println("Position table stats: " + positionTable.report());
		Node bestNode = null;
		// The chosen move is the root child at the first index of the best line.
		if (pv != null && pv.moves.length > 0)
			bestNode = rootNode.nthChild(pv.moves[0]);
		if (bestNode != null)
			{
			final String bestMoveLabel = d.actionDescription(bestNode.n());
			if (listener != null)
				listener.endWork("Selected move " + bestMoveLabel + ", depth=" + pv.moves.length + ", " + Definitions.nodp.format(iterations / ((System.currentTimeMillis() - startT) / 1000d)) + "its/s");

			final Node[] options = NodeSorters.abSort(rootNode, bestNode, d.getOwner());

			stats.put(KEY_SORTED_NODES, options);
			NodeHelper.fillStats(d, rootNode, stats, iterations, (System.currentTimeMillis() - startT) / 1000d);
			stats.put(DEPTH_KEY, pv.moves.length);
			return bestMoveLabel;
			}
		// With no line or no matching root child, the search is marked invalid and a random action
		// index is returned.
		Formatting.debugDomain(d);

		isSearchValid = false;
		return d.actionDescription(rand.nextInt(d.numActions()));
		}

	private void startNegamax(final MinimaxGame domain) throws Exception
		{
		final AlphaBetaNode rawRoot = (AlphaBetaNode) rootNode;

		// A maxDepth of zero or less, as with the default -1, leaves only the breaks below to end
		// the loop.
		while (maxDepth <= 0 || searchDepth <= maxDepth)
			{
			try
				{
				final MinimaxGame domState = domain.deepCopy();
				final Range range = new Range(MIN_VAL, MAX_VAL);
				final Line passV = new Line(pvHistory);
				
				final long start = System.currentTimeMillis();

				final int score = negamax(rawRoot, domState, 0, passV, range.minValue, range.maxValue);
				final long lastSearchT = System.currentTimeMillis() - start;
	
				rawRoot.setValue(score, searchDepth, range.minValue, range.maxValue);
				rawRoot.setVisits(iterations);
				rawRoot.setPV(passV.moves, searchDepth);
				pv = passV;

				// Terminal scores sit near plus or minus MAX_VAL (see terminalState), so a result
				// beyond half of it is a forced win or loss that deeper passes cannot change.
				if (score < -(MAX_VAL / 2) || score > MAX_VAL / 2)
					break;		// win for this agent or opponent, no need to search deeper
				// Assumes the next pass takes at least as long as the last: with 300 ms left and a
				// 400 ms last pass, the loop stops now.
				if (searchMaxSeconds > 0 && System.currentTimeMillis() + lastSearchT > stopT)
					break;
				}
			catch (final TimeoutException t)
				{
				if (!quietMode)
					System.out.println("Early exit at depth " + searchDepth + " after " + (System.currentTimeMillis() - startT) + "ms - interrupted mid-pass");
				break;			// out of time
				}

			searchDepth++;
			}
		}

	/**
	 * Returns the score for the player to move in domState within the window minV..maxV. The clock
	 * and stop request are checked at every node, so a timeout can abort anywhere in the tree.
	 */
	private int negamax(final AlphaBetaNode parent, final MinimaxGame domState, final int depth, final Line parentLine, final int minV, final int maxV) throws Exception
		{
		if (searchMaxSeconds > 0)
			if (System.currentTimeMillis() > stopT)
				throw new TimeoutException();
		if (listener != null && listener.isStopRequested())
			throw new TimeoutException();
		if (domState.isTerminal())
			return terminalState(domState, depth);

		final ABPosHashEntry entry = (ABPosHashEntry) positionTable.getOrCreate(domState.hash());

		if (depth == searchDepth)
			return heuristic(domState, entry, depth);
		final Range range = new Range(minV, maxV);
		int v = MIN_VAL;

		// Tries the stored best move before building the full order, so a cutoff from it skips
		// getOrder entirely.
		if (failFast)
			{
			final int bestResponse = entry.bestMove;

			if (bestResponse >= 0 && bestResponse < domState.numActions())
				{
				v = checkPosition(parent, domState, entry, depth, range, parentLine, v, bestResponse);
				if (range.maxValue <= range.minValue)
					return v;
				}
			}

		// When failFast is on, getOrder leaves out the best move just searched.
		final int[] order = getOrder(domState, entry, depth);

		for (final int moveIndex : order)
			{
			v = checkPosition(parent, domState, entry, depth, range, parentLine, v, moveIndex);
			if (range.maxValue <= range.minValue)
				{
				// Moves searched before the cutoff move gain butterfly counts and the cutoff move
				// gains a history count; getOrder promotes moves whose history count exceeds their
				// butterfly count.
				if (useHistoryHeuristic)
					{
					for (final int mv : order)
						{
						if (mv == moveIndex)
							break;
						final long hash = domState.relativeActionHash(mv);
						final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
						mvEntry.butterflyValue++;
						}
					final long hash = domState.relativeActionHash(moveIndex);
					final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(hash);
					mvEntry.histValue++;
					}
				// Stored as this position's killer, which getOrder tries early on the next visit.
				entry.lastKiller = moveIndex;
				return entry.setHistory(searchDepth, depth, v, range.minValue, range.maxValue);
				}
			}

		// Reached only when every move was searched without a cutoff.
		report(range.minValue, range.maxValue, depth);
		return entry.setHistory(searchDepth, depth, v, range.minValue, range.maxValue);
		}

	/**
	 * Searches one move and folds its score into v and the shared range, returning the new best
	 * value.
	 */
	private int checkPosition(final AlphaBetaNode parent, final MinimaxGame domState, final ABPosHashEntry entry, final int depth, final Range range, final Line parentLine, int v, final int moveIndex) throws Exception
		{
		final MinimaxGame nextState = domState.deepCopy();										
		nextState.applyNthAction(moveIndex);												// play out

		// Snapshot so the iterations spent below this move can be credited to its root child.
		final int its = iterations;															// hard boundary for iteration counting below...
		// XOR of the two hashes identifies the move relative to this position; getOrder compares
		// it with relativeActionHash.
		final long deltaHash = nextState.hash() ^ domState.hash();
		final Line myLine = new Line(moveIndex, nextState.hash(), deltaHash);
		
		// If the same player moves again, the score and window pass through unchanged; otherwise
		// both are negated, so a window of [-10, 50] becomes [-50, 10] for the child.
		final int score = domState.getOwner() == nextState.getOwner() ? negamax(null, nextState, depth + 1, myLine, range.minValue, range.maxValue) : -negamax(null, nextState, depth + 1, myLine, -range.maxValue, -range.minValue);

		// Only the root call passes a parent; recursive calls pass null.
		if (parent != null) // log in tree if we're planting in a tree!
			updateChild(parent, domState.getOwner(), nextState, moveIndex, iterations - its, score, searchDepth, range);
		if (score > v)
			{
			v = score;
			entry.bestMove = moveIndex;

			range.minValue = Math.max(range.minValue, v);
			//*one* < is what we should have, if we have better
			if (range.maxValue <= range.minValue)
				return v;

			parentLine.merge(myLine);
			}
		return v;
		}

	/**
	 * Builds the move order without duplicates: first any move matching the last pass's line at
	 * this depth, then the stored best move, then the killer, then moves with more history than
	 * butterfly counts, and finally the game's recommended order or a random permutation.
	 */
	private int[] getOrder(final MinimaxGame domState, final ABPosHashEntry entry, final int depth)
		{
		final int actionCount = domState.numActions();
		final boolean[] isInList = new boolean[actionCount];
		final int[] results = new int[actionCount];
		int pos = 0;
		final int[] order = useGameOrder ? (domState.recommendedMoveOrder(activePlayer, searchDepth, depth, -1)) : FastMaths.randomPermutation(rand, actionCount);

		// Under failFast, negamax has already searched the best move, so it is marked here and
		// never added.
		if (failFast)
			{
			final int bestResponse = entry.bestMove;

			if (bestResponse >= 0 && bestResponse < domState.numActions())
				isInList[bestResponse] = true;
			}

		final long currentHash = domState.hash();
		if (depth < pv.moves.length)
			for (int mv = 0; mv < actionCount; mv++)
				if (!isInList[mv])
					{
					final long mvHash = domState.relativeActionHash(mv);
					// A move matches if its relative hash equals the line's delta hash or if it
					// leads to the line's resulting hash.
					if (pv.dhashes[depth] == mvHash || pv.hashes[depth] == (mvHash ^ currentHash))
						{
						results[pos++] = mv;
						isInList[mv] = true;
						}
					}
		if (useBestMoves)
			{
			final int bestResponse = entry.bestMove;

			if (bestResponse >= 0 && bestResponse < isInList.length && !isInList[bestResponse])
				{
				results[pos++] = bestResponse;
				isInList[bestResponse] = true;
				}
			}

		if (useKillers)
			{
			final int k = entry.lastKiller;

			if (k >= 0 && k < isInList.length && !isInList[k])
				{
				results[pos++] = k;
				isInList[k] = true;
				}
			}

		if (useHistoryHeuristic)
			for (int mv = 0; mv < actionCount; mv++)
				if (!isInList[mv])
					{
					final long mvHash = domState.relativeActionHash(mv);
					final ABMoveHashEntry mvEntry = (ABMoveHashEntry) moveTable.getOrCreate(mvHash);
					if (mvEntry.butterflyValue < mvEntry.histValue)
						{
						results[pos++] = mv;
						isInList[mv] = true;
						}
					}

		for (final int mv : order)
			if (!isInList[mv])
				{
				results[pos++] = mv;
				isInList[mv] = true;
				}
		// The result is shorter than the action count when moves were marked but never added, or
		// when the base order left some out: with five actions and failFast excluding one, four
		// indices come back.
		if (pos == results.length)
			return results;
		return Arrays.copyOf(results, pos);
		}

	private void report(final int vMin, final int vMax, final int depth)
		{
		if (listener != null)
			{
			if (reportT == -1 || (System.currentTimeMillis() - reportT >= 100))
				{
				reportT = System.currentTimeMillis();
				greatestDepth = Math.max(greatestDepth, depth);
				listener.reportProgress("its=" + Formatting.itsDescription(iterations) + ", score=[" + Formatting.abValueDescription(vMin) + "<=v<=" + Formatting.abValueDescription(vMax) + ", ply=" + depth + "/" + greatestDepth, Arrays.copyOf(pv.moves, pv.moves.length), depth);
				if (searchMaxSeconds > 0)
					listener.reportProgress((int) ((System.currentTimeMillis() - startT) / searchMaxSeconds));
				}
			}
		}

	/**
	 * Creates the child lazily, overwrites its value with the latest pass and adds that pass's
	 * iterations to its visits.
	 */
	private static void updateChild(final AlphaBetaNode parent, final int owner, final MinimaxGame state, final int idx, final int its, final int score, final int searchDepth, final Range range)
		{
		AlphaBetaNode child = parent.nthChild(idx);
		if (child == null)
			parent.addChild(child = new AlphaBetaNode(owner, parent, idx, state.numActions()));
		child.setValue(score, searchDepth, range.minValue, range.maxValue);
		child.setVisits(child.visits() + its);
		}

	@Override
	public void init(final Map<String, Object> params)
		{
		final Map<String, Object> defaults = defaults();

		// Parameter keys differ from field names: searchDepth sets maxDepth, useCountermoves sets
		// useBestMoves and useHistory sets useHistoryHeuristic; defaults() supplies the fallback
		// map.
		searchMaxSeconds = (float) JSONUtilities.findDouble(params, "maxSearchSecs", defaults);
		quietMode = JSONUtilities.findBoolean(params, "quietMode", defaults);
		maxDepth = JSONUtilities.findInt(params, "searchDepth", defaults);

		useGameOrder = JSONUtilities.findBoolean(params, "useGameOrder", defaults);
		useBestMoves = JSONUtilities.findBoolean(params, "useCountermoves", defaults);
		useQuiescence = JSONUtilities.findBoolean(params, "useQuiescence", defaults);
		failFast = JSONUtilities.findBoolean(params, "failFast", defaults);
		useKillers = JSONUtilities.findBoolean(params, "useKillers", defaults);
		useHistoryHeuristic = JSONUtilities.findBoolean(params, "useHistory", defaults);
		tableSize = JSONUtilities.findInt(params, "hashTableSize", defaults);
		}

	@Override
	public Map<String, Object> defaults()
		{
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("maxSearchSecs", 1d);
		defaults.put("quietMode", Boolean.TRUE);
		// -1 means no depth limit for the deepening loop.
		defaults.put("searchDepth", -1);
		defaults.put("useGameOrder", Boolean.TRUE);
		defaults.put("useCountermoves", Boolean.TRUE);
		defaults.put("useQuiescence", Boolean.TRUE);
		defaults.put("failFast", Boolean.TRUE);
		defaults.put("useKillers", Boolean.TRUE);
		defaults.put("useHistory", Boolean.TRUE);
		defaults.put("hashTableSize", 20);

		return defaults;
		}

	private String getFlags()
		{
		final StringBuilder sb = new StringBuilder();

		// One letter per enabled option; with all options on, the result is "focqBK".
		if (failFast)
			sb.append("f");
		if (useGameOrder)
			sb.append("o");
		if (useBestMoves)
			sb.append("c");
		if (useQuiescence)
			sb.append("q");
		if (useHistoryHeuristic)
			sb.append("B");
		if (useKillers)
			sb.append("K");

		return sb.toString();
		}

	@Override
	public String toString()
		{
		final StringBuilder sb = new StringBuilder();
		sb.append("Negamax + ");
		sb.append(getFlags());
		sb.append(" (");
		// Only positive limits are shown, so the default depth of -1 prints just the time.
		if (maxDepth > 0)
			sb.append("depth=").append(maxDepth);
		if (searchMaxSeconds > 0)
			{
			if (maxDepth > 0)
				sb.append(", ");
			sb.append("t=").append(Definitions.twodp.format(searchMaxSeconds)).append("s");
			}
		sb.append(")");
		return sb.toString();
		}

	/**
	 * Scores a horizon position for the player to move in domState and counts one iteration.
	 */
	private int heuristic(final MinimaxGame domState, final ABPosHashEntry entry, final int depth)
		{
		iterations++;
		// Zero means not yet computed, so a position whose true score is 0 is evaluated again on
		// every visit.
		if (entry.heuristicValue != 0)
			return entry.heuristicValue;
		MinimaxGame d = domState.deepCopy(); // can't alter domain in this way - continuing search
		int dpth = depth;

		// Quiescence plays the first recommended move until the position is stable. A game end
		// found on the way is scored at the extended depth, for this position's player to move.
		if (useQuiescence)
			while (!d.isStable())
				{
				final int[] moves = d.recommendedMoveOrder(activePlayer, searchDepth, depth, -1);
				dpth++;
				d.applyNthAction(moves[0]);
				if (d.isTerminal())
					return d.getOwner() == domState.getOwner() ? terminalState(d, dpth) : -terminalState(d, dpth);
				}
		final int[] scores = d.calcHeuristics();
		int score = 0;
		// Index 0 is skipped; the owner's entry counts for and the others count against, e.g.
		// scores {x, 30, 20} with owner 1 give 30 - 20 = 10.
		for (int p = 1; p < scores.length; p++)
			{
			score += p == domState.getOwner() ? scores[p] : -scores[p];
			}		
		entry.heuristicValue = score;
		entry.heuristicSelf = scores[domState.getOwner()];

		return score;
		}

	@Override
	public int terminalState(final MinimaxGame domState, final int depth)
		{
		iterations++;
		// Depth scaling prefers quicker wins and slower losses: a win at depth 2 scores MAX_VAL -
		// 200000 and at depth 5 scores MAX_VAL - 500000; any other mcScore result counts as 0.
		switch (domState.mcScore(domState.getOwner()))
			{
			case Searchable.MC_LOSS:
				return -MAX_VAL + WIN_DILUTION_FACTOR * depth;
			case Searchable.MC_DRAW:
				return 0;
			case Searchable.MC_WIN:
				return MAX_VAL - WIN_DILUTION_FACTOR * depth;
			}
		return 0;
		}

	@Override
	public Node rootNode()
		{
		return rootNode;
		}

	@Override
	public Map<String, Object> stats()
		{
		return stats;
		}
	
	@Override
	public EnumSet<SearchTypes> searchTypes()
		{
		return EnumSet.of(SearchTypes.HEURISTIC, SearchTypes.TREE, SearchTypes.BASIC);
		}
	}
