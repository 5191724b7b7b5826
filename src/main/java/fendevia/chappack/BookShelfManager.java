package fendevia.chappack;

import java.util.HashSet;

/**
 * The chapter pack downloads running, by book key.
 */
public class BookShelfManager {
    private static final BookShelfManager sInstance = new BookShelfManager();

    private final HashSet<String> mRunning = new HashSet<>();

    public static BookShelfManager getInstance() {
        return sInstance;
    }

    public synchronized boolean hasCache(String key) {
        return mRunning.contains(key);
    }

    public synchronized void cancel(String key) {
        mRunning.remove(key);
    }

    synchronized boolean start(String key) {
        return mRunning.add(key);
    }
}
