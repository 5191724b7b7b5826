package com.torbedor.iReader.uploadicon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

/**
 * Picked images waiting to be uploaded: the shared temp file and its private copies.
 */
public class UploadIconUtil {
    public static final String TEMP_PATH = PATH.getCacheDir() + "upload_temp.jpg";

    /** Copies the image to the cache under the name; the copy's path, or "" if it failed. */
    public static String copyImage(String path, String name) {
        String dst = PATH.getCacheDir() + "upload_" + name + ".jpg";
        return FILE.copyFileUsingFileChannels(path, dst) ? dst : "";
    }
}
