package com.ss.union.game.sdk.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks the SDK's resources up by name in the host package; an absent name gives 0 or the default.
 */
public class ResourceUtil {

    private static int identifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static int identifier(String name, String type) {
        return identifier(ContextHolder.getContext(), name, type);
    }

    public static int getLayout(String name) {
        return identifier(name, "layout");
    }

    public static int getLayoutResId(String name) {
        return getLayout(name);
    }

    public static int getId(String name) {
        return identifier(name, "id");
    }

    public static int getIdResId(String name) {
        return getId(name);
    }

    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getDrawableId(String name) {
        return identifier(name, "drawable");
    }

    public static int getAnimId(String name) {
        return identifier(name, "animator");
    }

    public static int getStyle(String name) {
        return identifier(name, "style");
    }

    public static int getDimen(String name) {
        int id = identifier(name, "dimen");
        return id == 0 ? 0 : ContextHolder.getContext().getResources().getDimensionPixelSize(id);
    }

    public static int getInteger(String name, int def) {
        int id = identifier(name, "integer");
        return id == 0 ? def : ContextHolder.getContext().getResources().getInteger(id);
    }

    public static int getInt(String name, int def) {
        return getInteger(name, def);
    }

    public static boolean getBoolean(String name, boolean def) {
        int id = identifier(name, "bool");
        return id == 0 ? def : ContextHolder.getContext().getResources().getBoolean(id);
    }

    public static String getString(String name) {
        return getString(name, "");
    }

    public static String getString(String name, String def) {
        return getString(ContextHolder.getContext(), name, def);
    }

    public static String getString(Context context, String name, String def) {
        int id = identifier(context, name, "string");
        return id == 0 ? def : context.getResources().getString(id);
    }

    public static String[] getStringArray(String name, String[] def) {
        int id = identifier(name, "array");
        try {
            return id == 0 ? def : ContextHolder.getContext().getResources().getStringArray(id);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }

    public static int[] getIntArray(String name, int[] def) {
        int id = identifier(name, "array");
        try {
            return id == 0 ? def : ContextHolder.getContext().getResources().getIntArray(id);
        } catch (Resources.NotFoundException e) {
            return def;
        }
    }
}
