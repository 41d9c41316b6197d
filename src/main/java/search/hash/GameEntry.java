/*
 * Stores one recorded game, holding its hash, per-player scores and move list, and converts it to
 * and from one pipe-separated text line for an opening book file. Scores are indexed from 1, with
 * slot 0 unused, and the reader and writer use the same field order. Entries chain through next in
 * a hash bucket, and the depth-aware lookup ignores depth.
 */
package search.hash;

/**
 * Hold the data for a given game for an opening book.
 */

public class GameEntry implements HashEntry {
	public static final String IDENTIFIER = "game";
	private static final String SEPARATOR = "|";
	private long hash;
	public int[] moveRecords;
	public int[] scores;

	private HashEntry next;

	public GameEntry() {
		this.moveRecords = new int[0];
		this.scores = new int[0];
	}

	/**
	 * @param fileentry line in the format written by toFileEntry
	 * @throws NumberFormatException
	 */
	public GameEntry(final String fileentry) { // use seperate fields split as all fields variable length
		// split takes a regex, so the pipe is escaped; for example game|1f|2|5|3|2|10|11| gives
		// hash 0x1f, scores[1]=5, scores[2]=3 and moves {10, 11}.
		final String[] fields = fileentry.split("\\" + SEPARATOR);
		int idx = 0;
		idx++; // ignore identifier
		// parseUnsignedLong accepts the unsigned hex that Long.toHexString writes for negative
		// hashes, so any 64-bit hash round-trips.
		this.hash = Long.parseUnsignedLong(fields[idx++], 16);
		final int numPlayers = Integer.parseInt(fields[idx++]);
		this.scores = new int[numPlayers + 1]; // player indexes aren't zero based
		for (int who = 1; who <= numPlayers; who++) {
			this.scores[who] = Integer.parseInt(fields[idx++]);
		}
		final int gamelength = Integer.parseInt(fields[idx++]);
		this.moveRecords = new int[gamelength];
		for (int mv = 0; mv < gamelength; mv++) {
			this.moveRecords[mv] = Integer.parseInt(fields[idx++]);
		}
	}

	public String toFileEntry() {
		final StringBuilder sb = new StringBuilder(120);
		sb.append(IDENTIFIER).append(SEPARATOR);
		sb.append(Long.toHexString(this.hash)).append(SEPARATOR);
		// Slot 0 is unused, hence minus one; the empty default arrays write -1 players, which the
		// parser reads back as an empty scores array.
		final int numPlayers = this.scores.length - 1;
		sb.append(numPlayers).append(SEPARATOR);
		for (int who = 1; who <= numPlayers; who++) {
			sb.append(this.scores[who]).append(SEPARATOR);
		}
		final int gamelength = this.moveRecords.length;
		sb.append(gamelength).append(SEPARATOR);
		for (int mv = 0; mv < gamelength; mv++) {
			// Every field, the last included, is followed by a separator; split drops the trailing
			// empty field when reading.
			sb.append(this.moveRecords[mv]).append(SEPARATOR);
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

	public void update(final int[] history, final int[] playerMctsScores) {
		// Both arrays are stored by reference, so later changes made by the caller to them show
		// here.
		this.moveRecords = history;
		this.scores = playerMctsScores;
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
		// Depth is ignored and matching is by hash alone.
		return peekMatching(thash);
	}

	@Override
	public int depthFromRoot() {
		return -1;
	}

}
