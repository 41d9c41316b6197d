package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.concurrent.ThreadLocalRandom;

import search.node.Node;

/**
 * UCT: UCT2's tree search with a uniformly random playout from each new leaf to the end of the
 * game.
 */
@ClassDescription(desc = "UCT with uniformly random playouts to the end of the game.")
public class UCT extends UCT2 {

	/**
	 * Plays the game out from the leaf, one playoutAction after another.
	 */
	@Override
	protected void runSimulation(final Domain domState, final Node node) {
		while (!domState.isTerminal()) {
			applyAction(domState, playoutAction(domState));
		}
	}

	/**
	 * @param domState simulation state, not terminal
	 * @return the action to play next in the playout, here a uniformly random one
	 */
	protected int playoutAction(final Domain domState) {
		return ThreadLocalRandom.current().nextInt(domState.numActions());
	}
}
