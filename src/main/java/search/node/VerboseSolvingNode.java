package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FastMaths;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import search.util.Formatting;

/**
 * Solving node that records the domain's action descriptions, hash and history count when created.
 * These let newChildIndex(Domain) report a state that no longer matches.
 */
public class VerboseSolvingNode extends CommonNode implements SolvingNode {
	protected int					winners, value, valueSq, visits, depth = Integer.MAX_VALUE;
	protected float					meanValue, meanSq;
	protected VerboseSolvingNode [] children;
	protected final String [] actions;
	protected final long hash;
	protected final int histCount;
	private int flags;
	
	public VerboseSolvingNode(int owner, Node parent, int n, Domain dom) {
		super(owner, parent, n, dom.numActions());
		actions = new String[dom.numActions()];
		for (int action=0;action<dom.numActions();++action) {
			actions[action] = dom.actionDescription(action);
		}
		hash = dom.hash();
		histCount = dom.historyCount();
	}
	
	/**
	 * Not supported; use {@link #newChildIndex(Domain)} instead.
	 */
	@Override
	public int newChildIndex() {
		// Throws because the check against the domain needs a Domain argument.
		throw new UnsupportedOperationException("Use newIndex(dom) instead!");
	}
	
	/**
	 * Get a random available position
	 * 
	 * @return a valid index into successors() array, or -1
	 */
	public int newChildIndex(Domain dom) {
		// A change in action count means the node no longer matches this state. The message lists
		// the old and new hash, history count and actions.
		if (expectedChildren != dom.numActions()) {
			throw new UnsupportedOperationException("Node has changed.  Original was hash="+hash+", histcount="+histCount+", actions:"+Arrays.toString(actions)+"\nNew: hash="+dom.hash()+", histcount="+dom.historyCount()+Formatting.domainStateString(dom));
		}
		if (children == null) {
			children = new VerboseSolvingNode [expectedChildren];
		}
		// Random start with wraparound checks each slot once. For example, size 3 and offset 1
		// check 1, 2, 0. Returns -1 when all slots are full.
		int offset = ThreadLocalRandom.current().nextInt(expectedChildren);
		for (int i = 0; i < expectedChildren; ++i) {
			if (children[offset] == null) {
				return offset;
			}
			++offset;
			if (offset == expectedChildren) {
				offset = 0;
			}
		}
		return -1;
	}
	
	/**
	 * Add a child node
	 * 
	 * @param n
	 */
	@Override
	public void addChild(Node n) {
		if (children == null) {
			children = new VerboseSolvingNode [expectedChildren];
		}
		// The slot comes from the child's n(). actualChildren grows on every call, even when a
		// slot is overwritten.
		children[n.n()] = (VerboseSolvingNode) n;
		++actualChildren;
	}
	
	@Override
	public void addResult(Domain res) {
		++visits;
		int mcScore = res.mcScore(owner);
		value += mcScore;
		valueSq += mcScore * mcScore;
		// Once known, the means freeze and meanValue() reports the known score.
		if (!isKnown()) {
			meanValue = FastMaths.divideByInt(value, visits);
			meanSq = FastMaths.divideByInt(valueSq, visits);
		}
	}
	
	@Override
	public float meanValue() {
		return isKnown()? knownScore(owner): meanValue;
	}
	
	@Override
	public int visits() {
		return visits;
	}
	
	@Override
	public String conciseDescription(int p) {
		if (isKnown()) {
			switch (knownScore(p)) {
			case -1:
				return "L";
			case 1:
				return "W";
			default:
				return "=";
			}
		} else {
			// For example, mean -0.4 gives 30% for the owner and 70% for others. The int cast
			// truncates.
			double pct = 50f * (1f + meanValue());
			if (scoreOwner() != p) {
				pct = 100 - pct;
			}
			return (int) pct + "%";
		}
	}
	
	@Override
	public String valueDescription() {
		StringBuilder description = new StringBuilder();
		if (isKnown()) {
			if (winners == 0) {
				description.append("Draw");
			} else if (winners == 1 << owner) {
				description.append("Win");
			} else if ((winners & 1 << owner) != 0) {
				description.append("Joint win (");
				for (int i = 1; i < 32; ++i) {
					if ((winners & 1 << i) != 0) {
						description.append("#").append(i);
					}
				}
				description.append(")");
			} else {
				description.append("Loss");
			}
			// "<=" appears while the subtree is not yet fully solved.
			if (depth != Integer.MAX_VALUE) {
				description.append(" in ");
				if (!calcFullySolved()) {
					description.append(" <= ");
				}
				description.append(depth).append(" moves");
			}
		} else {
			description.append(Definitions.twodp.format(50f * (1f + meanValue()))).append('%');
		}
		return description.toString();
	}
	
