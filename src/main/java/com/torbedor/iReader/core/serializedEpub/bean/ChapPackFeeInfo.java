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
    /** When not 0, the pack ends here whatever its loaded info says (without VIP, the last chapter the pack may hold). */
    public int onlyEndIndex;
    /** The chapter ranges bought, "start-end" separated by commas. */
    public String assetInfo;
}
