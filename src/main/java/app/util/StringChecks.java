/*
 * Checks strings for null or emptiness. allNotEmpty with no arguments returns true and stops at
 * the first null or empty string.
 */
package app.util;

public class StringChecks
{
	public static boolean allNotEmpty(String... strings)
	{
		for (String s : strings)
		{
			if (!isNotEmpty(s))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmpty(String s)
	{
		return s != null && s.length() > 0;
	}
}
