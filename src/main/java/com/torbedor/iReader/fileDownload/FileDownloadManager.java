package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

import java.util.LinkedHashMap;

/**
 * The file downloads of audio albums (types 26 and 27) and plugins, by file path, with the
 * recommended-download records of the albums.
 */
public class FileDownloadManager {
    private static final FileDownloadManager sInstance = new FileDownloadManager();

    private final LinkedHashMap<String, FileDownload> mTasks = new LinkedHashMap<>();

    public static FileDownloadManager getInstance() {
        return sInstance;
    }

    /** The file an album of this type and id is downloaded to. */
    public static String getFilePath(int type, String id) {
        return PATH.getBookDir() + "voice/" + type + "_" + id;
    }

    public synchronized FileDownload getTask(String path) {
        return mTasks.get(path);
    }

    /** Drops the recommended download of an album once it is played. */
    public synchronized void removeRecommedDb(String path, int type, int bookId) {
        FileDownload task = mTasks.get(path);
        if (task != null && task.type == type && task.bookId == bookId) {
            mTasks.remove(path);
        }
    }
}
