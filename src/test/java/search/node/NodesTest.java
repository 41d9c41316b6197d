/*
 * Checks the search tree nodes on tic-tac-toe boards, running most cases on both SimpleNode and
 * VerboseSolvingNode. Results feed a node's mean and variance until setKnown fixes its value.
 * propagateKnown and updateDepth pick a proven result's depth depending on which player owns the
 * child. The later tests cover child slots, RAVE blending, the NodeStats summaries and the display
 * node for an opening entry.
 */
package search.node;

import static org.junit.Assert.*;

import org.junit.Test;

import example.TicTacToe;
import search.hash.OpeningEntry;

public class NodesTest {
	private static final String X_WON = "XXXOO....", O_WON = "OOOXX.X..", DRAW = "XOXXOOOXX", ONE_LEFT = "XOXXOOOX.", EMPTY = ".........";

	private static SolvingNode node(final boolean verbose, final int owner, final Node parent, final int n, final String board) {
		final TicTacToe dom = new TicTacToe(board);
		// SimpleNode gets only the action count, while the verbose node keeps the whole position.
		return verbose ? new VerboseSolvingNode(owner, parent, n, dom) : new SimpleNode(owner, parent, n, dom.numActions());
	}

	private static SolvingNode known(final boolean verbose, final int owner, final String board) {
		final SolvingNode k = node(verbose, owner, null, 0, board);
		k.setKnown(new TicTacToe(board));
		return k;
	}

	@Test
	public void resultsThenSetKnownFreezeTheMean() {
		for (final boolean verbose : new boolean[] { false, true }) {
			final SolvingNode node = node(verbose, 1, null, 0, X_WON);
			node.addResult(new TicTacToe(X_WON));
			node.addResult(new TicTacToe(O_WON));
			node.addResult(new TicTacToe(X_WON));
			// Results are ±1 from player 1's side: mean (1 - 1 + 1) / 3 = 1/3 and variance 1 - 1/9
			// = 8/9.
			assertEquals(1 / 3f, node.meanValue(), 1e-6);
			assertEquals(8 / 9f, node.variance(), 1e-6);
			// The text shows the win share (1 + mean) / 2 cut to a whole percent: 66% for player 1
			// and 33% for player 2.
			assertEquals("66%", node.conciseDescription(1));
			assertEquals("33%", node.conciseDescription(2));
			assertEquals("6. 2 66.67%", node.description(new TicTacToe(X_WON), "2"));
			node.setKnown(new TicTacToe(X_WON));
			node.addResult(new TicTacToe(O_WON));
			assertEquals(5, node.visits());
			// The later loss is still counted in the visits, 5 in all, yet the mean stays at the
			// known 1, and player 2 sees a loss.
			assertEquals(1, node.meanValue(), 0);
			assertEquals(-1, node.knownScore(2));
			assertEquals("L", node.conciseDescription(2));
			assertEquals("Win in 0 moves", node.valueDescription());
		}
	}

	@Test
	public void aSeededVerboseNodeKeepsItsSpread() {
		final SolvingNode node = node(true, 1, null, 0, X_WON);
		node.init(4, 2); // as 3 wins and a loss
		// init(visits, sum) gives mean 0.5 and variance 1 - 0.25. After a loss the sum is 1 over 5
		// visits, so the mean is 0.2 and the variance 1 - 0.04.
		assertEquals(0.75f, node.variance(), 1e-6);
		node.addResult(new TicTacToe(O_WON));
		assertEquals(1 - 1 / 25f, node.variance(), 1e-6);
	}

