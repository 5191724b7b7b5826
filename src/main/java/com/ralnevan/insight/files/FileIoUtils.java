package com.ralnevan.insight.files;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes the SDK's small files as UTF-8 text; maps are stored as a JSON object.
 */
public class FileIoUtils {

    public static void writeJsonArray(File file, JSONArray json, boolean append) throws IOException {
        writeText(file, json == null ? "[]" : json.toString(), append);
    }

    public static void writeMap(File file, Map<String, String> map) throws IOException {
        writeText(file, new JSONObject(map == null ? new HashMap<String, String>() : map).toString(), false);
    }

    /**
     * Null when the file is missing or not a JSON object.
     */
    public static Map<String, String> readMap(File file) {
        try {
            JSONObject json = new JSONObject(readText(file));
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) {
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } finally {
            FileCleaner.closeQuietly(in);
        }
    }

    private static void writeText(File file, String text, boolean append) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file, append);
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } finally {
            FileCleaner.closeQuietly(out);
        }
    }
}
