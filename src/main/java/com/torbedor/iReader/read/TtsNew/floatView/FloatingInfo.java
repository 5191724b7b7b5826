package com.torbedor.iReader.read.TtsNew.floatView;

/**
 * What the float ball shows: the book, its type and the play state (3 playing, 4 paused,
 * 1/2/5 loading, 0 none).
 */
public class FloatingInfo {
    public int bookId;
    public int bookType;
    public int status;
    public String pageEvent;
}
