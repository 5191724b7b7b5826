package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A book's catalog as the cloud detail sends it (fastjson bean).
 */
public class BookCatalog {
    public int bookId;
    /** The book the reader knows this one by (a shell book's real id), when it differs. */
    public int relBookId;
    public boolean isCloudSync;
    public int downloadType;
    public int bookType;
    public int type;
    public CatalogResInfo catalogResInfo;

    public static class CatalogResInfo {
        public String resourceName;
        public int resourceId;
        public int resourceVersion;
    }
}
