// Stand-in for the crash SDK (not available here): one crash report, the crash's data and its
// header.
package com.ralnevan.insight.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class OooO00o {
    private final JSONObject data;
    private Header header;

    public OooO00o(JSONObject data) {
        this.data = data;
    }

    public void OooO0o0(Header header) {
        this.header = header;
    }

    public Header Oooo0O0() {
        return header;
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** The report as sent: the data with the header under "header". */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject(data.toString());
            if (header != null) {
                json.put("header", header.OooOOoo());
            }
            return json;
        } catch (JSONException e) {
            return data;
        }
    }
}
