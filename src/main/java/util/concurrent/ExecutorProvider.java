/*
 * Hands out the shared ExecutorFactory, a DefaultExecutorFactory, through a volatile static field.
 */
package util.concurrent;

public final class ExecutorProvider {
	
	private static volatile ExecutorFactory factory = new DefaultExecutorFactory();

	public static ExecutorFactory getFactory() {
		return factory;
	}
}
