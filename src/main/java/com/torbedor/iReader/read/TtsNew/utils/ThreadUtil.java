package com.torbedor.iReader.read.TtsNew.utils;

import android.os.Looper;

import com.torbedor.iReader.DB.PreferenceHelper;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.floatView.FloatViewManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers of the listening part: text windows, the character/time scale of read-aloud, speed
 * names, and the last listened book (kept in the preferences).
 */
public class ThreadUtil {
    /** Read-aloud at normal speed: about four characters a second. */
    private static final int MS_PER_CHAR = 250;
    private static final String KEY_LAST_BOOK = "tts_last_book";

    /** The text before a position (given nearest first) and after it, in reading order. */
    public static JNIPositionContent[] mergeContents(JNIPositionContent[] pre, JNIPositionContent[] next) {
        int a = pre == null ? 0 : pre.length;
        int b = next == null ? 0 : next.length;
        if (a + b == 0) {
            return null;
        }
        JNIPositionContent[] merged = new JNIPositionContent[a + b];
        for (int i = 0; i < a; i++) {
            merged[i] = pre[a - 1 - i];
        }
        for (int i = 0; i < b; i++) {
            merged[a + i] = next[i];
        }
        return merged;
    }

    public static int charToMs(int chars) {
        return chars * MS_PER_CHAR;
    }

    public static int msToChars(int ms) {
        return ms / MS_PER_CHAR;
    }

    /** Minutes of free listening that a remaining time stands for. */
    public static long getUnlockedDuration(long remainMs) {
        return remainMs / 60000L;
    }

    public static String formatRemainHours(long remainMs) {
        return String.format(java.util.Locale.US, "%.1f", remainMs / 3600000.0);
    }

    /** The reader's speed values (0..100, 50 normal) and their names. */
    public static Map<Integer, String> getSpeedMap() {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(25, "0.5x");
        map.put(50, "1.0x");
        map.put(75, "1.5x");
        map.put(100, "2.0x");
        return map;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void showFloat() {
        FloatViewManager.getInstance().show();
    }

    /** The current session's book, else the last one kept. */
    public static TTSSaveBean getLastBookBean() {
        TTSSaveBean bean = TTSInstance.getSavedBean();
        if (bean != null) {
            return bean;
        }
        try {
            String text = PreferenceHelper.getInstance().getString(KEY_LAST_BOOK, null);
            if (text == null) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            return new TTSSaveBean(json.optInt("id"), json.getString("path"), json.optString("name"),
                    json.optString("cover", null), json.optString("chapter", null), json.optBoolean("forbid"));
        } catch (Exception e) {
            return null;
        }
    }

    public static TTSSaveBean getLastSaveBean() {
        return getLastBookBean();
    }

    public static void setLastBookBean(TTSSaveBean bean) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", bean.getBookID());
            json.put("path", bean.getFilePath());
            json.put("name", bean.getBookName());
            json.put("cover", bean.getBookCoverPath());
            json.put("chapter", bean.getCurChapterName());
            json.put("forbid", bean.isForbid());
            PreferenceHelper.getInstance().setString(KEY_LAST_BOOK, json.toString());
        } catch (Exception e) {
        }
    }
}
