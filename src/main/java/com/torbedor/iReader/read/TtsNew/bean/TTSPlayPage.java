package com.torbedor.iReader.read.TtsNew.bean;

import java.util.ArrayList;

/**
 * The data of the player page: its header, the similar books, other info, and the feed ad row.
 */
public class TTSPlayPage {

    public static class VoicePlay {
        public String bookId;
        public String bookName;
        public String bookCoverUrl;
        public String chapterName;
        public boolean isInBookShelf;
        public boolean isForbidTTS;
        public boolean isShowTimer;
        public boolean canUnlock;
        public long remainFreeTime;
    }

    public static class RecommendBean {
        public ArrayList<RecommendBook> books = new ArrayList<>();
    }

    public static class RecommendBook {
        public String id;
        public String name;
        public String author;
        public String url;
    }

    public static class OtherInfo {
        public String tip;
    }

    public static class FeedAdBean extends HolderBean {
        public int position;

        public FeedAdBean() {
            holderType = "type_player_feed_ad";
        }
    }
}
