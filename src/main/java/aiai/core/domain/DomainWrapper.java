package aiai.core.domain;

/**
 * Holds the domain that a book or a player works on.
 */
public class DomainWrapper
	{
	private final Domain domain;

	public DomainWrapper(final Domain domain)
		{
		this.domain = domain;
		}

	public Domain domain()
		{
		return domain;
		}
	}
