package aiai.core.domain;

public final class DomainUtils
	{
	private DomainUtils()
		{
		}

	/**
	 * The index of the action described by desc, or -1 for none and for a null desc.
	 */
	public static int actionIndex(final Domain dom, final String desc)
		{
		if (desc != null)
			for (int n = 0; n < dom.numActions(); n++)
				if (desc.equals(dom.actionDescription(n)))
					return n;
		return -1;
		}
	}
