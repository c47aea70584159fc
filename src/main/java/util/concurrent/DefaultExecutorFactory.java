/*
 * Default factory. Its single-thread executor lets its one thread die after 60 idle seconds and
 * starts a new one when work arrives. Both executor types are wrapped so callers cannot
 * reconfigure them.
 */
package util.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {

	@Override
	public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, int priority) {

		// The queue is unbounded, so tasks wait for the one thread instead of being rejected.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue(), threadFactory);
		// Without this, the core thread would never time out and would stay alive while idle.
		executor.allowCoreThreadTimeOut(true);

		return Executors.unconfigurableExecutorService(executor);
	}

	@Override
	public final ScheduledExecutorService newScheduledExecutor(int corePoolSize, ThreadFactory threadFactory, int priority) {

		return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(corePoolSize, threadFactory));
	}
}
