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
	 * Puts the iterations, seconds and speed, and under KEY_NODE_STATS the root's nodeStats.
	 */
	public static void fillStats(final Domain dom, final Node root, final Map<String, Object> stats, final int iterations, final double seconds) {
		stats.put(Search.ITS_KEY, iterations);
		stats.put(Search.SECS_KEY, seconds);
		stats.put(Search.SPEED_KEY, seconds > 0 ? (int) (iterations / seconds) : 0);
		stats.put(Search.KEY_NODE_STATS, nodeStats(dom, root));
	}

	/**
	 * One NodeStats per root action, in action order, each with its action description; an action
	 * without a child node gets an empty one.
	 */
	public static List<NodeStats> nodeStats(final Domain dom, final Node root) {
		final List<NodeStats> nodeStats = new ArrayList<>();
		final Node[] children = root.children();
		for (int i = 0; i < children.length; i++) {
			nodeStats.add(children[i] == null ? new NodeStats(i, dom.actionDescription(i)) : new NodeStats(children[i], dom.actionDescription(i)));
		}
		return nodeStats;
	}
}
