package fendevia.scheduler;

/**
 * Whether scheduled executors hand their work to the one shared executor; off unless turned on.
 */
public class SchedulerSwitch {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
