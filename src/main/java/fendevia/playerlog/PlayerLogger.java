package fendevia.playerlog;

/**
 * The video player's log, written through the Printer that the SDK sets.
 */
public class PlayerLogger {
    public interface Printer {
        boolean isOpen();

        void log(String tag, String msg);
    }

    private static Printer printer;

    public static void setPrinter(Printer p) {
        printer = p;
    }

    public static void log(String tag, String msg) {
        if (printer != null && printer.isOpen()) {
            printer.log(tag, msg);
        }
    }
}
