package com.torbedor.iReader.read.TtsNew.utils;

import com.torbedor.iReader.app.APP;

/**
 * The speech plug-in's install prompt. The plug-in is not part of this program (the built-in
 * engine reads aloud), so the prompt only says so.
 */
public class TtsInstallHelper {
    private static final TtsInstallHelper sInstance = new TtsInstallHelper();

    public static TtsInstallHelper getInstance() {
        return sInstance;
    }

    public void showInstallDialog() {
        APP.showToast("语音朗读引擎不可用");
    }
}
