package com.torbedor.iReader.cloud3;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;

  class CloudUtil$BookDetailCallback$PackFeeRunnable$PackAcceptCallback implements DownloadObserver {
       final CloudUtil$BookDetailCallback$PackFeeRunnable runnable;

    CloudUtil$BookDetailCallback$PackFeeRunnable$PackAcceptCallback(CloudUtil$BookDetailCallback$PackFeeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void update(DownloadTask task, boolean isSuccess, Object resourceInfo) {
        if (!isSuccess) {
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
