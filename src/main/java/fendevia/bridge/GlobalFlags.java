/*
 * Holds one process-wide mutable switch, false until some code sets it.
 */
package fendevia.bridge;

/**
 * 需要全局化的标记
 */
public class GlobalFlags {

    public static boolean enabled = false;

}
