/*
 * Exercises the Hybrid strategy chain, PN's win and draw searches, Random, and the wrappers
 * DrunkenAI, TutorialSearchWrapper and ExternalSearchWrapperV1 on tic-tac-toe. The wrapper helper
 * builds a search from the registry by name, starts from its defaults, changes one key and caps
 * inner iterations, then calls init. Randomised searches are run several times, and the tests
 * assert only on what every run must show.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import example.TicTacToe;
import search.book.endings.EndGameTable;
import search.hash.EndGameEntry;
import search.node.AlphaBetaNode;
import search.node.Node;
import search.node.SolvingNode;

/**
 * Hybrid, PN, Random and the wrapping searches, on the example's board.
 */
public class OtherSearchesTest {

	/**
	 * A wrapper with one parameter set and its inner search limited to 300 iterations.
	 */
	private static Search wrapper(final String name, final String key, final Object value) {
		final Search s = SearchUtils.namedSearch(name);
		final Map<String, Object> params = s.defaults();
		params.put(key, value);
		// This is put after the caller's key, so a caller passing maxIterations would be
		// overridden.
		params.put("maxIterations", 300);
		// init reads every value from this map, and since it starts from the defaults no key is
		// missing.
		s.init(params);
		return s;
	}

	@Test
	public void hybridPlaysTheFirstStrategyThatApplies() throws Exception {
		final Search hybrid = SearchUtils.setParams("Hybrid", 0.3, null, null);
		// ONLY_MOVE answers with a fresh root rather than a search's.
		assertEquals("8", hybrid.search(null, new TicTacToe("XOXXOOOX."), null));
		// With a single legal move the answer comes without a search, so not even action 0 gets a
		// child node.
		assertNull(hybrid.rootNode().nthChild(0));
		// A solved strategy: GUCT's known child or Negamax's winning score.
		assertEquals("5", hybrid.search(null, new TicTacToe("OO.XX...."), null));
		// The free squares are 2, 5, 6, 7 and 8, so action 1 is square 5.
		final Node win = hybrid.rootNode().nthChild(1);
		assertTrue(win instanceof SolvingNode ? ((SolvingNode) win).isKnown() : ((AlphaBetaNode) win).value > Search.WIN_THRESHOLD);
		// ENDGAME: nothing is solved on the empty board in 50 GUCT iterations, and Negamax sees draws.
		final TicTacToe empty = new TicTacToe();
		final EndGameTable table = new EndGameTable(new DomainWrapper(empty));
		((EndGameEntry) table.table.getOrCreate(empty.hash())).best = empty.hash() ^ empty.relativeActionHash(1);
		final Search limited = SearchUtils.setParams("Hybrid", 0.3, null, 50);
		assertEquals("1", limited.search(null, empty, table));
		// The stats record a single iteration, so the move came from the table and not from a
		// 50-iteration search.
		assertEquals(1, limited.stats().get(Search.ITS_KEY));
	}

	@Test
	public void hybridAvoidsGuctsProvenLossWhenTheRootIsADraw() throws Exception {
		for (int i = 0; i < 5; i++) {
			// Hybrid may play GUCT's randomised result, so the check is repeated five times.
			assertEquals("4", SearchUtils.setParams("Hybrid", 0.3, null, null).search(null, new TicTacToe("..XX...O."), null));
		}
	}

	@Test
	public void pnProvesTheWinAtOnceAndThroughAFork() throws Exception {
		final Search pn = SearchUtils.setParams("PN", 0.5, null, null);
		assertEquals("5", pn.search(null, new TicTacToe("OO.XX...."), null));
		// Action 1 among the free squares 2, 5, 6, 7 and 8 is square 5, and ownerWins marks it as
		// a proven win.
		assertTrue(((SolvingNode) pn.rootNode().nthChild(1)).ownerWins());
		// Square 4 forks 0-4-8 and 1-4-7, and it is action 0 because the free squares are 4 to 8.
		// The root becomes known through that proven child.
		assertEquals("4", pn.search(null, new TicTacToe("XXOO....."), null));
		assertTrue(((SolvingNode) pn.rootNode().nthChild(0)).ownerWins());
		assertTrue(((SolvingNode) pn.rootNode()).isKnown());
	}

