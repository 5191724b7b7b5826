package com.ralnevan.insight.files;

import java.io.Closeable;

public class FileCleaner {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
