/*
 * Keeps a node's playout statistics in a shared UctHashEntry: addResult adds the owner's score and
 * its square to the entry's totals, and meanValue and knownScore read the entry's proven result
 * once it is known.
 */
package search.node;

import aiai.core.domain.Domain;
import aiai.core.utility.FastMaths;

import search.hash.UctHashEntry;

/**
 * Tree node whose statistics live in a hash entry, so every node for the same position and depth
 * shares them.
 */
public class HashNode extends SimpleNode {
	public final UctHashEntry entry;

	public HashNode(int owner, Node parent, int n, int expectedChildren, UctHashEntry entry) {
		super(owner, parent, n, expectedChildren);
		this.entry = entry;
	}

	@Override
	public void addResult(Domain res) {
		++entry.visits;
		int mcScore = res.mcScore(owner);
		entry.score += mcScore;
		entry.scoreSq += mcScore * mcScore;
		// Once the entry is known, the means are frozen, and meanValue reports knownScore instead.
		if (!isKnown()) {
			entry.mean = FastMaths.divideByInt(entry.score, entry.visits);
			entry.meanSq = FastMaths.divideByInt(entry.scoreSq, entry.visits);
		}
	}

	@Override
	public float meanValue() {
		return isKnown() ? knownScore(owner) : entry.mean;
	}

	@Override
	public int visits() {
		return entry.visits;
	}

	@Override
	public boolean isKnown() {
		return entry.isKnown;
	}

	@Override
	public int knownScore(int player) {
		if (!isKnown() || entry.winners == 0) {
			return 0;
		}
		// winners is a bit set over player numbers; with winners 0b100, player 2 gets 1 and every
		// other player gets -1.
		return (entry.winners & 1 << player) != 0 ? 1 : -1;
	}

	@Override
	public int depth() {
		return entry.depth;
	}
}