	/**
	 * No win exists, so PN plays a move proven not to lose.
	 */
	@Test
	public void pnPlaysADrawWhereItCannotWin() throws Exception {
		final Search pn = SearchUtils.setParams("PN", 0.5, null, null);
		// O to move against a corner: the centre draws.
		assertEquals("4", pn.search(null, new TicTacToe("X........"), null));
		// X's 1 and 4 threaten 1-4-7, so 7 is O's only move that does not lose.
		assertEquals("7", pn.search(null, new TicTacToe("OX..X...."), null));
	}

	@Test
	public void randomPlaysALegalMoveThatItsRootShows() throws Exception {
		final TicTacToe game = new TicTacToe("XX.OO....");
		final Search random = SearchUtils.setParams("Random", null, null, null);
		final Set<Integer> moves = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			// Every drawn description must map back to an action index and to a root child.
			final int n = DomainUtils.actionIndex(game, random.search(null, game, null));
			assertTrue(n >= 0);
			assertNotNull(random.rootNode().nthChild(n));
			moves.add(n);
		}
		// Twenty draws over five legal moves must produce more than one distinct move.
		assertTrue(moves.size() > 1);
	}

	@Test
	public void drunkenAIPlaysTheInnerMoveSoberAndRandomMovesDrunk() throws Exception {
		final TicTacToe game = new TicTacToe("OO.XX....");
		// With drunkenness 0 the inner search's winning square 5 is played.
		assertEquals("5", wrapper("DrunkenAI", "drunkenness", 0d).search(null, game, null));
		// The search parameter names the inner search, whose root the wrapper shows.
		final Search negamax = wrapper("DrunkenAI", "search", "Negamax");
		negamax.search(null, game, null);
		assertTrue(negamax.rootNode() instanceof AlphaBetaNode);
		final Search drunk = wrapper("DrunkenAI", "drunkenness", 1d);
		final Set<String> moves = new HashSet<>();
		for (int i = 0; i < 20; i++) {
			moves.add(drunk.search(null, game, null));
		}
		assertTrue(moves.size() > 1);
		// Even drunk moves stay legal, drawn only from the free squares 2, 5, 6, 7 and 8.
		assertTrue(Arrays.asList("2", "5", "6", "7", "8").containsAll(moves));
	}

	/**
	 * The listener stops UCT2 after its first iteration, so only one root move has a node.
	 */
	@Test
	public void tutorialReportsOneLinePerRootMove() throws Exception {
		final List<String> lines = new ArrayList<>();
		// The stopping listener ends UCT2 at once; only the text reports are collected.
		final WorkerListener listener = new SearchInfrastructureTest.StoppingListener() {
			@Override
			public void reportProgress(final String text) {
				lines.add(text);
			}
		};
		wrapper("TutorialSearchWrapper", "search", "UCT2").search(listener, new TicTacToe("XX.OO...."), null);
		// Keeps the lines of the form digit, colon, text and compares their leading digits: one
		// line per legal square, in square order.
		assertEquals(Arrays.asList("2", "5", "6", "7", "8"), lines.stream().filter(l -> l.matches("[0-9]: .+")).map(l -> l.substring(0, 1)).collect(Collectors.toList()));
	}

	@Test
	public void externalWrapperPlaysThroughTheNamedClass() throws Exception {
		final Search external = wrapper("ExternalSearchWrapperV1", "className", "search.Negamax");
		assertEquals("5", external.search(null, new TicTacToe("OO.XX...."), null));
		assertTrue(external.rootNode() instanceof AlphaBetaNode);
		// An unknown class name fails inside wrapper's init with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> wrapper("ExternalSearchWrapperV1", "className", "search.NoSuchSearch"));
	}
}
