package search.node;

/**
 * What every tree node holds: its owner, parent, action and child counts.
 */
public abstract class CommonNode implements Node {
	protected final int owner, n, expectedChildren;
	protected final Node parent;
	protected int actualChildren;

	/**
	 * @param owner
	 *            player who made the move that led here
	 * @param parent
	 *            the parent node, null for the root
	 * @param n
	 *            the action that led here
	 * @param expectedChildren
	 *            number of actions from this state
	 */
	public CommonNode(int owner, Node parent, int n, int expectedChildren) {
		this.owner = owner;
		this.parent = parent;
		this.n = n;
		this.expectedChildren = expectedChildren;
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
	public Node parent() {
		return parent;
	}

	@Override
	public Node dparent() {
		return parent;
	}

	@Override
	public int numActions() {
		return expectedChildren;
	}

	@Override
	public int expectedChildren() {
		return expectedChildren;
	}

	/**
	 * True once a child has been added for every slot.
	 */
	@Override
	public boolean allVisited() {
		return actualChildren >= expectedChildren;
	}
}
