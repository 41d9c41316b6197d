/*
 * Checks Negamax's moves, depth and time limits, stats and stop handling. It also checks UCT2's
 * rollouts and its single-move shortcut, the registry's name lookup and toString, and pondering
 * after a predicted move. StoppingListener, which OtherSearchesTest also uses, answers every stop
 * query with true.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import example.TicTacToe;
import search.node.AlphaBetaNode;
import search.node.Node;

/**
 * Negamax, UCT2, the registry and pondering, on the example's board.
 */
public class SearchInfrastructureTest {

	@Test
	public void negamaxPlaysTheWinAndBlocksTheOnlyThreat() throws Exception {
		final Search s = SearchUtils.setParams("Negamax", 0.5, null, null);
		// X completes row 0-1-2 with square 2.
		assertEquals("2", s.search(null, new TicTacToe("XX.OO...."), null));
		// O's 4 and 5 threaten 3-4-5 and X has no win, so 3 is the only move that does not lose.
		assertEquals("3", s.search(null, new TicTacToe("X...OO..X"), null));
		assertTrue(s.isSearchValid());
	}

	@Test(timeout = 10000)
	public void negamaxHonoursDepthAndTimeAndFillsStats() throws Exception {
		final Search deep = SearchUtils.setParams("Negamax", SearchUtils.TIME_UNLIMITED, 2, null);
		final TicTacToe game = new TicTacToe();
		final String move = deep.search(null, game, null);
		final Node[] sorted = (Node[]) deep.stats().get(Search.KEY_SORTED_NODES);
		assertEquals(2, deep.stats().get(Search.DEPTH_KEY));
		// The empty board has nine root moves, and each gets a sorted node and a NodeStats entry.
		assertEquals(9, sorted.length);
		assertEquals(9, ((List<?>) deep.stats().get(Search.KEY_NODE_STATS)).size());
		// The chosen move comes first, and no value rises after it.
		assertEquals(move, game.actionDescription(sorted[0].n()));
		for (int i = 1; i < sorted.length; i++) {
			assertTrue(((AlphaBetaNode) sorted[i - 1]).value >= ((AlphaBetaNode) sorted[i]).value);
		}

		final Search timed = SearchUtils.setParams("Negamax", 0.2, null, null);
		final long start = System.currentTimeMillis();
		timed.search(null, new TicTacToe(), null);
		// A limit of 0.2 seconds must end well under a second, which leaves slack for overhead.
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	@Test(timeout = 10000)
	public void aStopRequestEndsNegamax() throws Exception {
		final Search s = SearchUtils.setParams("Negamax", SearchUtils.TIME_UNLIMITED, null, null);
		s.search(new StoppingListener(), new TicTacToe(), null);
		// A search stopped at once leaves isSearchValid false.
		assertFalse(s.isSearchValid());
	}

	@Test
	public void uct2PlaysTheWinAndShortcutsASingleMove() throws Exception {
		final Search s = SearchUtils.setParams("UCT2", 0.3, null, null);
		assertEquals("2", s.search(null, new TicTacToe("XX.OO...."), null));
		assertEquals("8", s.search(null, new TicTacToe("XOXXOOOX."), null));
		// With one free square the move comes after a single counted iteration, and the root gets
		// no visits.
		assertEquals(1, s.stats().get(Search.ITS_KEY));
		assertEquals(0, s.rootNode().visits());
	}

	@Test(timeout = 10000)
	public void uct2ScoresEachLeafByPlayingTheGameOut() throws Exception {
		// If O takes square 2, X completes 0-4-8; square 0 draws.
		final Search s = SearchUtils.setParams("UCT2", SearchUtils.TIME_UNLIMITED, null, 2);
		s.search(null, new TicTacToe(".O.XXOOXX"), null);
		// Two iterations give one rollout per free square for O. Square 0 leads to a draw with
		// mean 0, while square 2 lets X complete 0-4-8, a mean of -1 from O's side.
		assertEquals(0, s.rootNode().nthChild(0).meanValue(), 0);
		assertEquals(-1, s.rootNode().nthChild(1).meanValue(), 0);
	}

	@Test
	public void theRegistryBuildsAndFindsEverySearch() {
		for (final Class<? extends Search> c : SearchUtils.listAllSearches()) {
			// Each listed class must be found by its simple name.
			assertSame(c.getSimpleName(), c, SearchUtils.namedSearch(c.getSimpleName()).getClass());
		}
		// Lookup also takes a fully qualified name and a lower-case simple name; an unknown, empty
		// or null name gives null.
		assertSame(search.pn.PN.class, SearchUtils.namedSearch("search.pn.PN").getClass());
		assertSame(Negamax.class, SearchUtils.namedSearch("negamax").getClass());
		assertNull(SearchUtils.namedSearch("NoSuchSearch"));
		assertNull(SearchUtils.namedSearch(""));
		assertNull(SearchUtils.namedSearch(null));
		// Only the time is set; the depth and the switches keep their defaults.
		assertEquals("Negamax + focqBK (t=0.25s)", SearchUtils.setParams("Negamax", 0.25, null, null).toString());
		final List<String> debuggable = Arrays.asList(SearchUtils.listDebuggableABSearches());
		assertTrue(debuggable.contains("Negamax"));
		assertFalse(debuggable.contains("UCT2"));
	}

	@Test(timeout = 10000)
	public void ponderSearchesThePositionAfterThePredictedMove() throws Exception {
		final TicTacToe game = new TicTacToe();
		final Search s = SearchUtils.setParams("Negamax", SearchUtils.TIME_UNLIMITED, 2, null);
		final String move = s.search(null, game, null);
		final Node predicted = ((Node[]) s.stats().get(Search.KEY_SORTED_NODES))[0];
		// Ponders on the first sorted node, the predicted reply. The new root then has 8 actions
		// and belongs to player 2, while the game passed in keeps its 9 actions.
		s.ponder(null, game, null, predicted, move);
		assertEquals(8, s.rootNode().numActions());
		assertEquals(2, s.rootNode().scoreOwner());
		assertEquals(9, game.numActions());
	}

	/**
	 * A listener that asks every search to stop at once.
	 */
	static class StoppingListener implements WorkerListener {
		@Override
		public void startWork(final int type) {
		}

		@Override
		public void reportProgress(final int steps) {
		}

		@Override
		public void reportProgress(final String text) {
		}

		@Override
		public void reportProgress(final String text, final int[] xy, final int channel) {
		}

		@Override
		public void endWork(final String text) {
		}

		@Override
		public boolean isStopRequested() {
			// Always true, so any search that checks it stops at its first check.
			return true;
		}

		@Override
		public void stop() {
		}
	}
}
