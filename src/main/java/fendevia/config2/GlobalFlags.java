/*
 * Holds two process-wide boolean switches, both false until assigned.
 */
package fendevia.config2;

public class GlobalFlags {

    public static boolean launchEnabled;
    public static boolean nativeEnabled;
}