	@Test
	public void propagateKnownAndUpdateDepthFollowWhoWantsItKnown() {
		for (final boolean verbose : new boolean[] { false, true }) {
			final SolvingNode win = node(verbose, 1, null, 0, EMPTY), draw = node(verbose, 1, null, 0, EMPTY), loss = node(verbose, 1, null, 0, EMPTY);
			// A child owned by player 2 on an X win makes owner 1 the winner.
			win.propagateKnown(known(verbose, 2, X_WON), 5);
			assertTrue(win.ownerWins());
			win.propagateKnown(known(verbose, 2, X_WON), 7); // the loser delays
			win.propagateKnown(known(verbose, 2, X_WON), 3);
			assertEquals(7, win.depth());
			win.propagateKnown(known(verbose, 1, X_WON), 4); // the winner hurries
			// A child owned by the loser keeps the larger depth, 7 over 3, while one owned by the
			// winner brings it down to 4.
			assertEquals(4, win.depth());
			win.updateDepth(known(verbose, 2, X_WON), 1); // other owner
			win.updateDepth(known(verbose, 1, DRAW), 1); // other winners
			// updateDepth ignores a child of the other owner or with another result; a matching
			// winning child with depth 2 sets it.
			assertEquals(4, win.depth());
			win.updateDepth(known(verbose, 1, X_WON), 2);
			assertEquals(2, win.depth());

			draw.propagateKnown(known(verbose, 2, DRAW), 2);
			draw.propagateKnown(known(verbose, 2, DRAW), 6);
			draw.propagateKnown(known(verbose, 2, DRAW), 3);
			draw.updateDepth(node(verbose, 1, null, 0, EMPTY), 9); // unknown
			// Draws keep the largest depth, 6, and an unknown child changes nothing.
			assertEquals(6, draw.depth());
			// replace collapses a doubled space in the text.
			assertEquals("Draw in <= 6 moves", draw.valueDescription().replace("  ", " "));

			loss.propagateKnown(known(verbose, 2, O_WON), 4);
			assertTrue(loss.ownerLoses());
			loss.propagateKnown(known(verbose, 2, O_WON), 2); // the winner hurries
			loss.propagateKnown(known(verbose, 1, O_WON), 6); // the loser delays
			// For a loss, the child owned by the loser lengthens the depth to 6.
			assertEquals(6, loss.depth());
			loss.updateDepth(known(verbose, 1, O_WON), 9);
			assertEquals(9, loss.depth());
		}
		final SolvingNode replaced = node(true, 1, null, 0, EMPTY);
		replaced.propagateKnown(known(true, 2, X_WON), 5);
		replaced.propagateKnown(known(true, 2, O_WON), 3);
		// On the verbose node a later known child with another result replaces both result and
		// depth.
		assertTrue(replaced.ownerLoses());
		assertEquals(3, replaced.depth());
	}

	@Test
	public void fullySolvedOnlyOnceEveryChildIs() {
		for (final boolean verbose : new boolean[] { false, true }) {
			final SolvingNode root = node(verbose, 1, null, 0, "XOXXOO...");
			root.propagateKnown(known(verbose, 2, DRAW), 3);
			root.addChild(known(verbose, 2, X_WON));
			final SolvingNode open = node(verbose, 2, root, 1, ONE_LEFT);
			root.addChild(open);
			// The open child is not known and has no children, so the root is not fully solved.
			assertFalse(root.calcFullySolved());
			root.addChild(node(verbose, 2, root, 2, X_WON)); // not yet known
			assertFalse(root.calcFullySolved());
			root.nthChild(2).setKnown(new TicTacToe(X_WON));
			open.addChild(known(verbose, 1, DRAW));
			// Once every child is known and open has a known child, the root is fully solved and
			// its draw text drops the <= qualifier.
			assertTrue(root.calcFullySolved());
			assertEquals("Draw in 3 moves", root.valueDescription());
		}
	}

	@Test
	public void childIndexesAreFreeSlotsAndVerboseRefusesAChangedState() {
		final SimpleNode simple = new SimpleNode(1, null, 0, 2);
		simple.addChild(new SimpleNode(2, simple, 0, 0));
		// newChildIndex gives the first empty slot of two, then -1 once both are filled.
		assertEquals(1, simple.newChildIndex());
		simple.addChild(new SimpleNode(2, simple, 1, 0));
		assertEquals(-1, simple.newChildIndex());

		final VerboseSolvingNode verbose = new VerboseSolvingNode(1, null, 0, new TicTacToe(ONE_LEFT));
		assertEquals(0, verbose.newChildIndex(new TicTacToe(ONE_LEFT)));
		verbose.addChild(new VerboseSolvingNode(2, verbose, 0, new TicTacToe(DRAW)));
		assertEquals(-1, verbose.newChildIndex(new TicTacToe(ONE_LEFT)));
		// A verbose node answers only for the state it was built on; another state or the form
		// without arguments throws.
		for (final Runnable refused : new Runnable[] { () -> verbose.newChildIndex(new TicTacToe()), verbose::newChildIndex }) {
			try {
				refused.run();
				fail();
			} catch (final UnsupportedOperationException expected) {
			}
		}
	}

