package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;

/**
 * A book's notes as restored from the cloud: its bookmarks, highlights and ideas (with remarks)
 * and the reading position.
 */
public class RestoreRsp {
    public String bookName;
    public int bookType;
    public long lastUpdateTime;
    public ArrayList<BookMark> marks;
    public ArrayList<LocalIdeaBean> highLights;
    public String readPercent;
    public String readPosition;
}
