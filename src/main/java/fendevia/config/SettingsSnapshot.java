/*
 * Package-private holder of three int fields that start at zero; the constructor ignores its
 * argument.
 */
package fendevia.config;

final class SettingsSnapshot {
    int versionCode;

    SettingsSnapshot(ConfigManager manager) {
    }

    int lastVersion;
    int retryCount;
}
