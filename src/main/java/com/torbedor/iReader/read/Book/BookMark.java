package com.torbedor.iReader.read.Book;

public class BookMark {
    public int mBookID;
    public String mPositon;
}
