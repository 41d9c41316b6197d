package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import search.node.Node;
import search.node.RaveNode;

/**
 * RAVE over a tree of RaveNodes: besides its own results, each node gathers all-moves-as-first
 * results whenever its move, by relativeActionHash, is played later in an iteration through its
 * parent, and its value blends the two, the AMAF share shrinking as its visits grow.
 */
@ClassDescription(desc = "RAVE over a tree of RaveNodes.")
public class GRAVE2 extends UCT {

	protected int raveWeight = 100;
	/**
	 * relativeActionHash of the moves applied since the descent ended.
	 */
	private final Set<Long> moves = new HashSet<>();
	private long lastMove;

	@Override
	protected Node newNode(final int owner, final Node parent, final int n, final int nChildren, final Domain state) {
		return new RaveNode(owner, parent, n, nChildren).raveInit(this.raveWeight).setHash(this.lastMove);
	}

	@Override
	protected void applyAction(final Domain dom, final int n) {
		this.lastMove = dom.relativeActionHash(n);
		this.moves.add(this.lastMove);
		super.applyAction(dom, n);
	}

	/**
	 * Going up, each node's children whose move was played below it get the result as AMAF.
	 */
	@Override
	protected void backpropagate(final Node node, final Domain domState) {
		for (Node ptr = node; ptr != null; ptr = ptr.parent()) {
			ptr.addResult(domState);
			for (final Node child : ptr.children()) {
				if (child != null && this.moves.contains(((RaveNode) child).hash)) {
					((RaveNode) child).updateRave(domState);
				}
			}
			this.moves.add(((RaveNode) ptr).hash);
		}
		this.moves.clear();
	}

	@Override
	public void init(final Map<String, Object> params) {
		super.init(params);
		this.raveWeight = JSONUtilities.findInt(params, "raveWeight", defaults());
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.put("raveWeight", 100);
		return defaults;
	}
}
