package com.torbedor.iReader.read.TtsNew.listener;

/**
 * Play position and chapter changes of the read-aloud engine.
 */
public interface PositionListener {
    void onProgress(float percent, int time, int duration, boolean isBuffer);

    void onChapterChanged(int chapterIndex);
}
