package com.torbedor.iReader.voice.fee;

/**
 * The server's fee answer for audio chapters: whether they may be played or downloaded.
 */
public class FeeResponse {
    public int bookId;
    public int chapterId;
    /** free or bought */
    public boolean paid;
    /** price in coins when not paid */
    public int price;
    public String msg;
}
