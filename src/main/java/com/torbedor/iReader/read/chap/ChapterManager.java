package com.torbedor.iReader.read.chap;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.CatalogBook;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;

/**
 * Keeps the saved chapter lists of the shelf's online books (types 10 and 24) fresh: a book that
 * the update check marked with new chapters has its chapter list fetched again; with the force
 * flag, every such book has.
 */
public class ChapterManager {
    private static final ChapterManager sInstance = new ChapterManager();

    private boolean forceUpdate;

    public static ChapterManager getInstance() {
        return sInstance;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void checkUpdate() {
        ArrayList<Integer> bookIds = new ArrayList<>();
        Cursor c = DBAdapter.getInstance().queryBooks("type = ? or type = ?", null, new String[]{"10", "24"});
        try {
            while (c.moveToNext()) {
                bookIds.add(c.getInt(c.getColumnIndex("bookid")));
            }
        } finally {
            c.close();
        }
        for (int bookId : bookIds) {
            BookItem item = DBAdapter.getInstance().queryBookID(bookId);
            if (item != null && bookId > 0 && (forceUpdate || item.mNewChapCount > 0)) {
                new CatalogBook(item).getChapterList(true, new MsgLiveData<ArrayList<ChapterItem>>());
            }
        }
    }
}
