package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * A book's notes as restored from the cloud: its bookmarks, highlights (with remarks) and the
 * reading position.
 */
public class RestoreRsp {
    public String bookName;
    public int bookType;
    public long lastUpdateTime;
    public ArrayList<BookMark> marks;
    public ArrayList<BookHighLight> highLights;
    public String readPercent;
    public String readPosition;
}
