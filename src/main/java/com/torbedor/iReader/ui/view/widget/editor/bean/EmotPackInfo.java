package com.torbedor.iReader.ui.view.widget.editor.bean;

import java.util.List;

/**
 * An emoji pack of the comment editor: type 0 text, 1 images; paid packs are free (is_free) or
 * owned (own) before they can be used.
 */
public class EmotPackInfo {
    public int id;
    public int type;
    public int show_width;
    public int show_height;
    public int edit_width;
    public int edit_height;
    public int row;
    public int col;
    public int order;
    public int is_free;
    public int own;
    public String name;
    public String support_entrace;
    public String pack_url;
    public String icon;
    public String desc1;
    public String desc2;
    public String base_price;
    public String amount;
    public long updated_time;
    public List<EmotInfo> sticker_info;
}
