package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.tools.Util;

/**
 * Sizes of the emoji panel's pages (px).
 */
class BookEndLoader {
    static final int sideMarginText = Util.dipToPixel2(12);
    static final int sideMarginImage = Util.dipToPixel2(20);
    static final int charItemHeight = Util.dipToPixel2(40);
    static final int itemGap = Util.dipToPixel2(8);
    static final int rowGap = Util.dipToPixel2(8);

    static int getBuyPromptTopGap() {
        return Util.dipToPixel2(10);
    }

    static int getDefaultTopGap() {
        return Util.dipToPixel2(16);
    }

    static int getBottomGap() {
        return Util.dipToPixel2(16);
    }

    /** Row gap of image pages as a share of the item height. */
    static float getRowGapRatio() {
        return 0.25f;
    }
}
