/*
 * Checks how an OpeningEntry tallies win, draw and loss results for its owner, merges tallies and
 * derives Wilson score bounds and text from them. It also checks that the file entries of
 * OpeningEntry, GameEntry and GameReference read back, negative hashes included.
 */
package search.hash;

import static org.junit.Assert.*;

import org.junit.Test;

public class OpeningRecordsTest {
	@Test
	public void openingEntryTalliesFromItsFirstOwnerAndMerges() {
		final OpeningEntry e = new OpeningEntry();
		e.update(3, 2, new int[] { 0, -1, 1 }); // the first report fixes depth 3, owner 2
		e.update(5, 1, new int[] { 0, 1, -1 }); // a loss for owner 2
		// A score of 0 for the owner counts as a draw.
		e.update(5, 1, new int[] { 0, 0, 0 });
		e.update(5, 1, new int[] { 0, 1, 7 }); // any other value is a loss
		// Fields are hash, depth, owner, results, wins and draws: 4 results, 1 win, 1 draw.
		assertEquals("0|3|2|4|1|1", e.toFileEntry());
		final OpeningEntry other = new OpeningEntry();
		other.update(1, 1, new int[] { 0, 1, -1 });
		e.merge(other);
		// Merging adds the other entry's counts: its one win gives 5 results and 2 wins.
		assertEquals("0|3|2|5|2|1", e.toFileEntry());
	}

	@Test
	public void openingEntryWilsonBoundsAndDescriptions() {
		final OpeningEntry e = new OpeningEntry();
		assertEquals("", e.description());
		assertEquals("", e.conciseDescription());
		assertEquals(0, e.upperBound(), 0);
		e.reset(6, 2, 10); // mean 0.7 over 10 results
		// reset takes wins, draws and results, and a draw counts half: (6 + 2 / 2) / 10 = 0.7.
		assertEquals(0.7, e.mean(), 1e-9);
		// Wilson bounds at z = 1.96: centre (0.7 + 0.192) / 1.384 = 0.645 and half-width 0.248
		// give 0.397 and 0.892. The concise text shows that half-width rounded to 0.25.
		assertEquals(0.3968, e.lowerBound(), 1e-4);
		assertEquals(0.8922, e.upperBound(), 1e-4);
		assertEquals("wlb=0.40, w/d/l=60.00%/20.00%/20.00%", e.description());
		assertEquals("0.70+/-0.25", e.conciseDescription());
		e.reset(0, 0, 10);
		// With no wins the lower bound stays at 0 and only the upper bound widens.
		assertEquals(0, e.lowerBound(), 1e-9);
		assertEquals(0.2775, e.upperBound(), 1e-4);
		e.reset(10, 0, 10);
		assertEquals(0.7225, e.lowerBound(), 1e-4);
		assertEquals(1, e.upperBound(), 1e-9);
	}

	@Test
	public void fileEntriesRoundTripNegativeHashes() {
		final OpeningEntry o = new OpeningEntry();
		o.setHash(-5);
		o.update(4, 1, new int[] { 0, 1, -1 });
		final OpeningEntry oBack = new OpeningEntry(o.toFileEntry());
		assertEquals(-5, oBack.getHash());
		assertEquals(o.toFileEntry(), oBack.toFileEntry());
		assertEquals(-5, new OpeningEntry("-5|4|1|1|1|0").getHash()); // signed decimal is read too

		final GameEntry g = new GameEntry();
		g.setHash(-2);
		g.update(new int[] { 4, 7, 2 }, new int[] { 0, 10, -10 });
		// The hash is written as 16 hex digits, so -2 becomes fffffffffffffffe.
		assertEquals("game|fffffffffffffffe|2|10|-10|3|4|7|2|", g.toFileEntry());
		final GameEntry gBack = new GameEntry(g.toFileEntry());
		assertEquals(-2, gBack.getHash());
		assertArrayEquals(g.scores, gBack.scores);
		assertArrayEquals(g.moveRecords, gBack.moveRecords);

		final GameReference r = new GameReference();
		r.setHash(-3);
		// update returns true for a game hash not yet held and false for one already there.
		assertTrue(r.update(-1));
		assertTrue(r.update(16));
		assertFalse(r.update(-1));
		final GameReference rBack = new GameReference(r.toFileEntry());
		assertEquals(-3, rBack.getHash());
		assertArrayEquals(new long[] { -1, 16 }, rBack.gameHashes);
	}
}
