package com.torbedor.iReader.message;

import android.text.TextUtils;

import com.torbedor.iReader.message.data.MsgItemData;

import java.util.List;

/**
 * Prepares a fetched page of messages for the list.
 */
public class MessageListHelper {

    public static final String STYLE_NORMAL = "msg_normal";

    /**
     * Items that come without a style are shown as plain messages.
     */
    public static void process(List<MsgItemData> list) {
        if (list == null) {
            return;
        }
        for (MsgItemData item : list) {
            if (TextUtils.isEmpty(item.getStyle())) {
                item.setStyle(STYLE_NORMAL);
            }
        }
    }
}
