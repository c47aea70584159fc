/*
 * Base type for ways of attaching a suppressed exception to another throwable.
 */
package util.concurrent;

abstract class SuppressionStrategy {

	public abstract void addSuppressed(Throwable exception, Throwable toAdd);
}
