/*
 * Typed lookups over setting maps; each goes through find and casts, so a wrong type throws
 * ClassCastException and a key missing from both maps fails on unboxing null.
 */
package aiai.core.utility.json;

import java.util.Map;

/**
 * Reads a setting from params, or from defaults where params lacks the key.
 */
public final class JSONUtilities
	{
	private JSONUtilities()
		{
		}

	private static Object find(final Map<String, Object> params, final String key, final Map<String, Object> defaults)
		{
		// A key in params wins even when mapped to null; a null params falls back to defaults.
		return params != null && params.containsKey(key) ? params.get(key) : defaults.get(key);
		}

	public static double findDouble(final Map<String, Object> params, final String key, final Map<String, Object> defaults)
		{
		// Any Number works: Integer 1 gives 1.0.
		return ((Number) find(params, key, defaults)).doubleValue();
		}

	public static boolean findBoolean(final Map<String, Object> params, final String key, final Map<String, Object> defaults)
		{
		return (Boolean) find(params, key, defaults);
		}

	public static int findInt(final Map<String, Object> params, final String key, final Map<String, Object> defaults)
		{
		// intValue truncates: 2.7 gives 2.
		return ((Number) find(params, key, defaults)).intValue();
		}
	}
