package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/**
 * The answer to a read-aloud text request that had to wait (chapter download, token, DRM time).
 */
public interface ContentCallback {
    void onContent(JNIPositionContent[] contents);

    void onWaiting();

    void onError(int code, String msg, Object extra);

    void onChapterDownloaded(int bookId, int chapter);
}
