/*
 * Creates a single-threaded executor and a scheduled executor, each from a caller-supplied
 * ThreadFactory and priority.
 */
package util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public abstract interface ExecutorFactory {
	
	public abstract ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority);

	public abstract ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory threadFactory, int priority);
}
