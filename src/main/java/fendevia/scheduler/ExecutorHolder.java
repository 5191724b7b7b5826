package fendevia.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The shared scheduled executor that SafeScheduledExecutor hands its work to.
 */
class ExecutorHolder {
    static final ScheduledThreadPoolExecutor instance = new ScheduledThreadPoolExecutor(2);
}
