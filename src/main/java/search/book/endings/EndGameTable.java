/*
 * Answers book queries for endgame positions from a hash table of endgame entries keyed by
 * position hash. A move is found by matching each action's resulting hash against the entry's
 * stored best hash. Visits and scores only report whether an entry exists and, if so, its known
 * value.
 */
package search.book.endings;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.hash.EndGameEntry;
import search.hash.HashTable;

/**
 * Endgame book backed by a hash table of endgame entries.
 */
public class EndGameTable implements Book {
	public final HashTable table = new HashTable(EndGameEntry.class, 24);

	public final String domainName;

	public EndGameTable(final DomainWrapper wrapper) {
		super();
		this.domainName = wrapper.domain().name();
	}

	@Override
	public int getBestMoveFromPosition(final Domain dom) {
		try {
			final long stateHash = dom.hash();
			final EndGameEntry entry = (EndGameEntry) table.getNoCreate(stateHash);
			if (entry == null) {
				return -1;
			} else {
				for (int n = 0; n < dom.numActions(); n++) {
					// An action matches when the current hash XORed with its relative action hash
					// equals the stored best hash, so best holds the hash of the position after
					// the best move; the first matching index wins.
					if ((dom.hash() ^ dom.relativeActionHash(n)) == entry.best) {
						return n; // found it
					}
				}
				return -1;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public EndGameEntry viewEntry(final long hash) {
		return (EndGameEntry) this.table.getNoCreate(hash);
	}

	@Override
	public Map<String, Object> stats(final Domain dom, final int eIdx) {
		// Fixed figures of one iteration and zero seconds; dom and eIdx are not read.
		final Map<String, Object> s = new HashMap<>();
		s.put("Iterations", 1);
		s.put("Seconds", 0.0);
		s.put("Its/sec", 0);
		return s;
	}

	@Override
	public int getVisits(final long hash) {
		final EndGameEntry entry = viewEntry(hash);
		// A stored entry counts as exactly one visit; hits are not counted.
		return (entry == null) ? 0 : 1;
	}

	@Override
	public int getScore(final long hash, final int player) {
		final EndGameEntry entry = viewEntry(hash);
		return (entry == null) ? 0 : entry.knownValue;
	}

}
