package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The teenager-mode screen. Only the mode's state is here: it is off until the screen turns it on.
 */
public class ActivityTeenagers extends ActivityBase {
    public static final String KEY_TEENAGER_MODE = "teenager_mode";

    public static boolean isTeenagerMode() {
        return SPHelper.getInstance().getBoolean(KEY_TEENAGER_MODE, false);
    }
}
