package search;

import static search.hybrid.Constants.AB_IDX;
import static search.hybrid.Constants.GUCT_IDX;

import aiai.core.domain.Domain;
import aiai.core.domain.game.MinimaxGame;
import aiai.core.utility.ClassDescription;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import search.book.Book;
import search.hybrid.NodeStrategy;
import search.hybrid.SearchTask;
import search.node.Node;

/**
 * Runs GUCT and, for a heuristic MinimaxGame, Negamax side by side, each on its own thread, then
 * plays the move of the first NodeStrategy that applies.
 */
@ClassDescription(desc = "GUCT and Negamax side by side, then the first NodeStrategy that applies.")
public class Hybrid extends BaseSearch {

	private Node rootNode;

	@Override
	void resetSearch(final Domain dom) {
		isSearchValid = false;
	}

	/**
	 * Both searches get this search's time and iteration limits. Their roots, stats and moves
	 * become this search's through the chosen strategy.
	 */
	@Override
	protected String continueSearch(final WorkerListener searchListener, final Domain dom, final Book endings) throws Exception {
		final Search[] searches = new Search[2];
		searches[GUCT_IDX] = SearchUtils.setParams(new GUCT(), (double) searchMaxSeconds, null, searchMaxIterations);
		if (dom instanceof MinimaxGame && dom.isHeuristic()) {
			searches[AB_IDX] = SearchUtils.setParams(new Negamax(), (double) searchMaxSeconds, null, searchMaxIterations);
		}
		final int tasks = searches[AB_IDX] == null ? 1 : 2;
		final CountDownLatch latch = new CountDownLatch(tasks);
		final ExecutorService executor = Executors.newFixedThreadPool(tasks);
		final List<Future<String>> results = new ArrayList<>();
		for (final Search s : searches) {
			// Each task searches its own copy; the AB slot stays null when there is no Negamax.
			results.add(s == null ? null : executor.submit(new SearchTask(s, searchListener, latch, dom.deepCopy(), endings)));
		}
		// The submitted tasks still run; the threads end with them.
		executor.shutdown();
		latch.await();

		final int eIdx = endings == null ? -1 : endings.getBestMoveFromPosition(dom);
		// RANDOM, the last strategy, always applies.
		final NodeStrategy[] strategies = NodeStrategy.values();
		int i = 0;
		while (!strategies[i].doesStrategyApply(dom, searches, results, endings, eIdx)) {
			i++;
		}
		final NodeStrategy strategy = strategies[i];
		rootNode = strategy.getRoot(dom, searches, results, endings, eIdx);
		stats.clear();
		stats.putAll(strategy.stats(dom, searches, results, endings, eIdx));
		isSearchValid = true;
		return dom.actionDescription(strategy.bestMoveIndex(dom, searches, results, endings, eIdx));
	}

	@Override
	public Node rootNode() {
		return rootNode;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.META, SearchTypes.MONTE_CARLO, SearchTypes.TREE);
	}
}
