package search;

import static org.junit.Assert.*;

import org.junit.Test;

import example.TicTacToe;
import search.node.AlphaBetaNode;
import search.node.Node;

public class MinimaxSearchesTest {
	@Test
	public void everyMinimaxSearchPlaysTheWinningSquare() throws Exception {
		for (final String name : new String[] { "AlphaBeta", "FullAlphaBeta", "ChessAlphaBeta", "MobileAlphaBeta", "Minimax", "MTDf", "ParallelAB" }) {
			final Search s = SearchUtils.setParams(name, 0.5, null, null);
			assertEquals(name, "5", s.search(null, new TicTacToe("OO.XX...."), null));
			assertEquals(name, 1, s.stats().get(Search.DEPTH_KEY));
		}
	}

	@Test
	public void alphaBetaBlocksAndEvaluatesAtItsHorizon() throws Exception {
		// O threatens 2-4-6 and X has no win: every move but the block loses at ply 2.
		final Search s = SearchUtils.setParams("AlphaBeta", 0.5, 2, null);
		assertEquals("6", s.search(null, new TicTacToe("X.O.OX..."), null));
		assertEquals(2, s.stats().get(Search.DEPTH_KEY));
		// At depth 1 the heuristic alone decides: the centre stands in the most open lines.
		assertEquals("4", SearchUtils.setParams("AlphaBeta", 0.5, 1, null).search(null, new TicTacToe(), null));
	}

	@Test
	public void fullAlphaBetaProvesTheForcedWin() throws Exception {
		// Blocking at 2 also forks 0-1-2 and 2-5-8, so X wins at ply 3.
		final Search s = SearchUtils.setParams("FullAlphaBeta", 0.5, null, null);
		assertEquals("2", s.search(null, new TicTacToe("X...O.O.X"), null));
		final Node best = ((Node[]) s.stats().get(Search.KEY_SORTED_NODES))[0];
		assertEquals(Search.MAX_VAL - 3 * Search.WIN_DILUTION_FACTOR, ((AlphaBetaNode) best).value);
		assertTrue(((AlphaBetaNode) best).value > Search.WIN_THRESHOLD);
	}
}
