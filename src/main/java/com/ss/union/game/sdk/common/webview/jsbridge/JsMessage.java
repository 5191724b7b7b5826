package com.ss.union.game.sdk.common.webview.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message between a page and the SDK: {"type", "data"} or {"func", "params"}, with the
 * page's "callback_id" echoed in a reply.
 */
public class JsMessage {
    public String type;
    public JSONObject data;
    public String func;
    public JSONObject params;
    public String callbackId;

    public static JsMessage fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JsMessage message = new JsMessage();
        message.type = object.optString("type", null);
        message.data = object.optJSONObject("data");
        if (message.data == null) {
            message.data = new JSONObject();
        }
        message.func = object.optString("func", null);
        message.params = object.optJSONObject("params");
        if (message.params == null) {
            message.params = new JSONObject();
        }
        message.callbackId = object.optString("callback_id", null);
        return message;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.putOpt("type", type);
            object.putOpt("data", type == null ? null : data);
            object.putOpt("func", func);
            object.putOpt("params", func == null ? null : params);
            object.putOpt("callback_id", callbackId);
        } catch (JSONException ignored) {
        }
        return object;
    }
}
