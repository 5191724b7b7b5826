package com.torbedor.iReader.ui.view.widget.editor.bean;

/**
 * One emoji of a pack: its text (text packs) or picture (image packs) and its place in the pack.
 */
public class EmotInfo {
    public int id;
    public int pack_id;
    public int order;
    /** Items per line of its row (text packs). */
    public int style;
    public int row;
    /** 0 when withdrawn. */
    public int valid = 1;
    public String name;
    public String sticker_url;
    public String sticker_str;
    public long updated_time;
}
