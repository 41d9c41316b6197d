package aiai.core.domain.game;

import aiai.core.domain.Domain;

/**
 * A game that the minimax searches can evaluate at their horizon.
 */
public interface MinimaxGame extends Domain
	{
	@Override
	public MinimaxGame deepCopy();

	/* false while a capture or threat is pending, so quiescence plays on */
	public boolean isStable();

	/* a score per player, index 0 unused */
	public int[] calcHeuristics();
	}
