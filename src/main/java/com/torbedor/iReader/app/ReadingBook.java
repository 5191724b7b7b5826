package com.torbedor.iReader.app;

import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * The book the reader has open: its id, set when the reader opens a book.
 */
public class ReadingBook {
    public static int bookId;

    public static boolean isActive() {
        return APP.getCurrActivity() instanceof Activity_BookBrowser_TXT;
    }
}
