package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

public class FileDownloadConfig {
    /** Cache key (icon path) of a downloaded image URL. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + String.valueOf(url == null ? 0 : url.hashCode());
    }
}
