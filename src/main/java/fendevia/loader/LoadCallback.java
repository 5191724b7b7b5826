package fendevia.loader;

import android.os.Bundle;

/**
 * Told once the SDK's code has loaded or failed to, with the expected and the host's SDK version.
 */
public interface LoadCallback {
    void onLoaded(boolean loaded, Bundle data);
}