	@Override
	public String description(Domain dom, String inbound) {
		StringBuilder description = new StringBuilder();
		try {
			// historyCount() + 1 gives the move number. An exception only loses this prefix.
			description.append(dom.historyCount() + 1).append(". ");
			description.append(inbound).append(" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		description.append(valueDescription());
		return description.toString();
	}

	@Override
	public boolean isKnown() {
		return testFlag(F_IS_KNOWN);
	}

	@Override
	public void setKnown(Domain dom) {
		setFlag(F_IS_KNOWN);
		// At least players 1 and 2 are checked. Bit 0 stays unused.
		for (int i = 1; i <= 2 || i <= dom.numAgents(); ++i) {
			if (dom.mcScore(i) > 0) {
				winners |= 1 << i;
			}
		}
		// A terminal state counts as one visit, with depth 0, and is solved by itself.
		++visits;
		depth = 0;
		setFlag(F_IS_FULLY_SOLVED);
	}
	
	@Override
	public boolean calcFullySolved() {
		if (testFlag(F_IS_FULLY_SOLVED)) {
			return true;
		}
		// Every slot must be added, and then every child solved. The flag caches only a true
		// result.
		if (actualChildren < expectedChildren) {
			return false;
		}
		setFlag(F_IS_FULLY_SOLVED);
		for (SolvingNode child : children) {
			if (!child.calcFullySolved()) {
				clearFlag(F_IS_FULLY_SOLVED);
				break;
			}
		}
		return testFlag(F_IS_FULLY_SOLVED);
	}
	
	@Override
	public void propagateKnown(SolvingNode fromChild, int childDepth) {
		// The first known child is taken as is. Later ones are compared by the owner's outcome.
		final int nflags = fromChild.winners();
		final int fowner = 1 << owner;
		if (!isKnown()) {
			setFlag(F_IS_KNOWN);
			winners = nflags;
			depth = childDepth;
		} else if ((winners & fowner) > 0) { // win for owner
			// A loss for the owner replaces an earlier win, along with its depth.
			if ((nflags & fowner) == 0) { // loss for owner
				winners = nflags;
				depth = childDepth;
			} else { // seen a win before
				// A joint win with more winners replaces the current one and takes that child's
				// depth.
				if (BitTwiddling.countBits(winners) < BitTwiddling.countBits(nflags)) { // this is a joint win that is better for owner
					winners = nflags;
					depth = childDepth;
				} else if (fromChild.scoreOwner() == owner) {
					// we *want* this to be known as quickly as possible
					if (depth > childDepth) { // mine can be nuked
						depth = childDepth;
					}
				} else {
					// we *don't* want this to be known
					if (depth < childDepth) { // mine can be nuked
						depth = childDepth;
					}
				}
			}
		} else if (winners == 0) { // draw so far
			// Between draws, the larger depth is kept.
			if (nflags == 0) { // new draw
				if (depth < childDepth) { // return *later* draw
					depth = childDepth;
				}
			} else if ((nflags & fowner) == 0) { 
				// A result that excludes the owner replaces a draw, along with its depth.
				winners = nflags;
				depth = childDepth;
			} else { // seen a draw before
			}
		} else { // a loss for the player seen before
			if (nflags == 0) { // a draw
			} else if ((nflags & fowner) == 0) { // a loss
				if (fromChild.scoreOwner() == owner) {
					// we *want* this to be known as quickly as possible
					if (depth < childDepth) { // mine can be nuked
						depth = childDepth;
					}
				} else {
					// we *don't* want this to be known
					if (depth > childDepth) { // mine can be nuked
						depth = childDepth;
					}
				}
			} else { // a joint win
			}
		}
	}
	
	@Override
	public void updateDepth(SolvingNode fromChild, int childDepth) {
		// Depth changes only when owner and winners match exactly.
		if (!isKnown() || !fromChild.isKnown() || fromChild.scoreOwner() != scoreOwner() || fromChild.winners() != winners()) {
			return;
		}
		if (ownerWins()) {
			// owner tries to prove a win in as few moves as possible
			depth = Math.min(depth, childDepth);
		} else {
			// owner tries to prolong not being able to prove a win
			depth = Math.max(depth, childDepth);
		}
	}
	
	@Override
	public int depth() {
		return depth;
	}
	
	@Override
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	@Override
	public boolean ownerWins() {
		if (!isKnown()) {
			return false;
		}
		if (winners == 0) {
			return false;
		}
		if ((winners & 1 << owner) != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean ownerLoses() {
		if (!isKnown()) {
			return false;
		}
		if (winners == 0) {
			return false;
		}
		if ((winners & 1 << owner) == 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public int knownScore(int player) {
		if (!isKnown()) {
			return 0;
		}
		if (winners == 0) {
			return 0;
		}
		// Each player has one bit. For example, winners 0b1000 gives 1 for player 3 and -1 for
		// everyone else.
		if ((winners & 1 << player) != 0) {
			return 1;
		}
		return -1;
	}
	
	@Override
	public int winners() {
		return winners;
	}

	@Override
	public void setFlag(int flag) {
		flags |= flag;
	}

	@Override
	public void clearFlag(int flag) {
		flags &= ~flag;
	}

	@Override
	public boolean testFlag(int flag) {
		if ((flags & flag) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public float variance() {
		// E[x²] − E[x]². For example, scores 1, 1, -1 give 1 − (1/3)² ≈ 0.89.
		return meanSq - meanValue * meanValue;
	}

	@Override
	public void init(int visits, int value) {
		// Replaces visits, the score sum and, counting the seed as wins and losses, the sum of
		// squares. The means are recomputed only while the result is unknown.
		this.visits = visits;
		this.value = value;
		this.valueSq = visits;
		if (!isKnown()) {
			meanValue = FastMaths.divideByInt(value, visits);
			meanSq = FastMaths.divideByInt(valueSq, visits);
		}
	}

	/**
	 * Get an array to hold references to all child nodes. Array position
	 * correspond to the corresponding child's {@link #n()}.
	 * 
	 * @return the array of children with {@link #expectedChildren()} positions,
	 *         created if needed
	 */
	@Override
	public VerboseSolvingNode [] children() {
		if (children == null) {
			children = new VerboseSolvingNode [expectedChildren];
		}
		return children;
	}
	
	/**
	 * Get the nth n() position in successor array
	 * 
	 * @return the node with nth() position, or null
	 */
	@Override
	public VerboseSolvingNode nthChild(int nth) {
		return children == null ? null : children[nth];
	}
}
