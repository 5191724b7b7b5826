package com.torbedor.iReader.cartoon;

public class CartoonTool {
    /** Resource type of a cartoon. */
    public static final int TYPE_CARTOON = 28;

    public static boolean isCartoon(int type) {
        return type == TYPE_CARTOON;
    }
}
