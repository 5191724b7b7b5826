package com.torbedor.iReader.cloud3;

import android.os.Handler;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel2;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import fendevia.store.BookStore;

import java.util.HashMap;

import org.json.JSONObject;

class CloudUtil$BookDetailCallback implements HttpEventListener {
    final CloudBook book;
    final Handler handler;
    final CloudUtil.BookOperationListener listener;
    final MultiShapeView view;

     CloudUtil$BookDetailCallback(CloudBook book, Handler handler, CloudUtil.BookOperationListener listener, MultiShapeView view) {
        this.book = book;
        this.handler = handler;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onHttpEvent(HttpChannel2 channel, int eventType, Object obj) {
        switch (eventType) {
            case HttpEvent.EVENT_ON_ERROR:
                APP.hideProgressDialog();
                APP.showToast(R.string.download_net_error_tips);
                break;
            case HttpEvent.EVENT_ON_RESPONSE:
                APP.hideProgressDialog();
                if (obj != null) {
                    try {
                        String json = (String) obj;
                        JSONObject jsonobj = new JSONObject(json);
                        JSONObject resobj = jsonobj.optJSONObject(CloudUtil.RES_KEY);

                        String bookInfoJSON = resobj.getString("bookInfo");
                        final CloudBookInfo bookInfo = CloudUtil.parseBookInfo(new JSONObject(bookInfoJSON));

                        if (bookInfo != null) {
                            if (bookInfo.isSerialEpub) {
                                int oldBookId = Integer.parseInt(bookInfo.bookId);
                                if (oldBookId != book.mBookId || book.getFilePath().endsWith(".epub")) {
                                    int localNewBookId = oldBookId;

                                    final int tempBookId = book.mBookId;
                                    book.mBookId = localNewBookId;
                                    book.mEpubSerial = 1;
                                    book.mResType = 1;
                                    book.setFilePath(PATH.getSerializedEpubBookDir(book.mBookId) + bookInfo.name + ".zyepub");

                                    BookStore.getInstance().replaceBook(tempBookId, book);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookUpdated(tempBookId, book);
                                        }
                                    });
                                }

                                ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                                feeInfo.bookName = bookInfo.name + ".zyepub";
                                feeInfo.bookId = oldBookId;
                                feeInfo.startIndex = bookInfo.sid;
                                feeInfo.downloadURL = bookInfo.downloadUrl;

                                handler.post(new CloudUtil$BookDetailCallback$PackFeeRunnable(this, bookInfo, feeInfo));
                            } else {
                                if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                    final String newPath = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                    book.setFilePath(newPath);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookPathChanged(book.mBookId, newPath);
                                        }
                                    });
                                }

                                final String bookPath = book.getFilePath();

                                if (FILE.isExist(bookPath)) {
                                    //已经下载
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookOpen(book, view);
                                        }
                                    });
                                    return;
                                } else if (DownloadManager.getInstance().hasTask(bookPath)) {
                                    DownloadManager.getInstance().resumeTask(bookPath);
                                } else {
                                    //未下载开始下载
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("getDRMAuth", bookInfo.getDrmAuth);
                                    params.put("bookVersion", bookInfo.version);
                                    if (bookInfo.catalog != null && bookInfo.catalog.catalogResInfo != null) {
                                        params.put("resourceName", bookInfo.catalog.catalogResInfo.resourceName);
                                        params.put("resourceId", bookInfo.catalog.catalogResInfo.resourceId);
                                        params.put("resourceType", bookInfo.catalog.type);
                                        params.put("resourceVersion", bookInfo.catalog.catalogResInfo.resourceVersion);
                                    }

                                    DownloadManager.getInstance().addTask(book.mBookId, bookPath,
                                            0, URL.appendURLParam(bookInfo.downloadUrl),
                                            true, params);
                                }

                                book.mIsInBookShelf = true;

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onBookReady(book.getFilePath(), false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        APP.showToast(R.string.download_net_error_tips);
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
