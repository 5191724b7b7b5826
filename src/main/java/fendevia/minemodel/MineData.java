package fendevia.minemodel;

import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mine tab's data: reading time and the VIP, recharge and voucher entries, parsed from the
 * server's answer {"code":0,"msg":"","body":{...}}.
 */
public class MineData
{
    public ReadTime readTime = new ReadTime();
    public Entry vip = new Entry();
    public Entry recharge = new Entry();
    public Entry voucher = new Entry();

    public MineData()
    {
    }

    public MineData(String json) throws JSONException, JSONCodeException
    {
        JSONObject answer = new JSONObject(json);
        int code = answer.getInt("code");
        if (code != 0)
        {
            throw new JSONCodeException(code, answer.optString("msg"));
        }
        JSONObject body = answer.getJSONObject("body");
        JSONObject time = body.optJSONObject("readTime");
        if (time != null)
        {
            readTime.todayTime = time.optLong("todayTime");
            readTime.totalTime = time.optLong("totalTime");
        }
        vip = new Entry(body.optJSONObject("vip"));
        recharge = new Entry(body.optJSONObject("recharge"));
        voucher = new Entry(body.optJSONObject("voucher"));
    }

    public static class ReadTime
    {
        /** minutes */
        public long todayTime;
        public long totalTime;
    }

    public static class Entry
    {
        private String title = "";
        private String desc = "";
        private String url = "";

        Entry()
        {
        }

        Entry(JSONObject obj)
        {
            if (obj != null)
            {
                title = obj.optString("title");
                desc = obj.optString("desc");
                url = obj.optString("url");
            }
        }

        public String getTitle()
        {
            return title;
        }

        public String getDesc()
        {
            return desc;
        }

        public String getUrl()
        {
            return url;
        }
    }
}
