package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the chosen cloud books on the local shelf (a row each in the shelf table) off the main
 * thread, then tells the selection how many were added, on the main thread.
 */
public class AddToBookShelfThread extends Thread {
    private final CloudFragment.BookSelection mSelection;
    private final List<CloudBook> mBooks;
    private volatile boolean mCanceled;

    public AddToBookShelfThread(CloudFragment.BookSelection selection, List<CloudBook> books) {
        mSelection = selection;
        mBooks = books == null ? new ArrayList<CloudBook>() : new ArrayList<>(books);
    }

    public void cancel() {
        mCanceled = true;
    }

    /** Writes the book's shelf row unless the shelf has the book. */
    public static void putOnShelf(CloudBook book) {
        if (DBAdapter.getInstance().queryBookID(book.mBookId) == null) {
            BookItem item = new BookItem();
            item.mName = book.getBookName();
            item.mFile = book.getFilePath();
            item.mBookID = book.mBookId;
            item.mType = book.mResType;
            DBAdapter.getInstance().insertBook(item);
        }
    }

    @Override
    public void run() {
        int added = 0;
        for (CloudBook book : mBooks) {
            if (mCanceled) {
                break;
            }
            if (!mSelection.contains(book) || book.mIsInBookShelf) {
                continue;
            }
            putOnShelf(book);
            book.mIsInBookShelf = true;
            added++;
        }
        final int count = added;
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                APP.hideProgressDialog();
                mSelection.onAdded(count);
            }
        });
    }
}
