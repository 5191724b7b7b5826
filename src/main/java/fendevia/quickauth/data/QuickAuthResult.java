package fendevia.quickauth.data;

/**
 * The last quick verification's result and the link texts the platform gives for the choice page.
 */
public class QuickAuthResult {
    private static String showLink = "";
    private static String showLink2 = "";
    private static boolean adult;
    private static boolean quickAuth;

    public static void update(boolean isAdult, boolean isQuickAuth, String link, String link2) {
        adult = isAdult;
        quickAuth = isQuickAuth;
        showLink = link == null ? "" : link;
        showLink2 = link2 == null ? "" : link2;
    }

    public static String getShowLink() {
        return showLink;
    }

    public static String getShowLink2() {
        return showLink2;
    }

    public static boolean isAdult() {
        return adult;
    }

    public static boolean isQuickAuth() {
        return quickAuth;
    }
}
