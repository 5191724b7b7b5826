package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;

import java.io.File;

public class SerializedEpubChecker {
    /** Whether the book is kept as a serial EPUB (its folder holds its files). */
    public static boolean isSerialized(int bookId) {
        String[] files = new File(PATH.getSerializedEpubBookDir(bookId)).list();
        return files != null && files.length > 0;
    }
}
