package search.node;

import aiai.core.domain.Domain;

public interface SolvingNode extends Node {
	/**
	 * Distinct bits, so setFlag and clearFlag combine them in one int.
	 */
	public final int F_IS_KNOWN = 1<<0, F_IS_FULLY_SOLVED = 1<<1, F_IS_COMPLETELY_EXPLORED = 1<<2;
	/**
	 * See whether the W/L/D value of this node is known. {@link #winners()} and
	 * {@link #knownScore(int)} are only meaningful if this is true.
	 * 
	 * @return whether the W/L/D value of this node is known
	 */
	public boolean isKnown();
	
	/**
	 * Marks a terminal state as known and takes the winners from the domain's scores.
	 */
	public void setKnown(Domain dom);
	
	/**
	 * See whether this node has been fully explored.
	 * 
	 * @return whether the entire subtree under this node has answers
	 */
	public boolean calcFullySolved();
	
	/**
	 * Estimate outcome of owner-move to a potential opponent's result node.
	 * 
	 * @param from
	 * @param childDepth
	 */
	public void propagateKnown(SolvingNode from, int childDepth);
	
	/**
	 * Tightens or stretches depth from a child that has the same owner and the same winners.
	 */
	public void updateDepth(SolvingNode from, int depth);
	
	/**
	 * Return the depth of the known result. No meaning unless
	 * {@link #isKnown()} is true.
	 * 
	 * @return the depth of the known result.
	 */
	public int depth();
	
	/**
	 * Overwrites the depth with no checks.
	 */
	public void setDepth(int depth);
	
	/**
	 * See whether this node is a win for {@link #scoreOwner()}
	 * 
	 * @return true if it is known to be a win for {@link #scoreOwner()}
	 */
	public boolean ownerWins();
	
	/**
	 * See whether this node is a loss for {@link #scoreOwner()}
	 * 
	 * @return true if it is known to be a loss for {@link #scoreOwner()}
	 */
	public boolean ownerLoses();
	
	/**
	 * See who has won in this node state. Only useful if {@link #isKnown()} is
	 * true. player must be greater than 0.
	 * 
	 * @return 1 for wins, -1 for losses, 0 for draw
	 */
	public int knownScore(int p);
	
	/**
	 * Get a list of the players who can force wins. The result only makes sense
	 * if {@link #isKnown()} is true. Player numbers are encoded bitwise, so if
	 * player 3 is a winner, then the value will be 1<<3 =8.
	 * 
	 * @return an int indicating who/how can win
	 */
	public int winners();
	
	public void setFlag(int flag);
	public void clearFlag(int flag);
	public boolean testFlag(int flag);
	
	/**
	 * Spread of the sampled scores around their mean.
	 */
	public float variance();
	
	/**
	 * Seeds visits and the score sum directly instead of adding results.
	 */
	public void init(int visits, int value);
	
	/**
	 * Added this method to save on casting.
	 */
	@Override
	public SolvingNode nthChild(int nth);
	
	/**
	 * Added this method to save on casting.
	 */
	@Override
	SolvingNode[] children();
}
