package com.torbedor.iReader.cartoon;

public class CartoonTool {
    /** Resource type of a cartoon. */
    public static final int TYPE_CARTOON = 28;

    public static boolean isCartoon(int type) {
        return type == TYPE_CARTOON;
    }

    /** Chapters of a cartoon in its saved chapter list. */
    public static int getChapterCount(String bookId) {
        return fendevia.chapter.ChapterCountHelper.getChapterCount(TYPE_CARTOON, Integer.parseInt(bookId));
    }
}
