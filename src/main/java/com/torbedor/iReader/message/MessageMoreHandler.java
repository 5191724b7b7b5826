package com.torbedor.iReader.message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.setting.ui.SettingLauncher;

/**
 * The "off_more" message tells that message notices are switched off: it opens the settings.
 */
public class MessageMoreHandler {

    public static void handle() {
        if (APP.getCurrActivity() != null) {
            SettingLauncher.launch(APP.getCurrActivity());
        }
    }
}
