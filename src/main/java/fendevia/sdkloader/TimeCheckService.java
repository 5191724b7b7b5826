package fendevia.sdkloader;

import fendevia.loader.LoadCallback;

/**
 * SdkLoader's load callback.
 */
public interface TimeCheckService extends LoadCallback {
}