	@Test
	public void raveNodesBlendTheirMeansByVisits() {
		final RaveNode rave = new RaveNode(1, null, 0, 2).raveInit(100);
		final PosRaveNode pos = new PosRaveNode(1, null, 0, 0).raveInit(100);
		rave.updateRave(new TicTacToe(O_WON));
		pos.updateRave(new TicTacToe(O_WON));
		// With no visits the mean is the RAVE mean alone.
		assertEquals(-1, rave.meanValue(), 1e-6); // no visits: all RAVE
		assertEquals(-1, pos.meanValue(), 1e-6);
		rave.addResult(new TicTacToe(X_WON));
		pos.addResult(new TicTacToe(X_WON));
		// The blend is beta times the RAVE mean plus (1 - beta) times the visit mean. With one
		// RAVE loss and one win that gives -beta + (1 - beta) = 1 - 2 beta, where beta = sqrt(100
		// / (3 * 1 + 100)).
		final double beta = Math.sqrt(100 / 103.0);
		assertEquals(1 - 2 * beta, rave.meanValue(), 1e-6);
		assertEquals(1 - 2 * beta, pos.meanValue(), 1e-6);
		rave.children();
		// Index 2 is past the node's two actions, so nthChild gives null.
		assertNull(rave.nthChild(2));
	}

	@Test
	public void nodeStatsSummariseForEachPlayer() {
		final SimpleNode half = new SimpleNode(1, null, 0, 0);
		half.init(2, 1); // mean 0.5 for player 1
		final NodeStats s = new NodeStats(half, "4");
		// Player 1 gets (1 + 0.5) / 2 = 75%; other players' values first go through
		// changePerspective.
		assertEquals("75.00%", s.evaluationSummary(1, 2));
		assertEquals("25.00%", s.evaluationSummary(2, 2));
		assertEquals("8.33%", s.evaluationSummary(2, 4));
		assertEquals(0, s.knownValue());
		assertEquals(-0.5f, NodeStats.changePerspective(0.5f, 2), 1e-6);
		// Player 1 wins with (1 + 0.5) / 2 = 0.75, and each of the three other players gets 0.25 /
		// 3 = 1/12, mapped back as 2/12 - 1 = -5/6. With two players the same steps give -0.5.
		assertEquals(-5 / 6f, NodeStats.changePerspective(0.5f, 4), 1e-6);

		final AlphaBetaNode ab = new AlphaBetaNode(1, null, 0, 0);
		ab.value = 1063741824;
		final NodeStats won = new NodeStats(ab, "4");
		// A value this large reads as a known win for the owner and a loss for the other player.
		assertEquals("win", won.evaluationSummary(1, 2));
		assertEquals("loss", won.evaluationSummary(2, 2));
		assertEquals(1, won.knownValue());
		ab.value = -1063741824;
		assertEquals(-1, new NodeStats(ab, "4").knownValue());
	}

	@Test
	public void openingDisplayNodeShowsItsEntryForTheOwnerOnly() {
		final OpeningEntry e = new OpeningEntry();
		e.reset(6, 2, 10);
		final OpeningDisplayNode d = new OpeningDisplayNode(e, new TicTacToe("X........"), 3);
		assertEquals(2, d.scoreOwner());
		assertEquals(0.7f, d.meanValue(), 1e-6);
		assertEquals(10, d.visits());
		assertEquals(e.description(), d.conciseDescription(2));
		assertNull(d.nthChild(0));
		try {
			// Only the entry's owner, player 2, gets a description; any other player throws.
			d.conciseDescription(1);
			fail();
		} catch (final UnsupportedOperationException expected) {
		}
	}
}
