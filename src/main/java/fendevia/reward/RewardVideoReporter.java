/*
 * Sends a reward-video report by requesting a URL built from query parameters, and reports the
 * outcome through a RewardCallback. reportReward checks the network, gathers the account's common
 * parameters with the given fields, and starts an HttpChannel whose listener parses the JSON
 * reply. reportRewardBasic forwards to it with step, action_id and action_ext set to null. Results
 * normally arrive later from the channel listener; only the no-network case calls onError before
 * the method returns.
 */
package fendevia.reward;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.VideoReportResponseBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频激励上报
 */
public class RewardVideoReporter {

    /**
     * onError gets -1 for local failures (no network, transport error, empty or unreadable reply)
     * and the server's own code otherwise.
     */
    public interface RewardCallback {
        void onSuccess(VideoReportResponseBean data);
        void onError(int code, String msg);
    }

    /** 完整参数上报 */
    public HttpChannel reportReward(String step, String position, String type,
            String action_id, String action_ext, boolean clearJinbi, RewardCallback callback) {
        // With no network the callback gets -1 and the method returns null instead of a channel,
        // so callers must allow for a null result.
        if (NetworkUtil.isNetworkUnavailable()) {
            if (callback != null) {
                callback.onError(-1, "网络不可用，上报失败");
            }
            return null;
        }

        // Final copies used only for logging inside the listener.
        final String position1 = position;
        final String step1 = step;

        Map<String, String> params = new HashMap<>();
        params.put("", Account.getInstance().getUserName());
        com.torbedor.iReader.account.AccountParams.appendCommonParams(params);
        params.put("", step);
        params.put("position", position);
        params.put("coin", type);
        params.put("activityId", action_id);
        params.put("itemId", action_ext);
        // Only when clearJinbi is true is count sent, with the value "0"; otherwise the parameter
        // is left out.
        if (clearJinbi) {
            params.put("count", "0");
        }

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel channel, int msgType, Object obj) {
                switch (msgType) {
                    case HttpEvent.EVENT_ON_ERROR: // 请求出错
                        if (callback != null) {
                            callback.onError(-1, "HTTP.EVENT_ON_ERROR");
                        }
                        break;
                    case HttpEvent.EVENT_ON_RESPONSE: // 返回结果
                        String result = (String) obj;
                        LOG.I("", "" + position1 + "" + step1);
                        LOG.I("", "" + result);
                        if (StringUtil.isEmpty(result)) {
                            if (callback != null) {
                                callback.onError(-1, "返回结果为空");
                            }
                            break;
                        }
                        try {
                            JSONObject jobject = new JSONObject(result);
                            // A reply counts as success only when code is 0; optInt also yields 0
                            // when the field is missing, which takes the success branch as well.
                            int code = jobject.optInt("code");
                            String msgText = jobject.optString("msg");
                            JSONObject bodyObj = jobject.optJSONObject("body");
                            if (code == 0) {
                                VideoReportResponseBean data = null;
                                // An absent or empty body gives onSuccess a null bean, so
                                // callbacks must handle null; otherwise fastjson maps the body
                                // onto VideoReportResponseBean.
                                if (bodyObj != null && bodyObj.length() > 0) {
                                    data = JSON.parseObject(bodyObj.toString(), VideoReportResponseBean.class);
                                }
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(code, msgText);
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                            if (callback != null) {
                                callback.onError(-1, "");
                            }
                        }
                        break;
                }
            }
        });
        // The query string built from params is added to the report URL, which then goes through
        // PluginRely.appendURLParamAndBoxId before the request starts.
        String url = PluginRely.appendURLParamAndBoxId(
                URL.URL_REWARD_VIDEO_REPORT + fendevia.request.RequestParams.toQuery(params, ""));
        httpChannel.getUrlString(url);
        // Returning the channel gives the caller a handle on the request already started.
        return httpChannel;
    }

    /** 精简调用 */
    public HttpChannel reportRewardBasic(String position, String type, boolean clearJinbi, RewardCallback callback) {
        return reportReward(null, position, type, null, null, clearJinbi, callback);
    }
}
