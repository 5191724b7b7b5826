package com.torbedor.iReader.core.download;

/**
 * State of one file download: 0 none, 1 running, 2 paused, 3 waiting, 4 done.
 */
public class DOWNLOAD_INFO {
    public String filePathName;
    public String downloadURL;
    public int downloadStatus;

    public DOWNLOAD_INFO(String filePathName, String downloadURL) {
        this.filePathName = filePathName;
        this.downloadURL = downloadURL;
    }
}
