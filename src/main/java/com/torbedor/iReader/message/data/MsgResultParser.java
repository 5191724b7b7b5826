package com.torbedor.iReader.message.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the message server's answers {"code":0,"msg":"","body":{...}}. A list body is
 * {"list":[item...],"lastId":"...","totalCount":n}.
 */
public class MsgResultParser {

    public static Result<Object> parse(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        Result<Object> result = new Result<>();
        result.code = answer.getInt("code");
        result.msg = answer.optString("msg");
        result.body = answer.opt("body");
        return result;
    }

    public static Result<MsgBody> parseGroups(String json) throws JSONException {
        return parseList(json);
    }

    public static Result<MsgBody> parseList(String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        Result<MsgBody> result = new Result<>();
        result.code = answer.getInt("code");
        result.msg = answer.optString("msg");
        if (result.code != 0) {
            throw new JSONException("code " + result.code + ": " + result.msg);
        }
        JSONObject body = answer.getJSONObject("body");
        JSONArray array = body.optJSONArray("list");
        List<MsgItemData> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parseItem(array.getJSONObject(i)));
        }
        result.body = new MsgBody(list, body.optString("lastId"), body.optInt("totalCount"));
        return result;
    }

    private static MsgItemData parseItem(JSONObject o) {
        MsgItemData.Ext ext = null;
        JSONObject e = o.optJSONObject("ext");
        if (e != null) {
            ext = new MsgItemData.Ext();
            ext.type = e.optString("type", null);
            ext.itemId = e.optString("itemId");
            ext.sentenceId = e.optString("sentenceId");
            ext.chaptersId = e.optInt("chaptersId");
            JSONArray pics = e.optJSONArray("picList");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                MsgItemData.Pic pic = new MsgItemData.Pic();
                pic.url = pics.optJSONObject(i).optString("url");
                ext.picList.add(pic);
            }
        }
        return new MsgItemData(o.optString("id"), o.optString("type"), o.optString("style"), o.optString("title"),
                o.optString("content"), o.optString("url"), o.optString("resourceId"), o.optString("publishTime"),
                o.optInt("isRead"), o.optInt("unreadCount"), ext);
    }
}
