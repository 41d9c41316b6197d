/*
 * Takes a read-only snapshot of a search node for display: its index, the action that led to it,
 * action count, mean, visits, score owner and, when a result is proven, a winners bitmask (bit i
 * set means player i wins) with a depth. HashNode and AlphaBetaNode supply the proven part in
 * different ways, and any other node gets none. evaluationSummary turns the snapshot into text for
 * a given player, and knownValue into -1, 0 or 1 for the owner.
 */
package search.node;

import aiai.core.Definitions;

import search.Search;

public class NodeStats {
	
	/**
	 * Player numbers start at 1, so players 1..31 use bits 1..31 of the int mask.
	 */
	private static final int MAX_PLAYERS = 31;
	public final int			n;
	/**
	 * The action that led to this node
	 */
	public final String				action;
	public final int			expectedChildren;
	public final float			meanValue;
	public final int			visits;
	public final boolean		isKnown;
	public final int			winners, depth;
	public final int			owner;
	
	public NodeStats(Node n, String action) {
		this.n = n.n();
		this.action = action;
		expectedChildren = n.numActions();
		meanValue = n.meanValue();
		visits = n.visits();
		owner = n.scoreOwner();
		if (n instanceof HashNode) {
			this.isKnown = ((HashNode) n).isKnown();
			int temp = 0;
			// The loop runs only for a known HashNode, so an unknown one keeps winners at 0.
			for (int i = 1; isKnown && i <= MAX_PLAYERS; ++i) {
				if (((HashNode) n).knownScore(i) > 0) {
					temp |= 1 << i;
				}
			}
			this.winners = temp;
			this.depth = ((HashNode) n).depth();
		} else if (n instanceof AlphaBetaNode) {
			// A value beyond the win or loss threshold is treated as a proven result. winners is then
			// only the owner's bit, or every bit except it.
			if (((AlphaBetaNode) n).value < Search.LOSS_THRESHOLD
					|| ((AlphaBetaNode) n).value > Search.WIN_THRESHOLD) {
				this.isKnown = true;
				// really we should see if score > 0 or < 0 to determine this
				this.winners = ((AlphaBetaNode) n).value < Search.LOSS_THRESHOLD ? ~(1 << owner) : 1 << owner;
				this.depth = Integer.MAX_VALUE;
			} else {
				this.isKnown = false;
				this.winners = 0;
				this.depth = 0;
			}
		} else {
			this.isKnown = false;
			this.winners = 0;
			this.depth = 0;
		}
	}
	
	/**
	 * Placeholder stats for an index with no node: everything is zero and nothing is known.
	 */
	public NodeStats(int n, String action) {
		this.n = n;
		this.action = action;
		expectedChildren = 0;
		meanValue = 0;
		visits = 0;
		isKnown = false;
		winners = 0;
		depth = 0;
		this.owner = 0;
	}
	
	public String evaluationSummary(int curPlayer, int numPlayers) {
		StringBuilder description = new StringBuilder();
		if (isKnown) {
			if (winners == 0) {
				description.append("draw");
			} else if (winners == 1 << curPlayer) {
				description.append("win");
			} else if ((winners & 1 << curPlayer) != 0) {
				description.append("joint win (");
				for (int i = 1; i < 32; ++i) {
					if ((winners & 1 << i) != 0) {
						description.append("#").append(i);
					}
				}
				description.append(")");
			} else {
				description.append("loss");
			}
			// Alpha-beta results carry depth Integer.MAX_VALUE, so no move count is printed for
			// them.
			if (depth >= 0 && depth != Integer.MAX_VALUE) {
				description.append(" in <= ").append(depth).append(" moves");
			}
		} else {
			// meanValue is from the owner's side and is converted when another player views it; a
			// mean of 0.2 prints as 50 * 1.2 = "60.00%".
			float workingMean = owner == curPlayer ? meanValue : changePerspective(meanValue, numPlayers); 
			description.append(Definitions.twodp.format(50f * (1f + workingMean)));
			description.append('%');
		}
		return description.toString();
	}
	
	/**
	 * A joint win that includes the owner counts as 1, the same as a sole win.
	 */
	public int knownValue() {
		if (isKnown) {
			if (winners == 0) {
				return 0;
			} else if (winners == 1 << owner) {
				return 1;
			} else if ((winners & 1 << owner) != 0) {
				return 1;
			} else {
				return -1;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Maps a score in [-1, 1] to another player's side: with two players it is negated; otherwise
	 * the remaining share is split among the others, e.g. 3 players and 0.5 give 0.75, then 0.25,
	 * then 0.125, then -0.75.
	 */
	public static final float changePerspective(float score, int numPlayers) {
		if (numPlayers <= 2) {
			return -score;
		}
		float normal = (score + 1f) / 2f;
		float inverse = 1f - normal;
		float adjusted = inverse / (numPlayers - 1);
		return adjusted * 2f - 1f;
	}
	
}
