package search.node;

import aiai.core.domain.Domain;

import java.util.Arrays;

import search.Search;
import search.util.Formatting;

/**
 * Alpha-beta tree node: the value of its move at the depth last searched, scored from the owner's
 * view, and the principal variation found there.
 */
public class AlphaBetaNode extends CommonNode {
	public int value;
	protected int depth, visits, min = Search.MIN_VAL, max = Search.MAX_VAL;
	protected int[] pv = new int[0];
	protected AlphaBetaNode[] children;

	public AlphaBetaNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}

	/**
	 * A score at or below min is an upper bound, and one at or above max a lower bound.
	 */
	public void setValue(int score, int depth, int min, int max) {
		this.value = score;
		this.depth = depth;
		this.min = min;
		this.max = max;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public void setPV(int[] moves, int depth) {
		this.pv = moves;
		this.depth = depth;
	}

	@Override
	public void addResult(Domain dom) {
		++visits;
	}

	@Override
	public void addChild(Node child) {
		children()[child.n()] = (AlphaBetaNode) child;
		++actualChildren;
	}

	@Override
	public AlphaBetaNode[] children() {
		if (children == null) {
			children = new AlphaBetaNode[expectedChildren];
		}
		return children;
	}

	@Override
	public AlphaBetaNode nthChild(int nth) {
		return children == null ? null : children[nth];
	}

	/**
	 * The first free slot, or -1 when every slot is taken.
	 */
	@Override
	public int newChildIndex() {
		for (int i = 0; i < expectedChildren; ++i) {
			if (nthChild(i) == null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The value scaled to [-1,1].
	 */
	@Override
	public float meanValue() {
		return value / (float) Search.MAX_VAL;
	}

	@Override
	public int visits() {
		return visits;
	}

	@Override
	public String conciseDescription(int p) {
		return Formatting.abValueDescription(p == owner ? value : -value);
	}

	@Override
	public String valueDescription() {
		final String bound = value <= min ? "<=" : value >= max ? ">=" : "";
		return bound + Formatting.abValueDescription(value) + " (depth " + depth + ")";
	}

	@Override
	public String description(Domain dom, String inbound) {
		return inbound + " " + valueDescription() + (pv.length > 0 ? " pv=" + Arrays.toString(pv) : "");
	}
}
