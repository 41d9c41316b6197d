/*
 * Two shared DecimalFormat constants, for whole numbers and for two decimals, fixed to the root
 * locale.
 */
package aiai.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formats shared by the searches' reports.
 */
public final class Definitions
	{
	/**
	 * Locale.ROOT keeps '.' as the separator; twodp shows 2.5 as 2.50, and nodp rounds half-even,
	 * so 2.5 shows as 2.
	 */
	public static final DecimalFormat nodp = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ROOT)),
					twodp = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

	private Definitions()
		{
		}
	}
