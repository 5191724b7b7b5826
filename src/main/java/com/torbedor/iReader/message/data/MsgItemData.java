package com.torbedor.iReader.message.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One message, or a message group (style "msg_group", type = the group's type), or the list's
 * header (style "read_header").
 */
public class MsgItemData {
    private String id;
    private String type;
    private String style;
    private String title;
    private String content;
    private String url;
    private String resourceId;
    private String publishTime;
    private int isRead;
    private int unreadCount;
    private Ext ext;
    private boolean selected;

    public static class Ext {
        public String type;
        public String itemId;
        public String sentenceId;
        public int chaptersId;
        public List<Pic> picList = new ArrayList<>();
    }

    public static class Pic {
        public String url;
    }

    public MsgItemData() {
    }

    public MsgItemData(String id, String type, String style, String title, String content, String url,
                       String resourceId, String publishTime, int isRead, int unreadCount, Ext ext) {
        this.id = id;
        this.type = type;
        this.style = style;
        this.title = title;
        this.content = content;
        this.url = url;
        this.resourceId = resourceId;
        this.publishTime = publishTime;
        this.isRead = isRead;
        this.unreadCount = unreadCount;
        this.ext = ext;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    public String getStyleName() {
        return style;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public Ext getExt() {
        return ext;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
