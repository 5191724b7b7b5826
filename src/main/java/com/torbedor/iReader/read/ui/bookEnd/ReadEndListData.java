package com.torbedor.iReader.read.ui.bookEnd;

import java.util.ArrayList;

/**
 * What the book end shows: the book's state and sections of recommended books (JSON of the
 * book-end endpoint, read with Gson).
 */
public class ReadEndListData {

    public BookInfo bookInfo;
    public ArrayList<SectionModule> sections;

    static String completeStateStr(String completeState) {
        return "Y".equals(completeState) ? "已完结" : "连载中";
    }

    public static class BookInfo {
        public String completeState;

        public String getCompleteStateStr() {
            return completeStateStr(completeState);
        }
    }

    public static class SectionModule {
        public Section section;
    }

    public static class Section {
        public ArrayList<SectionBook> books;
    }

    public static class SectionBook {
        public String id;
        public String pic;
        public String name;
        public String desc;
        public String recommend;
        public String categoryNew;
        public String author;
        public String wordCountStr;
        public String url;
        public String completeState;
        public int coinNum;
        public BookExt ext;

        public String getCompleteState() {
            return completeState == null ? null : completeStateStr(completeState);
        }
    }

    public static class BookExt {
        public String b;
    }
}
