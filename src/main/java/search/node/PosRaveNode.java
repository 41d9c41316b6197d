/*
 * Adds a RAVE estimate to a SimpleNode, kept as its own score sum, visit count and mean from the
 * owner's mcScore, and blends it into meanValue. It also records a from/to position pair.
 */
package search.node;

import aiai.core.domain.Domain;

public class PosRaveNode extends SimpleNode {
	
	protected float	raveValue, raveMean, raveWeight;
	protected int	raveVisits;
	
	public int from, to;
	
	public PosRaveNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}
	
	public PosRaveNode raveInit(float w) {
		raveWeight = w;
		return this;
	}
	
	public PosRaveNode setPos(int from, int to) {
		this.from = from;
		this.to = to;
		return this;
	}
	
	public PosRaveNode updateRave(Domain res) {
		raveValue += res.mcScore(owner);
		raveVisits++;
		raveMean = raveValue / raveVisits;
		return this;
	}
	
	@Override
	public float meanValue() {
		// Blend weight beta = sqrt(w / (w + 3 * visits)); with w = 3 and 1 visit beta is about
		// 0.71, and it falls toward 0 as visits grow.
		double beta = Math.sqrt(raveWeight / (raveWeight + 3 * visits));
		return (float) (meanValue * (1 - beta) + raveMean * beta);
	}
}
