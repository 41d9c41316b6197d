package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.node.Node;

/**
 * UCT with last-good-move playouts: per player, the reply that won a playout is stored under the
 * previous move's hash delta, and a later playout plays that reply whenever it is legal, else a
 * random move.
 */
@ClassDescription(desc = "UCT whose playouts replay the last good reply to the previous move.")
public class LGM extends UCT {

	/**
	 * Per player, previous move's lastHashDelta to the reply's relativeActionHash.
	 */
	private Map<Long, Long>[] replies;
	/**
	 * The playout's moves: player, previous move's delta, reply.
	 */
	private final List<long[]> moves = new ArrayList<>();

	@SuppressWarnings("unchecked")
	@Override
	void resetSearch(final Domain workingDom) {
		this.replies = new Map[workingDom.numAgents() + 1];
		Arrays.setAll(this.replies, p -> new HashMap<>());
		super.resetSearch(workingDom);
	}

	/**
	 * After the playout, the winners' replies are stored.
	 */
	@Override
	protected void runSimulation(final Domain domState, final Node node) {
		this.moves.clear();
		super.runSimulation(domState, node);
		for (final long[] move : this.moves) {
			if (domState.mcScore((int) move[0]) > 0) {
				this.replies[(int) move[0]].put(move[1], move[2]);
			}
		}
	}

	@Override
	protected int playoutAction(final Domain domState) {
		final int player = domState.getOwner();
		final Long reply = this.replies[player].get(domState.lastHashDelta());
		int action = -1;
		for (int i = 0; reply != null && action < 0 && i < domState.numActions(); i++) {
			if (domState.relativeActionHash(i) == reply) {
				action = i;
			}
		}
		if (action < 0) {
			action = super.playoutAction(domState);
		}
		this.moves.add(new long[] { player, domState.lastHashDelta(), domState.relativeActionHash(action) });
		return action;
	}
}
