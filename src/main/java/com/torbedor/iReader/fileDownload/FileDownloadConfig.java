package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

public class FileDownloadConfig {
    /** Cache key (icon path) of a downloaded image URL. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + String.valueOf(url == null ? 0 : url.hashCode());
    }

    /** Where a downloaded plugin or file of this name is kept. */
    public static String getDownloadFullPath(String name) {
        return PATH.getWorkDir() + "download/" + name;
    }
}
