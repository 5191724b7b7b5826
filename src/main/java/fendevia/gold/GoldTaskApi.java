/*
 * Wraps the gold-task HTTP endpoints: fetching config, fetching a task's draw time, posting a
 * task's coin result and fetching task status. Each request puts the user name in a map, passes it
 * to PluginRely.addSignParam and UrlSigner.buildQuery, then adds box and URL parameters through
 * PluginRely before sending. Results arrive asynchronously through IPluginHttpListener and are
 * handed to ResultCallback or DrawTimeCallback. The fetching and drawing flags let only one config
 * request and one draw-time request be pending at a time on each instance.
 */
package fendevia.gold;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.devicefraud.DeviceIdReporter;
import fendevia.url.UrlSigner;

public class GoldTaskApi {

    /**
     * Set while a fetchConfig request is pending and cleared on its error or response event; a
     * call made in between returns without sending anything.
     */
    private boolean fetching = false;
    /**
     * Same guard for fetchDrawTime; it is cleared before the callback runs, so the callback may
     * start another draw-time request.
     */
    private boolean drawing = false;

    public static final int TYPE_ZERO = 0;
    public static final int TYPE_ONE = 1;

    /**
     * Hands the raw response string to callback.onSuccess. The type is appended after buildQuery
     * and appendURLParamAndBoxId have run, so neither call sees it.
     */
    public void fetchConfig( String type,ResultCallback callback){
        if (fetching) return;

        fetching = true;
        Map<String,String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_CONFIG + UrlSigner.buildQuery(params, "usr"))+"&type="+type;
        LOG.I("Gold2","fetchurl="+ PluginRely.appendURLParamAndBoxId(fetchurl));
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(fetchurl), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int action, final Object obj, Object... lParam) {
                // 0: 网络错误, 5: 返回结果
                switch (action) {
                    // On error only the flag is cleared; ResultCallback.onFail is not called here.
                    case HttpEvent.EVENT_ON_ERROR:
                        fetching = false;
                        break;
                    case HttpEvent.EVENT_ON_RESPONSE:

                        if (callback != null) {
                            callback.onSuccess((String) obj);
                        }
                        fetching = false;
                        break;
                }
            }
        }, null);
    }

    /**
     * Receives the parsed draw time, or an error code from the constants below; fetchDrawTime only
     * passes ERROR_NETWORK.
     */
    public interface DrawTimeCallback{
        void onDrawTime(long drawTime);
        int ERROR_UNKNOWN = -1;
        int ERROR_NETWORK = -2;
        int ERROR_PARSE = -3;
        void onFail(int error, String msg);
    }


    /**
     * Sends the task's type and group id as type and taskId. It returns at once, with no callback,
     * if a draw request is already pending or task is null.
     */
    public void fetchDrawTime(final GoldTasknd task,final DrawTimeCallback callback) {
        if (drawing || task == null) return;

        drawing = true;
        Map<String,String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_STATUS + UrlSigner.buildQuery(params, "usr"))+"&type="+task.getType()+"&taskId="+task.getGroupId();
        LOG.I("Gold2","fetchurl="+PluginRely.appendURLParam(fetchurl));
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(fetchurl),
                new PluginRely.IPluginHttpListener() {
                    @Override
                    public void onHttpEvent(int action, final Object obj, Object... lParam) {
                        switch (action) {
                            case HttpEvent.EVENT_ON_ERROR:
                                drawing = false;
                                if (callback != null) {
                                    callback.onFail(DrawTimeCallback.ERROR_NETWORK, "网络错误");
                                }
                                break;
                            case HttpEvent.EVENT_ON_RESPONSE:
                                if (PluginRely.isDebuggable()) {
                                    String msg = "getDrawTime onHttpEvent: " + obj;

                                }
                                drawing = false;

                                // Only code 0 with a body object holding drawTime reaches
                                // onDrawTime; any other code, a missing field or a JSONException
                                // ends with no callback, the flag already cleared.
                                try {
                                    JSONObject object = new JSONObject((String) obj);
                                    int code = object.optInt("code");
                                    if (code == 0) {
                                        JSONObject data = object.optJSONObject("body");
                                        if (data != null && data.has("drawTime") && callback != null) {
                                            long drawtime = data.optLong("drawTime");
                                            callback.onDrawTime(drawtime);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }, null);
    }


    public interface ResultCallback{
        void onSuccess(String result);
        int ERROR_UNKNOWN = -1;
        int ERROR_NETWORK = -2;
        int ERROR_PARSE = -3;
        void onFail(int error, String msg);
    }

    /**
     * Usr, type, subType and an optional smboxid go in the signed query, while group id and coin
     * go as a JSON string in the form body data=. There is no pending-request guard, so each call
     * sends its own post.
     */
    public void uploadTask(final GoldTasknd tasknd, int coin, int subtype, final ResultCallback callback){
        String uid = Account.getInstance().getUserName();
        Map<String,String> params = new HashMap<>();
        params.put("usr", uid);
        // addSignParam runs while the map holds only usr; type, subType and smboxid are put
        // afterwards, so only buildQuery sees them.
        PluginRely.addSignParam(params);
        params.put("type", String.valueOf(tasknd.getType()));
        params.put("subType", String.valueOf(subtype));
        try {
            JSONObject data = new JSONObject();
            data.put("incrId", tasknd.getGroupId());
            data.put("coin", coin);

            String smbox_id = DeviceIdReporter.getDeviceId();
            // A null or empty device id leaves smboxid out of the query.
            if (!TextUtils.isEmpty(smbox_id)){
                params.put("smboxid", smbox_id);
            }
            String uploadurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_PUSH + UrlSigner.buildQuery(params, "usr"));
            LOG.I("Gold2","uploadurl="+URL.appendURLParam(uploadurl)+"&data="+data.toString());
            PluginRely.postUrlString(false, PluginRely.appendURLParam(uploadurl), new PluginRely.IPluginHttpListener() {
                @Override
                public void onHttpEvent(int action, final Object obj, Object... lParam) {
                    switch (action) {
                        case HttpEvent.EVENT_ON_ERROR:
                            if (null != callback) {
                                callback.onFail(ResultCallback.ERROR_NETWORK, "网络错误");
                            }
                            break;
                        case HttpEvent.EVENT_ON_RESPONSE:
                            if (null != callback) {
                                callback.onSuccess((String) obj);
                                LOG.I("Gold2","upload result:"+obj);
                            }
                            break;
                    }

                }
            }, null, "data="+data.toString());
        }catch (Exception e){
            LOG.e(e);
        }
    }

    /**
     * Unlike fetchDrawTime, this fixes type to 1, takes taskId from getInCrId, and passes the
     * caller's listener straight through, so the caller handles every event and any parsing.
     */
    public void fetchTaskStatus(  ReadGoldTask task,PluginRely.IPluginHttpListener mHttpListener ) {

        Map<String,String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String fetchurl = PluginRely.appendURLParamAndBoxId(URL.URL_GOLD_STATUS+UrlSigner.buildQuery(params, "usr") );
        fetchurl = fetchurl+"&type=1&taskId="+task.getInCrId();
        PluginRely.getUrlString(true, false, PluginRely.appendURLParamAndBoxId(fetchurl), mHttpListener,null);
    }

}
