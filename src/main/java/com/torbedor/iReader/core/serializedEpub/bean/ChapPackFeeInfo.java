package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * What a pack of a serial EPUB book's chapters is bought for.
 */
public class ChapPackFeeInfo {
    public String bookName;
    public int bookId;
    public int startIndex;
    public String downloadURL;
    public String bookName2;
    public String payURL;
    public int endIndex;
    /** When not 0, the pack ends here whatever its loaded info says. */
    public int onlyEndIndex;
}
