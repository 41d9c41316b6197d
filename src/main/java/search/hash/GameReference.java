package search.hash;

import java.util.Arrays;

/**
 * references from a position to the games containing it, used for an opening
 * book
 */

public class GameReference implements HashEntry {
	public static final String IDENTIFIER = "grefs";
	private static final String SEPARATOR = "|";
	private long hash;
	public long[] gameHashes;

	private HashEntry next;

	public GameReference() {
		this.gameHashes = new long[0];
	}

	/**
	 * @param fileentry line in the format written by toFileEntry
	 * @throws NumberFormatException
	 */
	public GameReference(final String fileentry) { // use seperate fields split as all fields variable length
		// For example, "grefs|a|2|ff|10|" gives hash 0xa and game hashes 0xff and 0x10.
		final String[] fields = fileentry.split("\\" + SEPARATOR);
		int idx = 0;
		idx++; // ignore identifier
		// Unsigned hex round-trips negative hashes written by toHexString.
		this.hash = Long.parseUnsignedLong(fields[idx++], 16);
		final int numGames = Integer.parseInt(fields[idx++]);
		this.gameHashes = new long[numGames];
		for (int g = 0; g < numGames; g++) {
			this.gameHashes[g] = Long.parseUnsignedLong(fields[idx++], 16);
		}

	}

	public String toFileEntry() {
		final StringBuilder sb = new StringBuilder(120);
		sb.append(IDENTIFIER).append(SEPARATOR);
		sb.append(Long.toHexString(this.hash)).append(SEPARATOR);
		final int numGames = this.gameHashes.length;
		sb.append(numGames).append(SEPARATOR);
		for (final long h : this.gameHashes) {
			sb.append(Long.toHexString(h)).append(SEPARATOR);
		}
		return sb.toString();
	}

	@Override
	public long getHash() {
		return this.hash;
	}

	@Override
	public void setHash(final long hash) {
		this.hash = hash;
	}

	/**
	 * @param gameHash
	 * @return true if new reference added
	 */
	public boolean update(final long gameHash) {
		// A linear scan keeps each game hash listed at most once.
		for (final long h : this.gameHashes) {
			if (h == gameHash) {
				return false; // found existing
			}
		}
		// The array grows by one element on each new reference.
		this.gameHashes = Arrays.copyOf(this.gameHashes, this.gameHashes.length + 1);
		this.gameHashes[this.gameHashes.length - 1] = gameHash;
		return true;
	}

	@Override
	public HashEntry next() {
		return this.next;
	}

	@Override
	public HashEntry setNext(final HashEntry toAdd) {
		this.next = toAdd;
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(final long thash) {
		HashEntry test = this;
		while ((test != null) && (test.getHash() != thash)) {
			test = test.next();
		}
		return test;
	}

	@Override
	public HashEntry addToHead(final HashEntry toAdd) {
		toAdd.setNext(this);
		return toAdd; // new head
	}

	@Override
	public HashEntry peekMatching(final long thash, final int nodeDepth) {
		return peekMatching(thash);
	}

	@Override
	public int depthFromRoot() {
		// No depth is kept for this entry type.
		return -1;
	}

}
