package com.ss.union.game.sdk.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Hands a file download to the system's DownloadManager.
 */
public class DownloadHelper {
    public static long startDownload(String url, String title, boolean showNotification) {
        DownloadManager manager = (DownloadManager) ContextHolder.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null || url == null) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        return manager.enqueue(request);
    }
}
