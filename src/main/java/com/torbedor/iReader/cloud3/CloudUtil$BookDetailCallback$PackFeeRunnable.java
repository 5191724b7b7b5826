package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import fendevia.epub.PackFeeManager;

class CloudUtil$BookDetailCallback$PackFeeRunnable implements Runnable {
    final CloudBookInfo bookInfo;
    final ChapPackFeeInfo feeInfo;

     CloudUtil$BookDetailCallback$PackFeeRunnable(CloudUtil$BookDetailCallback callback, CloudBookInfo bookInfo, ChapPackFeeInfo feeInfo) {
        this.callback = callback;
        this.bookInfo = bookInfo;
        this.feeInfo = feeInfo;
    }

    final CloudUtil$BookDetailCallback callback;

    @Override
    public void run() {
        PackFeeManager.getInstance().acceptPack(bookInfo.catalog, 4, feeInfo, new CloudUtil$BookDetailCallback$PackFeeRunnable$PackAcceptCallback(this), null);
        callback.book.mIsInBookShelf = true;
        callback.listener.onBookReady(callback.book.getFilePath(), false);
    }
}
