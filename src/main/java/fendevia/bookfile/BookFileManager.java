/*
 * Keeps a downloaded book's database record and its two companion files, the cover and the
 * ".cache" file, in step when the book is deleted or renamed. Both companion paths come from the
 * book file name through the PATH helpers. All record work goes through the DBAdapter instance
 * fetched when the manager is built.
 */
package fendevia.bookfile;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

/**
 * 管理下载到本地的书文件
 */
public final class BookFileManager {
    private DBAdapter bookDb;

    public BookFileManager() {
        bookDb = DBAdapter.getInstance();
    }

    public boolean deleteBook(String fileName) {
        String cachePath = PATH.getBookCachePathName(fileName) + ".cache";
        String coverPath = PATH.getCoverPathName(fileName);
        // The returned value reflects only the database removal. The book file, cover and cache
        // deletions all run regardless, and their outcomes are not reported.
        boolean result = bookDb.deleteBook(fileName);
        FILE.delete(fileName);
        FILE.delete(coverPath);
        FILE.delete(cachePath);
        return result;
    }

    public boolean renameBook(String inputFileName, String outputFileName) {
        String cachePath = PATH.getBookCachePathName(inputFileName) + ".cache";
        String outCachePath = PATH.getBookCachePathName(outputFileName) + ".cache";
        String coverPath = PATH.getCoverPathName(inputFileName);
        String outCoverPath = PATH.getCoverPathName(outputFileName);
        // The record is read before the rename because it is looked up by the old file name.
        BookItem book = bookDb.queryBook(inputFileName);
        boolean result = false;
        result = FILE.rename(inputFileName, outputFileName);
        // Cache and cover follow only when the book file itself was renamed, and their own rename
        // results are ignored.
        if (result) {
            FILE.rename(cachePath, outCachePath);
            FILE.rename(coverPath, outCoverPath);
        }
        // With no stored record, the result is just the file rename result. With a record, it
        // becomes whether the update touched at least one row.
        if (book != null && result) {
            book.setFileName(outputFileName);
            if (bookDb.updateBook(book) > 0) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }
}
