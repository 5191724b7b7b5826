// Stand-in for the ad SDK's download library (not available here): it only keeps the settings.
package com.ss.android.downloadlib;

import android.content.Context;

import com.ss.android.download.api.config.DownloadSettings;
import com.ss.android.downloadlib.addownload.GlobalInfo;

public class TTDownloader {
    private static final TTDownloader INSTANCE = new TTDownloader();
    private final Configure configure = new Configure();

    public static TTDownloader inst(Context context) {
        return INSTANCE;
    }

    public Configure getDownloadConfigure() {
        return configure;
    }

    public static class Configure {
        public Configure setDownloadSettings(DownloadSettings settings) {
            GlobalInfo.setDownloadSettings(settings);
            return this;
        }
    }
}
