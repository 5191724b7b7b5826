package com.torbedor.iReader.read.TtsNew.bean;

import java.io.Serializable;

/**
 * The book a listening session plays: what the player is opened with and what is kept as the
 * last listened book.
 */
public class TTSSaveBean implements Serializable {
    private int bookID;
    private String filePath;
    private String bookName;
    private String bookCoverPath;
    private String curChapterName;
    private boolean forbid;

    public TTSSaveBean(int bookID, String filePath, String bookName, String bookCoverPath, String curChapterName, boolean forbid) {
        this.bookID = bookID;
        this.filePath = filePath;
        this.bookName = bookName;
        this.bookCoverPath = bookCoverPath;
        this.curChapterName = curChapterName;
        this.forbid = forbid;
    }

    public int getBookID() {
        return bookID;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookCoverPath() {
        return bookCoverPath;
    }

    public String getCurChapterName() {
        return curChapterName;
    }

    public void setCurChapterName(String curChapterName) {
        this.curChapterName = curChapterName;
    }

    public boolean isForbid() {
        return forbid;
    }
}
