package fendevia.trace;

import com.torbedor.iReader.tools.LOG;

/**
 * Notes a call that should not happen (an event asked for a form it doesn't have): it is logged
 * with the caller's place and counted.
 */
public class EventTrace {
    private static int sCount;

    public static void report(Object detail) {
        sCount++;
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String where = stack.length > 1 ? stack[1].toString() : "";
        LOG.E("EventTrace", where + " " + detail);
    }

    public static int getCount() {
        return sCount;
    }
}
