package search.node;

import aiai.core.domain.Domain;

import search.hash.OpeningEntry;

/**
 * Display-only node built from an opening entry. It never has a parent. children stays null until
 * it is set from outside.
 */
public class OpeningDisplayNode implements DisplayNode {
	private final double mean;
	private final int	visits, n, owner;
	public OpeningDisplayNode [] children = null;
	private final String description;
	
	/**
	 * @param e
	 *            the opening entry to base this node on
	 * @param parent
	 *            parent domain of the entry, used to get player number
	 * @param n
	 *            the index of this node relative to its siblings
	 */
	public OpeningDisplayNode(OpeningEntry e, Domain parent, int n) {
		owner = parent.getOwner();
		mean = e.mean();
		visits = e.resultCount();
		this.n = n;
		description = e.description();
	}
	
	/**
	 * Builds the node from explicit values instead of an entry. The float mean is widened to
	 * double.
	 */
	public OpeningDisplayNode(float mean, int visits, int n, int owner, String description) {
		this.mean = mean;
		this.visits = visits;
		this.n = n;
		this.owner = owner;
		this.description = description;
	}
	
	@Override
	public float meanValue() {
		return (float) mean;
	}
	
	@Override
	public int visits() {
		return visits;
	}
	
	@Override
	public DisplayNode nthChild(int idx) {
		// Without children this is a leaf. Otherwise idx is not range-checked.
		if (children == null) {
			return null;
		}
		return children[idx];
	}
	
	@Override
	public int n() {
		return n;
	}
	
	@Override
	public int scoreOwner() {
		return owner;
	}
	
	@Override
	public DisplayNode[] children() {
		return children;
	}
	
	@Override
	public String conciseDescription(int p) {
		// The description only holds from the owner's view. Any other player gets an exception.
		if (p != owner) {
			throw new UnsupportedOperationException("Wrong player!");
		}
		return description;
	}
	
	@Override
	public String valueDescription() {
		return description;
	}
	
	@Override
	public String description(Domain dom, String inbound) {
		return description;
	}
	
	@Override
	public DisplayNode dparent() {
		return null;
	}
	
}
