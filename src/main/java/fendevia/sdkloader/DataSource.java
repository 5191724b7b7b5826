package fendevia.sdkloader;

import fendevia.loader.RemoteClassLoader;

/**
 * The ad SDK's code loader under the name SdkLoader uses: configure loads the entry class that the
 * loader config names from the jar.
 */
public class DataSource extends RemoteClassLoader {

    public DataSource(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void configure(String entryClassName) throws ClassNotFoundException {
        loadEntryClass(entryClassName);
    }

    public boolean isReady() {
        return isEntryLoaded();
    }
}
