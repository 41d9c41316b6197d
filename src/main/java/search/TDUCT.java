package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.Map;

import search.hash.UctHashEntry;
import search.node.HashNode;
import search.node.Node;
import search.node.NodeStats;

/**
 * MCTTS with temporal-difference backups: going up from the leaf, each entry's mean moves by
 * 1/visits toward lambda times the playout result plus (1 - lambda) times the value of the entry
 * below it.
 */
@ClassDescription(desc = "MCTTS with temporal-difference backups.")
public class TDUCT extends MCTTS {

	protected double lambda = 0.8;

	@Override
	protected void backpropagate(final Node node, final Domain domState) {
		Node below = null;
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			final UctHashEntry entry = ((HashNode) ptr).entry;
			double target = domState.mcScore(ptr.scoreOwner());
			if (below != null) {
				final float value = below.scoreOwner() == ptr.scoreOwner() ? below.meanValue()
						: NodeStats.changePerspective(below.meanValue(), domState.numAgents());
				target = this.lambda * target + (1 - this.lambda) * value;
			}
			final float mean = entry.mean;
			ptr.addResult(domState);
			entry.mean = (float) (mean + (target - mean) / entry.visits);
			below = ptr;
		}
	}

	@Override
	public void init(final Map<String, Object> params) {
		super.init(params);
		this.lambda = JSONUtilities.findDouble(params, "lambda", defaults());
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.put("lambda", 0.8);
		return defaults;
	}
}
