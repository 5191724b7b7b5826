/*
 * Each constructor builds the underlying pool and then runs enableCoreThreadTimeout, which reads
 * SchedulerSwitch only once, at construction. The four scheduling overrides read the switch on
 * every call. Calls made while it is on go to ExecutorHolder.instance and return that executor's
 * futures. Calls made while it is off run on this pool.
 */
package fendevia.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled executor that hands its work to the shared executor while the switch is enabled.
 */
public class SafeScheduledExecutor extends ScheduledThreadPoolExecutor {
    public SafeScheduledExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
        enableCoreThreadTimeout();
    }

    private void enableCoreThreadTimeout() {
        try {
            // Leaves the pool untouched when the switch is off or core-thread timeout is already
            // allowed.
            if (!SchedulerSwitch.isEnabled() || allowsCoreThreadTimeOut()) return;
            // allowCoreThreadTimeOut(true) throws IllegalArgumentException on a zero keep-alive,
            // so keep-alive is first floored at 5 seconds: a pool reporting 0 seconds gets 5, and
            // one reporting 30 keeps 30. Any exception is swallowed, so construction never fails
            // at this step.
            super.setKeepAliveTime(
                Math.max(5L, getKeepAliveTime(TimeUnit.SECONDS)),
                TimeUnit.SECONDS);
            allowCoreThreadTimeOut(true);
        } catch (Exception ignored) {
        }
    }

    @Override public ScheduledFuture<?> schedule(Runnable r, long d, TimeUnit u) {
        if (!SchedulerSwitch.isEnabled()) return super.schedule(r, d, u);
        return ExecutorHolder.instance.schedule(r, d, u);
    }

    @Override public <V> ScheduledFuture<V> schedule(Callable<V> c, long d, TimeUnit u) {
        if (!SchedulerSwitch.isEnabled()) return super.schedule(c, d, u);
        return ExecutorHolder.instance.schedule(c, d, u);
    }

    @Override public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long i, long p, TimeUnit u) {
        if (!SchedulerSwitch.isEnabled()) return super.scheduleAtFixedRate(r, i, p, u);
        return ExecutorHolder.instance.scheduleAtFixedRate(r, i, p, u);
    }

    @Override public ScheduledFuture<?> scheduleWithFixedDelay(Runnable r, long i, long d, TimeUnit u) {
        if (!SchedulerSwitch.isEnabled()) return super.scheduleWithFixedDelay(r, i, d, u);
        return ExecutorHolder.instance.scheduleWithFixedDelay(r, i, d, u);
    }

    public SafeScheduledExecutor(int corePoolSize) { super(corePoolSize); enableCoreThreadTimeout(); }
    public SafeScheduledExecutor(int corePoolSize, RejectedExecutionHandler h) { super(corePoolSize, h); enableCoreThreadTimeout(); }
    public SafeScheduledExecutor(int corePoolSize, ThreadFactory f, RejectedExecutionHandler h) { super(corePoolSize, f, h); enableCoreThreadTimeout(); }
}
