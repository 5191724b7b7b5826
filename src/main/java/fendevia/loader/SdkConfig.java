package fendevia.loader;

/**
 * What the host tells the loader about the ad SDK: its version, the jar shipped in the assets and
 * the class that must load from it.
 */
public interface SdkConfig {
    String getSdkVersion();

    String getAssetJarName();

    String getEntryClassName();
}
