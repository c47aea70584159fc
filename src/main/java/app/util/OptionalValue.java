/*
 * Holds a possibly absent value. empty() leaves it null, of() requires a non-null value,
 * ofNullable() picks between them, and ifPresent() runs the callback only when a value is held.
 */
package app.util;

/**
 * This is a poor man's implementation of java.util.Optional.
 */
public class OptionalValue<T>
{
	private T value = null;

	private OptionalValue()
	{
	}

	private OptionalValue(T value)
	{
		// Rejecting null here keeps every non-empty instance holding a real value.
		if (value == null)
		{
			throw new NullPointerException("Constructor value can't be null");
		}
		this.value = value;
	}

	public interface ValueConsumer<T>
	{
		void accept(T value);
	}

	public static <T> OptionalValue<T> empty()
	{
		return new OptionalValue<>();
	}

	public static <T> OptionalValue<T> ofNullable(T x)
	{
		return x != null ? of(x) : empty();
	}

	public static <T> OptionalValue<T> of(T x)
	{
		return new OptionalValue<T>(x);
	}

	public void ifPresent(ValueConsumer<T> action)
	{
		if (value != null)
		{
			action.accept(value);
		}
	}
}
