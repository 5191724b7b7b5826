package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * A book's catalog as the cloud detail sends it (fastjson bean).
 */
public class BookCatalog {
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
