/*
 * Adds a RAVE estimate with an integer weight to a SimpleNode, blending it into meanValue, and
 * stores a hash value for the node.
 */
package search.node;

import aiai.core.domain.Domain;

public class RaveNode extends SimpleNode {
	
	protected float	raveValue, raveMean;
	protected int	raveVisits, raveWeight;
	
	public long hash;
	
	public RaveNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}
	
	public RaveNode raveInit(int weight) {
		raveWeight = weight;
		return this;
	}
	
	public RaveNode setHash(long hash) {
		this.hash = hash;
		return this;
	}
	
	public RaveNode updateRave(Domain dom) {
		raveValue += dom.mcScore(owner);
		++raveVisits;
		raveMean = raveValue / raveVisits;
		return this;
	}
	
	@Override
	public float meanValue() {
		// The weight is cast to double first so the ratio is not integer division, which would
		// give 0 for any positive visit count.
		double beta = Math.sqrt((double) (raveWeight) / (raveWeight + 3 * visits));
		return (float) (meanValue * (1d - beta) + raveMean * beta);
	}
	
	@Override
	public RaveNode nthChild(int nth) {
		// Returns null for an index outside the array or when no children exist yet.
		return children != null && nth>=0 && nth<children.length? (RaveNode) children[nth] : null;
	}
}
