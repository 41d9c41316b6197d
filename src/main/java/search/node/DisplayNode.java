package search.node;

import aiai.core.domain.Domain;

/**
 * What a view needs of a tree node: its statistics, children and descriptions.
 */
public interface DisplayNode {

	/**
	 * Mean score, from the view of {@link #scoreOwner()}.
	 */
	public float meanValue();

	public int visits();

	public DisplayNode nthChild(int nth);

	public DisplayNode[] children();

	/**
	 * The action that led to this node.
	 */
	public int n();

	/**
	 * The player whose view the scores take.
	 */
	public int scoreOwner();

	/**
	 * A short value for player p, such as "W" or "60%".
	 */
	public String conciseDescription(int p);

	public String valueDescription();

	/**
	 * The value described after the move that leads here.
	 */
	public String description(Domain dom, String inbound);

	public DisplayNode dparent();
}
