package search.node;

import aiai.core.Definitions;
import aiai.core.domain.Domain;
import aiai.core.utility.BitTwiddling;
import aiai.core.utility.FastMaths;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Search node that keeps running score sums and can also hold a proven win/loss/draw. depth
 * Integer.MAX_VALUE means no known depth.
 */
public class SimpleNode extends CommonNode implements SolvingNode {
	protected int					winners, value, valueSq, visits, depth = Integer.MAX_VALUE;
	protected float					meanValue, meanSq;
	protected SimpleNode []			children;
	private int flags;
	
	/**
	 * Node constructor. A node is for a particular owner. The children array
	 * is created lazily when first needed.
	 * 
	 * @param owner
	 *            player who does the dom.move()s for this node
	 * @param parent
	 *            the parent node
	 * @param n
	 *            position in its parent's successors[] array, if available. -1
	 *            otherwise.
	 * @param expectedChildren
	 *            size of the array used to hold children
	 */
	public SimpleNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}

	/**
	 * Get an array to hold references to all child nodes. Array position
	 * correspond to the corresponding child's {@link #n()}.
	 * 
	 * @return the array of children with {@link #expectedChildren()} positions,
	 *         created if needed
	 */
	@Override
	public SimpleNode [] children() {
		if (children == null) {
			children = new SimpleNode [expectedChildren];
		}
		return children;
	}
	
	/**
	 * Get the nth n() position in successor array
	 * 
	 * @return the node with nth() position, or null
	 */
	@Override
	public SimpleNode nthChild(int nth) {
		return children == null ? null : children[nth];
	}

	/**
	 * Get a random available position
	 * 
	 * @return a valid index into successors() array, or -1
	 */
	@Override
	public int newChildIndex() {
		if (children == null) {
			children = new SimpleNode [expectedChildren];
		}
		// Starts at a random slot and wraps, so each slot is checked once in a varying order. For
		// example, size 4 and offset 2 check 2, 3, 0, 1.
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
			children = new SimpleNode [expectedChildren];
		}
		// The slot comes from the child's n(). actualChildren grows on every call, even when a
		// slot is overwritten.
		children[n.n()] = (SimpleNode) n;
		++actualChildren;
	}
	
	@Override
	public void addResult(Domain res) {
		++visits;
		int mcScore = res.mcScore(owner);
		value += mcScore;
		valueSq += mcScore * mcScore;
		// Once the result is known the means stop updating, and meanValue() returns the known
		// score.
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
			// For example, mean 0.2 gives 60% for the owner and 40% for anyone else. The int cast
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
			// "<=" marks the depth as an upper bound until the whole subtree is solved.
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
			// historyCount() + 1 is the move number. A failure here only drops this prefix.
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
		// Players 1 and 2 are always checked, even if numAgents() is smaller. Bit 0 is never set
		// here.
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
		// No node is solved until every slot has been added. After that, every child must be
		// solved too. The flag caches only a true result.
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
		// The first known child sets the result outright. Later children only replace it or adjust
		// depth according to the owner's outcome.
		final int nflags = fromChild.winners();
		final int fowner = 1 << owner;
		if (!isKnown()) {
			setFlag(F_IS_KNOWN);
			winners = nflags;
			depth = childDepth;
		} else if ((winners & fowner) > 0) { // win for owner
			if ((nflags & fowner) == 0) { // loss for owner
				Exception e = new UnsupportedOperationException("Can't get here?");
				e.printStackTrace();
				System.exit(1);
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
				Exception e = new UnsupportedOperationException("Can't get here?");
				e.printStackTrace();
				System.exit(1);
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
		// Depth changes only when the child has the same owner and exactly the same winners.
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
		// Each player has one bit. For example, winners 0b110 gives 1 for players 1 and 2 and -1
		// for player 3.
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
		// E[x²] − E[x]². For example, scores 1 and -1 give 1 − 0 = 1. The means freeze once the
		// node is known.
		return meanSq - meanValue * meanValue;
	}

	@Override
	public void init(int visits, int value) {
		// The seed counts as wins and losses, so each seeded visit adds 1 to the sum of squares.
		this.visits = visits;
		this.value = value;
		this.valueSq = visits;
		if (!isKnown()) {
			meanValue = FastMaths.divideByInt(value, visits);
			meanSq = FastMaths.divideByInt(valueSq, visits);
		}
	}

	/**
	 * Get number of children assigned. Will be less than or equal to the
	 * children array length
	 * 
	 * @return number of children assigned
	 */
	public int actualChildren() {
		return actualChildren;
	}
}
