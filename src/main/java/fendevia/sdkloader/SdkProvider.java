package fendevia.sdkloader;

/**
 * What the host tells SdkLoader about the ad SDK: its version, the entry class to load (the loader
 * config) and the jar shipped in the assets.
 */
public interface SdkProvider {
    String getSdkVersion();

    String getLoaderConfig();

    String getAssetJarName();
}
