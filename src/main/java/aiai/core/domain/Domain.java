package aiai.core.domain;

import search.Searchable;

/**
 * A state the searches can copy, move through and describe.
 */
public interface Domain extends Searchable
	{
	@Override
	public Domain deepCopy();

	/* readable name of the n'th action, unique among the current actions */
	public String actionDescription(int n);

	/* number of actions applied since the start of the game */
	public int historyCount();

	public String name();
	}
