package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;

/**
 * Silent background update of the speech plug-in. The plug-in is not part of this program (the
 * built-in engine reads aloud), so nothing is downloaded and no upgrade is ever done.
 */
public class TTSilentSDownloadManager {
    private static final TTSilentSDownloadManager sInstance = new TTSilentSDownloadManager();

    private boolean mUpgradeDone;

    public static TTSilentSDownloadManager getInstance() {
        return sInstance;
    }

    public void startDownload(TTSDownloadBean bean) {
    }

    public boolean isUpgradeDone() {
        return mUpgradeDone;
    }

    public void setUpgradeFlag(boolean done) {
        mUpgradeDone = done;
    }
}
