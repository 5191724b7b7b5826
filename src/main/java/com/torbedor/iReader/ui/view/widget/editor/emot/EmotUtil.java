package com.torbedor.iReader.ui.view.widget.editor.emot;

import com.torbedor.iReader.app.APP;

/**
 * Sizes the editor's spans against.
 */
public class EmotUtil {
    /** The editor's width: it spans the screen. */
    public static int getEditorWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }
}
