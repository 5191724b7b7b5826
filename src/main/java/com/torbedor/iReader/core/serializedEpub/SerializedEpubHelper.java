package com.torbedor.iReader.core.serializedEpub;

import android.os.Bundle;

import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ReadingBook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

/**
 * Opens serialized EPUB books (a book file with one file per chapter) in the reader, and names the
 * queue keys of a pack's download.
 */
public class SerializedEpubHelper {

    public static String getStartKey(String uniquePath) {
        return uniquePath + "_start";
    }

    public static String getEndKey(String uniquePath) {
        return uniquePath + "_end";
    }

    /** The book file is on disk. */
    public static boolean canOpen(int bookId) {
        String[] files = new java.io.File(PATH.getSerializedEpubBookDir(bookId)).list();
        if (files != null) {
            for (String f : files) {
                if (f.endsWith(".zyepub")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the book at the chapter when the book file and the chapter's file are both on disk;
     * false (nothing opened) otherwise.
     */
    public static boolean openIfDownloaded(int type, int chapId, String bookName, int bookId, Bundle extra) {
        String path = PATH.getSerializedEpubBookDir(bookId) + PATH.getRealSerializedepubBookName(bookName);
        if (!FILE.isExist(path) || !FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, chapId))) {
            return false;
        }
        openChapter(path, bookId, chapId, false, extra);
        return true;
    }

    /**
     * Opens the book at the chapter. When the reader already shows this book nothing is opened: it
     * asks for the chapter again once the chapter's download ends.
     */
    public static void openChapter(String path, int bookId, int chapId, boolean online, Bundle extra) {
        if (ReadingBook.isActive() && ReadingBook.bookId == bookId) {
            return;
        }
        Bundle args = extra == null ? new Bundle() : new Bundle(extra);
        args.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, path);
        args.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, chapId);
        BookReaderEntrance.openBook(bookId, args);
    }

    public static void openBook(String path, int chapId, boolean online) {
        Bundle args = new Bundle();
        args.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, path);
        args.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, chapId);
        BookReaderEntrance.openBook(0, args);
    }
}
