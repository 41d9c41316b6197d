package search;

public interface Searchable
	{
	/* used by most searches to track values */
	public static final int MC_WIN = 1, MC_LOSS = -1, MC_DRAW = 0;

	/* number of agents
	 * some search algos make a diff between 2-player search
	 *  and N-player search
	 */
	public abstract int numAgents();

	/* player for whom the search is running -
			helpful for LGM to follow 'enemy' links vs 'our' links */
	public abstract int getOwner();

	/* total number of actions
	    if game is 'ongoing' and not 'terminal' */
	public abstract int numActions();
	/* apply the n'th action */
	public abstract void applyNthAction(int n);
	/* called as search nears terminal value
	   and return score is expected
	   
	   In a minimax search MC_LOSS, MC_DRAW or MC_WIN will be returned
	*/
	public abstract boolean isTerminal();
	/* returns state from owner's perspective that init() was called for */
	public abstract int mcScore(int ownerId);
	// notify you're about to search this state - helpful
	/* helpful to turn off inductions during search */
	public abstract void prepareForSearch();
	/* helpful if you didn't do it while applying action above */
	public abstract void reify();
	/* helpful for non-deterministic actions like dice roll */
	public abstract void evaluate();
	
	/* recommended order the search should use for the actions at a given position.
	   
	   searchDepth is the overall depth of the search tree,
	   depth is how deep this position lies in it

	   'limit' enforces an optional limit of actions to return
	 */
	public abstract int[] recommendedMoveOrder(int MCTSPlayer, int searchDepth, int depth, int limit);

	/* fast hash of current state */
	public abstract long hash();
	
	/**
	 * Negamax XORs this with hash() to predict the hash after action n, and uses it as the
	 * move-table key.
	 */
	public abstract long relativeActionHash(int n);
	
	public long lastHashDelta();

	/* does it implement calcHeuristics() ? */
	public abstract boolean isHeuristic();
	
	/**
	 * Searches copy the state before applying actions, so the original must stay unchanged by
	 * actions applied to the copy.
	 */
	public Searchable deepCopy();
	}
