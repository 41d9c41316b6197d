/*
 * Checks HashTable lookups. Colliding hashes share a bucket yet keep separate entries. Depth
 * lookups match both hash and depth for UctHashEntry, ignore the depth for GameEntry, and throw
 * for the other listed types. setEntry keeps whichever entry holds a hash first.
 */
package search.hash;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class HashTableTest {
	@Test
	public void collidingHashesShareOneBucketChain() {
		final HashTable t = new HashTable(OpeningEntry.class, 2); // 4 buckets: 1, 5 and -3 collide
		final HashEntry a = t.getOrCreate(1), b = t.getOrCreate(5), c = t.getOrCreate(-3);
		assertSame(a, t.getNoCreate(1));
		assertSame(b, t.getNoCreate(5));
		assertSame(c, t.getOrCreate(-3));
		assertSame(a, t.getOrCreate(1));
		// A hash that lands in the same bucket but was never stored gives null, and no entry is
		// created.
		assertNull(t.getNoCreate(9));
		// Requests count every lookup of either kind, 8 here, and records count the three distinct
		// hashes.
		assertEquals("HashTable misses: 2, requests: 8, records: 3", t.report());
	}

	@Test
	public void depthLookupsMatchHashAndDepthOrAreRefused() {
		final HashTable t = new HashTable(UctHashEntry.class, 2);
		final HashEntry d0 = t.getOrCreate(7, 0);
		final UctHashEntry d3 = (UctHashEntry) t.getOrCreate(7, 3);
		// d3's depth is set here so that the depth-3 lookup can match it.
		d3.depth = 3;
		assertNotSame(d0, d3);
		assertSame(d0, t.getOrCreate(7, 0));
		assertSame(d3, t.getNoCreate(7, 3));
		// Same hash with a depth no entry holds gives null.
		assertNull(t.getNoCreate(7, 5));
		final HashTable games = new HashTable(GameEntry.class, 2); // ignores the depth
		assertSame(games.getOrCreate(7, 0), games.getNoCreate(7, 4));
		// Each of these types throws on a depth lookup even when the hash is stored.
		for (final Class<? extends HashEntry> type : List.of(MTDfHashEntry.class, ABMoveHashEntry.class, EndGameEntry.class, OpeningEntry.class)) {
			final HashTable refusing = new HashTable(type, 2);
			refusing.getOrCreate(7);
			try {
				refusing.getNoCreate(7, 0);
				fail(type.getSimpleName());
			} catch (final UnsupportedOperationException expected) {
			}
		}
	}

	@Test
	public void setEntryKeepsTheEntryItAlreadyHas() {
		final HashTable t = new HashTable(EndGameEntry.class, 2);
		final EndGameEntry first = new EndGameEntry(), second = new EndGameEntry(), again = new EndGameEntry();
		first.setHash(1);
		second.setHash(5);
		again.setHash(1);
		t.setEntry(first);
		t.setEntry(second);
		// A later entry with hash 1 is not stored, so the table still holds the first entry and
		// two records.
		t.setEntry(again);
		assertSame(first, t.getNoCreate(1));
		assertSame(second, t.getNoCreate(5));
		assertTrue(t.report(), t.report().endsWith("records: 2"));
	}
}
