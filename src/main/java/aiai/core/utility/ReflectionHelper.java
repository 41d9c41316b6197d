/*
 * Dumps an object's instance fields by reflection, walking its class chain and printing each value
 * as text.
 */
package aiai.core.utility;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class ReflectionHelper
	{
	private ReflectionHelper()
		{
		}

	/**
	 * The state's instance fields, its superclasses' included, as name=value lines.
	 */
	public static String dumpDomain(final Object state)
		{
		final StringBuilder sb = new StringBuilder(state.getClass().getName());
		// Goes from the runtime class up to Object, so subclass fields come first.
		for (Class<?> c = state.getClass(); c != null; c = c.getSuperclass())
			for (final Field f : c.getDeclaredFields())
				if (!Modifier.isStatic(f.getModifiers()))
					try
						{
						f.setAccessible(true);
						// A one-element array lets deepToString print array contents, nested ones
						// too; the append range drops the outer brackets.
						final String value = Arrays.deepToString(new Object[] { f.get(state) });
						sb.append('\n').append(f.getName()).append('=').append(value, 1, value.length() - 1);
						}
					catch (final RuntimeException | IllegalAccessException e)
						{
						// A field that can't be opened or read shows as '?' rather than stopping
						// the dump.
						sb.append('\n').append(f.getName()).append("=?");
						}
		return sb.toString();
		}
	}
