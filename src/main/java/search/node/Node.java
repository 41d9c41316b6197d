package search.node;

import aiai.core.domain.Domain;

/**
 * The basic interface used by nodes in a search tree.
 */
public interface Node extends DisplayNode {
	
	/**
	 * Increase the visit count and update the mean value.
	 * 
	 * @param dom
	 *            the result domain to be added
	 */
	public void addResult(Domain dom);
	
	/**
	 * Add a child node, and increase actual children count
	 * 
	 * @param child
	 *            the (non-null) node to add as child
	 */
	public void addChild(Node child);
	
	/**
	 * Get an array to hold references to all child nodes. Array position
	 * correspond to the corresponding child's {@link #n()}.
	 * 
	 * @return array of children
	 */
	@Override
	public Node[] children();
	
	/**
	 * Get the nth n() position in successor array
	 * 
	 * @return the node with nth() position, if any is assigned, null otherwise
	 */
	@Override
	public Node nthChild(int nth);
	
	/**
	 * Check whether any children are unassigned (i.e. null references)
	 * 
	 * @return true if there is at least one null reference in successors()
	 */
	public boolean allVisited();
	
	/**
	 * Get a random available position
	 * 
	 * @return a valid index into children() array, or -1 if all are set already
	 */
	public int newChildIndex();
	
	/**
	 * Get size of array to for holding children (as set when the node was
	 * created).
	 * 
	 * @return size of array used to store children
	 */
	public int expectedChildren();
	
	/**
	 * Get the number of actions available from this node.
	 * 
	 * @return number of actions
	 */
	public int numActions();
	
	/**
	 * Get the parent node
	 * 
	 * @return the parent node
	 */
	public Node parent();
	
	/**
	 * Get the parent node
	 * 
	 * @return
	 */
	@Override
	public Node dparent();
	
}
