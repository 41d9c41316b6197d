package search.util;

import aiai.core.domain.Domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import search.Search;
import search.node.Node;
import search.node.NodeStats;

public final class NodeHelper {

	private NodeHelper() {
	}

	/**
	 * Puts the iterations, seconds and speed, and under KEY_NODE_STATS a list of NodeStats, one per
	 * root child, each with its action description.
	 */
	public static void fillStats(final Domain dom, final Node root, final Map<String, Object> stats, final int iterations, final double seconds) {
		stats.put(Search.ITS_KEY, iterations);
		stats.put(Search.SECS_KEY, seconds);
		stats.put(Search.SPEED_KEY, seconds > 0 ? (int) (iterations / seconds) : 0);
		final List<NodeStats> nodeStats = new ArrayList<>();
		for (final Node child : root.children()) {
			if (child != null) {
				nodeStats.add(new NodeStats(child, dom.actionDescription(child.n())));
			}
		}
		stats.put(Search.KEY_NODE_STATS, nodeStats);
	}
}
