package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.cloud3.vo.CloudBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import fendevia.store.BookStore;

/**
 * The synced cloud books (kept by BookStore) as the cloud shelf lists them.
 */
public class CloudBookManager {
    private static final CloudBookManager sInstance = new CloudBookManager();

    public static CloudBookManager getInstance() {
        return sInstance;
    }

    /** Loads the stored books before a sync merges into them. */
    public void prepareSync() {
        BookStore.getInstance().load();
    }

    public void saveBooks(List<CloudBook> books) {
        BookStore.getInstance().putBooks(books);
    }

    public int getBookCount() {
        return BookStore.getInstance().getBooks().size();
    }

    /** All books, newest first. */
    public List<CloudBook> listAll() {
        List<CloudBook> books = BookStore.getInstance().getBooks();
        Collections.sort(books, new Comparator<CloudBook>() {
            @Override
            public int compare(CloudBook o1, CloudBook o2) {
                return Long.compare(o2.mUpdateTime, o1.mUpdateTime);
            }
        });
        return books;
    }

    /** The books that are (or are not) on the local shelf, newest first. */
    public List<CloudBook> listByShelf(boolean inShelf) {
        List<CloudBook> out = new ArrayList<>();
        for (CloudBook book : listAll()) {
            book.mIsInBookShelf = DBAdapter.getInstance().queryBookID(book.mBookId) != null;
            if (book.mIsInBookShelf == inShelf) {
                out.add(book);
            }
        }
        return out;
    }

    /** All books by title. */
    public List<CloudBook> listByTitle() {
        List<CloudBook> books = listAll();
        Collections.sort(books, new Comparator<CloudBook>() {
            @Override
            public int compare(CloudBook o1, CloudBook o2) {
                return o1.getPinYin().compareTo(o2.getPinYin());
            }
        });
        return books;
    }

    /** Books whose name or author holds the text, newest first. */
    public List<CloudBook> search(String text) {
        List<CloudBook> out = new ArrayList<>();
        for (CloudBook book : listAll()) {
            if (book.getBookName().contains(text) || (book.mAuthor != null && book.mAuthor.contains(text))) {
                out.add(book);
            }
        }
        return out;
    }

    /** Removes the books of the comma-separated ids. */
    public void removeBook(String ids) {
        List<Integer> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            list.add(Integer.parseInt(id.trim()));
        }
        BookStore.getInstance().removeBooks(list);
    }
}
