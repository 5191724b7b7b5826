package com.torbedor.iReader.read.ui.bookEnd;

import com.google.gson.Gson;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;

/**
 * Loads the book end of a book (its state and recommended books) from the server.
 */
public class BookEndLoader {

    public interface DataListener {
        void onSuccess(ReadEndListData data);

        void onError();
    }

    private final DataListener listener;

    public BookEndLoader(DataListener listener) {
        this.listener = listener;
    }

    public void load(String bookId) {
        HttpJsonChannel<ReadEndListData> channel = new HttpJsonChannel<ReadEndListData>() {
            @Override
            protected ReadEndListData parseBody(String body) {
                return new Gson().fromJson(body, ReadEndListData.class);
            }
        };
        channel.setOnHttpJsonEventListener(new HttpJsonListener<ReadEndListData>() {
            @Override
            public void onSuccess(HttpJsonResponse<ReadEndListData> response) {
                listener.onSuccess(response.body);
            }

            @Override
            public void onFail(int code, String message) {
                listener.onError();
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_END + "bookId=" + bookId));
    }
}
