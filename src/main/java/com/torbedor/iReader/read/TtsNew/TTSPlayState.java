package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import java.util.LinkedHashMap;

/**
 * The state of one listening session: the book, its engine manager, the position read last and
 * the seekable window around it.
 */
public class TTSPlayState {

    public interface StatusListener {
        void onStatus(TTSStatus status);
    }

    public BookContext bookContext;
    public EngineManager engineManager;
    public TTSSaveBean bookItem;
    public TTSSaveBean saveBean;
    public PlayInfo playInfo;
    public StatusListener statusListener;
    private String position;
    private int chapterIndex = -1;

    public TTSPlayState(TTSSaveBean bean, BookContext bookContext) {
        this.saveBean = bean;
        this.bookItem = bean;
        this.bookContext = bookContext;
    }

    public String getBookKey() {
        return String.valueOf(saveBean.getBookID());
    }

    /** The chapter being read, -1 before reading starts. */
    public int getChapterIndex() {
        return chapterIndex;
    }

    void setChapterIndex(int index) {
        chapterIndex = index;
    }

    public int getCurrentChapterIndex() {
        return engineManager != null ? engineManager.getCurrentCatalogIndex() : chapterIndex;
    }

    public String getPosition() {
        if (position == null && engineManager != null && engineManager.getEngineCore() != null) {
            return engineManager.getEngineCore().getPosition();
        }
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public class PlayInfo {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positions;
        public int totalLength;
        public int totalDuration;
        public int charIndex;
        public int playedDuration;
    }
}
