/*
 * Checks the alpha-beta family, Minimax, MTDf and Negamax on tic-tac-toe and on a take-1-to-3 Nim
 * defined here. The tests cover the move each search plays, the depth and values it leaves in its
 * stats or root, and which searches accept a game that reports no heuristic.
 */
package search;

import static org.junit.Assert.*;

import aiai.core.domain.game.MinimaxGame;

import java.util.Arrays;

import org.junit.Test;

import example.TicTacToe;
import search.node.AlphaBetaNode;
import search.node.Node;

public class MinimaxSearchesTest {
	@Test
	public void everyMinimaxSearchPlaysTheWinningSquare() throws Exception {
		// Each search gets half a second. X to move completes row 3-4-5 with square 5.
		for (final String name : new String[] { "AlphaBeta", "FullAlphaBeta", "ChessAlphaBeta", "MobileAlphaBeta", "Minimax", "MTDf", "ParallelAB" }) {
			final Search s = SearchUtils.setParams(name, 0.5, null, null);
			assertEquals(name, "5", s.search(null, new TicTacToe("OO.XX...."), null));
			// A win at the first ply leaves the reported depth at 1 for every search in the list.
			assertEquals(name, 1, s.stats().get(Search.DEPTH_KEY));
		}
	}

	@Test
	public void alphaBetaBlocksAndEvaluatesAtItsHorizon() throws Exception {
		// O threatens 2-4-6 and X has no win: every move but the block loses at ply 2.
		final Search s = SearchUtils.setParams("AlphaBeta", 0.5, 2, null);
		assertEquals("6", s.search(null, new TicTacToe("X.O.OX..."), null));
		// The third setParams argument is the depth, and the stats report that same depth.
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
		// A win at ply 3 is worth MAX_VAL minus three dilution steps, which abValueDescription
		// shows as win in 3.
		assertEquals(Search.MAX_VAL - 3 * Search.WIN_DILUTION_FACTOR, ((AlphaBetaNode) best).value);
		assertTrue(((AlphaBetaNode) best).value > Search.WIN_THRESHOLD);
	}

	@Test
	public void mtdfMatchesAlphaBetaWhereAPositionRecursAtAnotherPly() throws Exception {
		// Pile 4 is met at plies 1 and 3, with other remaining depths and win distances.
		final Search ab = SearchUtils.setParams("AlphaBeta", 5d, 3, null), mtdf = SearchUtils.setParams("MTDf", 5d, 3, null);
		// Both searches get the same depth and time, and they must agree on the move and on the
		// root's value.
		assertEquals(ab.search(null, new Nim(7, true), null), mtdf.search(null, new Nim(7, true), null));
		assertEquals(((AlphaBetaNode) ab.rootNode()).value, ((AlphaBetaNode) mtdf.rootNode()).value);
	}

	@Test
	public void onlySearchesThatNeedNoHeuristicTakeANonHeuristicGame() throws Exception {
		// AlphaBeta refuses a Nim that reports no heuristic, while FullAlphaBeta accepts it. From
		// 7 stones, taking 3 leaves 4, a multiple of four, which loses for the player to move.
		assertFalse(new AlphaBeta().isCompatible(new Nim(7, false)));
		assertTrue(new FullAlphaBeta().isCompatible(new Nim(7, false)));
		assertEquals("3", SearchUtils.setParams("FullAlphaBeta", 5d, null, null).search(null, new Nim(7, false), null));
	}

	@Test
	public void minimaxRootChildrenCarryExactValues() throws Exception {
		final Search s = SearchUtils.setParams("Minimax", 5d, null, null);
		s.search(null, new TicTacToe("XO......."), null);
		for (final AlphaBetaNode child : ((AlphaBetaNode) s.rootNode()).children()) {
			// A description starting with >= or <= would be a bound rather than a value; Minimax
			// must give every root child an exact value.
			assertFalse(child.valueDescription(), child.valueDescription().matches("[<>]=.*"));
		}
	}

	@Test
	public void negamaxScoresAGameEndInQuiescenceForTheHorizonsPlayer() throws Exception {
		// Taking 3 of 4 leaves one stone, which the opponent takes to win.
		assertEquals("1", SearchUtils.setParams("Negamax", 5d, 1, null).search(null, new Nim(4, true), null));
	}

	/**
	 * Take-1-to-3 Nim: action n takes n + 1 stones, and whoever takes the last stone wins.
	 */
	private static final class Nim implements MinimaxGame {
		private final boolean heuristic;
		/**
		 * pile is the number of stones left, and moves counts the actions applied; it decides the
		 * mover, with player 1 on an even count.
		 */
		private int pile, moves;

		Nim(final int pile, final boolean heuristic) {
			this.pile = pile;
			this.heuristic = heuristic;
		}

		/**
		 * The copy also carries moves, so it keeps the same player to move and the same hash.
		 */
		@Override public Nim deepCopy() { final Nim copy = new Nim(this.pile, this.heuristic); copy.moves = this.moves; return copy; }
		@Override public int numAgents() { return 2; }
		@Override public int getOwner() { return 1 + this.moves % 2; }
		/**
		 * At most three actions, and fewer on a smaller pile, so no action takes more stones than
		 * remain.
		 */
		@Override public int numActions() { return Math.min(3, this.pile); }
		@Override public void applyNthAction(final int n) { this.pile -= n + 1; this.moves++; }
		@Override public boolean isTerminal() { return this.pile == 0; }
		/**
		 * On an empty pile the owner is the player now to move, who did not take the last stone,
		 * so that player loses and the other wins.
		 */
		@Override public int mcScore(final int ownerId) { return ownerId == getOwner() ? MC_LOSS : MC_WIN; }
		@Override public void prepareForSearch() { }
		@Override public void reify() { }
		@Override public void evaluate() { }
		/**
		 * The order 0, 1, 2, cut to the actions that exist.
		 */
		@Override public int[] recommendedMoveOrder(final int player, final int searchDepth, final int depth, final int limit) { return Arrays.copyOf(new int[] { 0, 1, 2 }, numActions()); }
		/**
		 * The hash uses only the pile and the parity of moves, so pile 4 reached at plies 1 and 3
		 * shares one entry.
		 */
		@Override public long hash() { return 2 * this.pile + this.moves % 2; }
		@Override public long relativeActionHash(final int n) { return 0; }
		@Override public long lastHashDelta() { return 0; }
		@Override public boolean isHeuristic() { return this.heuristic; }
		@Override public String actionDescription(final int n) { return Integer.toString(n + 1); }
		@Override public int historyCount() { return this.moves; }
		@Override public String name() { return "Nim"; }
		/**
		 * A pile of one is the only unstable position, since the mover can take the last stone.
		 */
		@Override public boolean isStable() { return this.pile != 1; }
		@Override public int[] calcHeuristics() { return new int[3]; }
	}
}
