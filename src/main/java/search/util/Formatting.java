package search.util;

import aiai.core.domain.Domain;
import aiai.core.utility.ReflectionHelper;

import java.util.Locale;

import search.Search;

/**
 * Text for reports and debugging.
 */
public final class Formatting {

	private Formatting() {
	}

	public static void debugDomain(final Domain dom) {
		System.out.println(domainStateString(dom));
	}

	/**
	 * The state's fields, on the lines after the one it is appended to.
	 */
	public static String domainStateString(final Domain dom) {
		return "\n" + ReflectionHelper.dumpDomain(dom);
	}

	/**
	 * A count to three figures: 950, 12.3k, 4.5M. From 999950 on, "k" would round to 1000.0k.
	 */
	public static String itsDescription(final int its) {
		if (its < 1000) {
			return Integer.toString(its);
		}
		return its < 999950 ? String.format(Locale.ROOT, "%.1fk", its / 1e3) : String.format(Locale.ROOT, "%.1fM", its / 1e6);
	}

	/**
	 * "win in N" or "loss in N" plies for a proven result, else the number.
	 */
	public static String abValueDescription(final int v) {
		if (v > Search.WIN_THRESHOLD) {
			return "win in " + (Search.MAX_VAL - v) / Search.WIN_DILUTION_FACTOR;
		}
		if (v < Search.LOSS_THRESHOLD) {
			return "loss in " + (v - Search.MIN_VAL) / Search.WIN_DILUTION_FACTOR;
		}
		return Integer.toString(v);
	}
}
