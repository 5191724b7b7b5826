/*
 * Holds an int state that starts at zero; the constructor ignores both of its arguments.
 */
package fendevia.config;

public final class ConfigHolder {
    int state = 0;

    public ConfigHolder(ConfigManager manager, int i) {
    }
}
