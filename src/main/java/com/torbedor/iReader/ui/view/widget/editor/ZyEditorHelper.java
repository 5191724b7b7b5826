package com.torbedor.iReader.ui.view.widget.editor;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorEmotDAO;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorPackDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the comment editor: emoji pictures, whether a pack must be bought, the stored
 * packs.
 */
public class ZyEditorHelper {
    /** An emoji's name as plain text: "[name]". */
    public static String getEmotSimpleFormat(String name) {
        return "[" + name + "]";
    }

    /** A pack that is neither free nor owned is locked. */
    public static boolean isNeedBuy(EmotPackInfo pack) {
        return pack != null && pack.is_free == 0 && pack.own == 0;
    }

    /** Shows an emoji's picture (its url; cached by the image loader). */
    public static void setBitmap(ImageView view, boolean edit, int emotId, String url) {
        PluginRely.loadImage(view, url, 0, 0, Bitmap.Config.ARGB_8888);
    }

    /** The stored packs, each with its emojis, in their order. */
    public static List<EmotPackInfo> loadPacks() {
        List<EmotPackInfo> packs = ZyEditorPackDAO.getInstance().queryAll();
        ArrayList<EmotInfo> emots = ZyEditorEmotDAO.getInstance().queryAll();
        for (EmotPackInfo pack : packs) {
            pack.sticker_info = new ArrayList<>();
            for (EmotInfo emot : emots) {
                if (emot.pack_id == pack.id) {
                    pack.sticker_info.add(emot);
                }
            }
        }
        return packs;
    }

    /** Replaces the stored packs with these. */
    public static void savePacks(List<EmotPackInfo> packs) {
        for (EmotPackInfo old : ZyEditorPackDAO.getInstance().queryAll()) {
            ZyEditorPackDAO.getInstance().delete(old);
        }
        for (EmotInfo old : ZyEditorEmotDAO.getInstance().queryAll()) {
            ZyEditorEmotDAO.getInstance().delete(old);
        }
        for (EmotPackInfo pack : packs) {
            ZyEditorPackDAO.getInstance().insert(pack);
            if (pack.sticker_info != null) {
                for (EmotInfo emot : pack.sticker_info) {
                    emot.pack_id = pack.id;
                    ZyEditorEmotDAO.getInstance().insert(emot);
                }
            }
        }
    }
}
