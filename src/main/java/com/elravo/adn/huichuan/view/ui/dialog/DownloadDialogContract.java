package com.elravo.adn.huichuan.view.ui.dialog;

import com.elravo.adn.huichuan.data.HcDownloadInfo;

import java.io.Serializable;

public interface DownloadDialogContract {

    /** Hears the user's answer to the download confirmation. */
    interface Listener {
        void onConfirm();

        void onCancel();
    }

    /** The download info as it travels in the dialog's intent. */
    class DownloadInfoExtra implements Serializable {
        public final HcDownloadInfo info;

        public DownloadInfoExtra(HcDownloadInfo info) {
            this.info = info;
        }
    }
}
