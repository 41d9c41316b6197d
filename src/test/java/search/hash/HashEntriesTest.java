/*
 * Checks the per-position records kept in hash tables. Alpha-beta and MTD(f) entries keep lower
 * and upper bounds that a fail low, a fail high or an exact value narrows, and a new search depth
 * resets them. End-game entries sort best first and describe their result, and GraveEntry keeps
 * one record per action hash in each of its two maps.
 */
package search.hash;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class HashEntriesTest {
	/**
	 * The value an unset bound holds on either side, 2^30 - 1.
	 */
	private static final int WIDE = 1073741823;

	@Test
	public void abPosHistoryKeepsBoundsPerSearchDepthAndReusesOnlyTheSameCall() {
		final ABPosHashEntry e = new ABPosHashEntry();
		// The last three arguments are value, alpha and beta; a value at or below alpha sets only
		// the upper bound.
		e.setHistory(4, 2, -12, -10, 10); // fail low
		assertEquals(-12, e.ub);
		assertEquals(-WIDE, e.lb);
		e.setHistory(4, 2, 12, -10, 10); // fail high
		assertEquals(12, e.lb);
		assertEquals(-12, e.ub);
		e.setHistory(4, 2, 3, -10, 10); // exact
		assertEquals(3, e.lb);
		assertEquals(3, e.ub);
		// A cached value comes back only when the first two arguments and the whole window match
		// the last call; any change gives CACHE_MISS.
		assertEquals(3, e.checkLastVisit(4, 2, -10, 10));
		assertEquals(ABPosHashEntry.CACHE_MISS, e.checkLastVisit(5, 2, -10, 10));
		assertEquals(ABPosHashEntry.CACHE_MISS, e.checkLastVisit(4, 1, -10, 10));
		assertEquals(ABPosHashEntry.CACHE_MISS, e.checkLastVisit(4, 2, -10, 9));
		e.setHistory(5, 2, 12, -10, 10); // a new search depth drops the old bounds
		assertEquals(12, e.lb);
		assertEquals(WIDE, e.ub);
	}

	@Test
	public void mtdfUpdateBoundsByWindowAndResetOnNewDepth() {
		final MTDfHashEntry e = new MTDfHashEntry();
		e.resetIfSearchDepthChanged(3);
		// update(value, alpha, beta): -5 at alpha sets only the upper bound, 5 at beta then sets
		// the lower, and 2 inside the window sets both.
		e.update(-5, -5, 5);
		assertEquals(-WIDE, e.lowerbound);
		assertEquals(-5, e.upperbound);
		e.update(5, -5, 5);
		assertEquals(5, e.lowerbound);
		e.update(2, -5, 5);
		// The same depth keeps the bounds; only a new depth resets both to WIDE.
		e.resetIfSearchDepthChanged(3);
		assertEquals(2, e.lowerbound);
		assertEquals(2, e.upperbound);
		e.resetIfSearchDepthChanged(4);
		assertEquals(-WIDE, e.lowerbound);
		assertEquals(WIDE, e.upperbound);
	}

	private static EndGameEntry end(final int knownValue, final int depth) {
		final EndGameEntry e = new EndGameEntry();
		e.knownValue = knownValue;
		e.depth = depth;
		return e;
	}

	@Test
	public void endGameEntriesSortBestFirstAndDescribeTheirResult() {
		final List<EndGameEntry> l = new ArrayList<>(List.of(end(-1, 2), end(0, 4), end(1, 5), end(0, 1), end(-1, 7), end(1, 3)));
		// Wins come first, fewest moves first, then draws and losses, most moves first.
		Collections.sort(l);
		assertEquals("win in 3,win in 5,draw in 4,draw in 1,loss in 7,loss in 2", l.stream().map(EndGameEntry::description).collect(Collectors.joining(",")));
		assertEquals("game still in progress", end(-2, 0).description());
		assertEquals("game abandoned", end(-3, 0).description());
		// A knownValue outside the handled codes describes as empty.
		assertEquals("", end(5, 0).description());
	}

	@Test
	public void graveEntryKeepsOneRecordPerActionHashInEachMap() {
		final GraveEntry g = new GraveEntry();
		g.getOrCreateChild(100000L).sum += 1;
		g.getOrCreateChild(100000L).playouts++;
		assertEquals("1.0/1", g.getOrCreateChild(100000L).toString());
		// AMAMF is a separate map, so the same action hash starts there at 0.0/0.
		assertEquals("0.0/0", g.getOrCreateAMAMF(100000L).toString());
		g.getOrCreateAMAMF(100000L).playouts++;
		assertEquals(1, g.AMAMF.size());
		assertEquals(1, g.AMAMF.get(100000L).playouts);
	}
}
