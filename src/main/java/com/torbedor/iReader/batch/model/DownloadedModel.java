package com.torbedor.iReader.batch.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded list: loads it off the main thread and deletes entries; results go to the
 * listener on the main thread.
 */
public abstract class DownloadedModel<T extends DownloadData> {
    private static final String KEY_LIST = "downloaded_list";

    public interface IDownloadListener<T> {
        void onLoadBookList(List<T> list, String storageSpace);

        void deleteSuccessful();

        void deleteFailed();

        void onLoadBookListFailed(Exception e);
    }

    protected final IDownloadListener<T> mListener;
    protected List<T> mList = new ArrayList<>();

    protected DownloadedModel(IDownloadListener<T> listener) {
        mListener = listener;
    }

    /** The entries on disk, and their total size in bytes. */
    protected abstract List<T> readList(long[] size) throws Exception;

    /** Deletes one entry's files; false when something could not be deleted. */
    protected abstract boolean delete(DownloadData data);

    public void loadBookList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long[] size = new long[1];
                    final List<T> list = readList(size);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mList = list;
                            mListener.onLoadBookList(list, String.valueOf(size[0]));
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onLoadBookListFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    public void deleteBook(DownloadData book) {
        List<DownloadData> books = new ArrayList<>();
        books.add(book);
        deleteBookList(books);
    }

    public void deleteBookList(final List<DownloadData> books) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (DownloadData book : books) {
                    ok &= delete(book);
                }
                final boolean done = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            mListener.deleteSuccessful();
                        } else {
                            mListener.deleteFailed();
                        }
                    }
                });
            }
        }).start();
    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable(KEY_LIST, new ArrayList<>(mList));
    }

    @SuppressWarnings("unchecked")
    public List<T> restoreData(Bundle bundle) {
        Serializable saved = bundle.getSerializable(KEY_LIST);
        if (saved instanceof List) {
            mList = (List<T>) saved;
        }
        return mList;
    }

    protected static void post(Runnable r) {
        com.torbedor.iReader.plugin.PluginRely.runOnUiThread(r);
    }
}
