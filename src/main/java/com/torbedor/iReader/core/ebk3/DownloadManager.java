package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads book files, one task per file path. A finished file is written to a ".tmp" beside
 * the target and renamed; then MSG_DOWNLOAD_FINISH (obj = the path) goes to the current screen.
 */
public class DownloadManager {
    public static final int MSG_DOWNLOAD_FINISH = 910030;
    public static final int MSG_DOWNLOAD_ERROR = 910031;

    private static final DownloadManager sInstance = new DownloadManager();
    private final Map<String, DOWNLOAD_INFO> mTasks = new ConcurrentHashMap<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public DOWNLOAD_INFO getDownloadInfo(String path) {
        return path == null ? null : mTasks.get(path);
    }

    public boolean hasTask(String path) {
        return getDownloadInfo(path) != null;
    }

    /** Starts a paused or failed task again, or a finished one whose file is gone. */
    public void resumeTask(String path) {
        DOWNLOAD_INFO info = getDownloadInfo(path);
        if (info != null && info.downloadStatus != 1 && info.downloadStatus != 3 && !FILE.isExist(path)) {
            start(info);
        }
    }

    public void addTask(int bookId, String path, int type, String url, boolean autoStart, HashMap<String, Object> params) {
        DOWNLOAD_INFO info = new DOWNLOAD_INFO(path, url);
        mTasks.put(path, info);
        if (autoStart) {
            start(info);
        } else {
            info.downloadStatus = 2;
        }
    }

    private void start(final DOWNLOAD_INFO info) {
        info.downloadStatus = 3;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                info.downloadStatus = 1;
                File tmp = new File(info.filePathName + ".tmp");
                try {
                    FILE.createDirWithFile(info.filePathName);
                    HttpURLConnection conn = (HttpURLConnection) new java.net.URL(info.downloadURL).openConnection();
                    try {
                        if (conn.getResponseCode() >= 400) {
                            throw new java.io.IOException("HTTP " + conn.getResponseCode());
                        }
                        InputStream in = conn.getInputStream();
                        try {
                            OutputStream out = new FileOutputStream(tmp);
                            try {
                                byte[] buf = new byte[8192];
                                int n;
                                while ((n = in.read(buf)) != -1) {
                                    out.write(buf, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (!tmp.renameTo(new File(info.filePathName))) {
                        throw new java.io.IOException("rename " + tmp);
                    }
                    info.downloadStatus = 4;
                    APP.sendMessage(MSG_DOWNLOAD_FINISH, info.filePathName);
                } catch (Exception e) {
                    tmp.delete();
                    info.downloadStatus = 2;
                    APP.sendMessage(MSG_DOWNLOAD_ERROR, info.filePathName);
                }
            }
        });
    }
}
