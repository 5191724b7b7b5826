package com.torbedor.iReader.message.data;

import java.util.List;

/**
 * One page of messages (or the groups): the items, the id to continue after ("" at the end) and
 * the count of all items of the list.
 */
public class MsgBody {
    private List<MsgItemData> msgList;
    private String lastId;
    private int totalCount;

    public MsgBody(List<MsgItemData> msgList, String lastId, int totalCount) {
        this.msgList = msgList;
        this.lastId = lastId;
        this.totalCount = totalCount;
    }

    public List<MsgItemData> getMsgList() {
        return msgList;
    }

    public String getLastId() {
        return lastId;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
