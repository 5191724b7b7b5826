package com.torbedor.iReader.fileDownload;

/**
 * A file download the FileDownloadManager keeps: its file and the album it belongs to.
 */
public class FileDownload {
    public final String path;
    public final int type;
    public final int bookId;

    public FileDownload(String path, int type, int bookId) {
        this.path = path;
        this.type = type;
        this.bookId = bookId;
    }
}
