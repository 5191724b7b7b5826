/*
 * Static helpers: one maps a size to a run of dashes, and the other returns a per-thread
 * ClodLaunchTrace, creating it on first use.
 */
package com.torbedor.iReader.app;

import org.jetbrains.annotations.NotNull;

public final class AppUtils {
    @NotNull
    public static final String dashes(int size) {
        String dash;
        // Sizes 0 to 19 give size + 1 dashes; for example, 3 gives "----". Negative sizes and
        // sizes above 19 fall to the default, a fixed longer run.
        switch (size) {
            case 0: {
                dash = "-";
                break;
            }
            case 1: {
                dash = "--";
                break;
            }
            case 2: {
                dash = "---";
                break;
            }
            case 3: {
                dash = "----";
                break;
            }
            case 4: {
                dash = "-----";
                break;
            }
            case 5: {
                dash = "------";
                break;
            }
            case 6: {
                dash = "-------";
                break;
            }
            case 7: {
                dash = "--------";
                break;
            }
            case 8: {
                dash = "---------";
                break;
            }
            case 9: {
                dash = "----------";
                break;
            }
            case 10: {
                dash = "-----------";
                break;
            }
            case 11: {
                dash = "------------";
                break;
            }
            case 12: {
                dash = "-------------";
                break;
            }
            case 13: {
                dash = "--------------";
                break;
            }
            case 14: {
                dash = "---------------";
                break;
            }
            case 15: {
                dash = "----------------";
                break;
            }
            case 16: {
                dash = "-----------------";
                break;
            }
            case 17: {
                dash = "------------------";
                break;
            }
            case 18: {
                dash = "-------------------";
                break;
            }
            case 19: {
                dash = "--------------------";
                break;
            }
            default: {
                dash = "---------------------------------------------------------------";
            }
        }
        return dash;
    }

    @NotNull
    public static final ClodLaunchTrace getLaunchTrace() {
        // The trace is kept in a ThreadLocal, so each thread gets its own trace. It is created and
        // stored on that thread's first call and returned unchanged on later calls.
        ClodLaunchTrace trace = ClodLaunchTrace.Companion.getThreadLocal().get();
        if (trace == null) {
            trace = new ClodLaunchTrace();
            ClodLaunchTrace.Companion.getThreadLocal().set(trace);
        }
        return trace;
    }
}
