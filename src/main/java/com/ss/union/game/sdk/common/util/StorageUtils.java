package com.ss.union.game.sdk.common.util;

import java.io.File;

/**
 * The SDK's folders: a public one on external storage and a private one in the app's files.
 */
public class StorageUtils {
    private static String publicDir = ".LGSDK/";
    private static String privateDir = ".sys/";

    public static void setDirectories(String publicDirectory, String privateDirectory) {
        publicDir = publicDirectory;
        privateDir = privateDirectory;
    }

    public static File getPrivateDir() {
        File dir = new File(ContextHolder.getContext().getFilesDir(), privateDir);
        dir.mkdirs();
        return dir;
    }

    public static File getPublicDir() {
        File root = ContextHolder.getContext().getExternalFilesDir(null);
        File dir = new File(root == null ? ContextHolder.getContext().getFilesDir() : root, publicDir);
        dir.mkdirs();
        return dir;
    }
}
