/*
 * Checks the Monte Carlo tree searches on tic-tac-toe. Each one must play an immediate win within
 * an iteration cap. GUCT must prove a forced win and stop early, and must avoid a proven loss at a
 * drawn root. BanditCaching must keep its visit counts from one search to the next.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import example.TicTacToe;
import search.node.Node;
import search.node.SolvingNode;

public class MonteCarloSearchesTest {

	@Test(timeout = 10000)
	public void everySearchPlaysTheWinningSquare() throws Exception {
		for (final String name : new String[] { "UCT", "UCB", "MC", "GUCT", "LGM", "MCTTS", "TDUCT", "BanditCaching", "GRAVE", "GRAVE2" }) {
			// There is no time limit; the fourth argument caps iterations at 2000, and the JUnit
			// timeout bounds the whole loop at ten seconds.
			final Search search = SearchUtils.setParams(name, SearchUtils.TIME_UNLIMITED, null, 2000);
			assertEquals(name, "5", search.search(null, new TicTacToe("OO.XX...."), null));
		}
	}

	/**
	 * X wins only by 0, a fork three moves later; the search stops once the root is known.
	 */
	@Test
	public void guctProvesTheForcedWin() throws Exception {
		final Search search = SearchUtils.setParams("GUCT", 5.0, null, 200000);
		assertEquals("0", search.search(null, new TicTacToe("..OX....."), null));
		final SolvingNode chosen = (SolvingNode) search.rootNode().nthChild(0);
		assertTrue(chosen.isKnown());
		assertEquals(1, chosen.knownScore(1));
		// Fewer iterations than the cap show that the search ended on the proof and not on the
		// limit.
		assertTrue((int) search.stats().get(Search.ITS_KEY) < 200000);
	}

	/**
	 * O must take 4, the only move not proven lost; the most visited child is often a lost one.
	 */
	@Test
	public void guctAvoidsAProvenLossWhenTheRootIsADraw() throws Exception {
		// The search is randomised, so it is run five times to make a pass by chance unlikely.
		for (int i = 0; i < 5; i++) {
			assertEquals("4", SearchUtils.setParams("GUCT", 5.0, null, 200000).search(null, new TicTacToe("..XX...O."), null));
		}
	}

	@Test(timeout = 10000)
	public void banditCachingStartsFromCachedVisits() throws Exception {
		final Search search = SearchUtils.setParams("BanditCaching", SearchUtils.TIME_UNLIMITED, null, 300);
		search.search(null, new TicTacToe("X...O...."), null);
		search.search(null, new TicTacToe("X...O...."), null);
		int visits = 0;
		for (final Node child : search.rootNode().children()) {
			visits += child.visits();
		}
		// Two searches of 300 iterations each on the same position. A total of 600 visits means
		// the second search started from the first one's counts, not from a fresh tree.
		assertEquals(600, visits);
	}
}
