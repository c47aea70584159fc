/*
 * Replaces only the first occurrence of a substring, or deletes it when the replacement is null.
 */
package app.util;

public class StringReplacer
{
	public static final String replaceFirst(String original, String toReplace, String replacement)
	{
		int pos = original.indexOf(toReplace);
		final int endPos = toReplace.length();
		// Example: replaceFirst("a-b-c", "-", "+") deletes at index 1 and inserts there, giving
		// "a+b-c". With no match the original is returned.
		if (pos >= 0)
		{
			final StringBuffer sb = new StringBuffer(original);
			sb.delete(pos, pos + endPos);
			if (replacement != null)
			{
				sb.insert(pos, replacement);
			}
			return sb.toString();
		}
		return original;
	}
}
