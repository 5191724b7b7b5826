/*
 * Fetches the user's VIP privilege info over HTTP and delivers it to a ResultCallback posted on
 * the app's current handler. load() sends the user name and common account parameters as a sorted
 * query string. A response is parsed into at most two VipPrivilege entries, normal and unlocked,
 * each tagged with a type string. Each parsed response is also written to a cache file on a single
 * background thread. The loading flag stops overlapping requests until one of the notify methods
 * clears it.
 */
package fendevia.vip;

import android.util.Log;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParams;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpTask;
import com.torbedor.net.OnHttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VipInfoLoader {
    private ResultCallback<ArrayList<VipPrivilege>> callback;

    private volatile boolean loading;

    private ExecutorService executor;

    public VipInfoLoader(ResultCallback<ArrayList<VipPrivilege>> callback) {
        this.callback = callback;
        executor = Executors.newSingleThreadExecutor();
    }

    private ArrayList<VipPrivilege> parseResponse(String response) {
        try {
            JSONObject jsonRoot = new JSONObject(response);
            // Caching happens before the code is checked, so responses with a non-zero code are
            // cached as well.
            cacheResponse(jsonRoot);
            // A list is returned only when code is 0 and both body and userInfo exist. It is empty
            // if userInfo holds neither privilege; in other cases the result is null.
            if (jsonRoot.optInt("code") == 0) {
                JSONObject body = jsonRoot.optJSONObject("body");
                if (body == null) return null;
                JSONObject userInfo = body.optJSONObject("userInfo");
                ArrayList<VipPrivilege> list = new ArrayList<>();
                if (userInfo != null) {
                    JSONObject normalVipInfoJSON = userInfo.optJSONObject("vipInfo");
                    VipPrivilege normalVipInfo = VipPrivilege.fromJson(normalVipInfoJSON);
                    if (normalVipInfo != null) {
                        normalVipInfo.setVipType("vip_type_server_default");
                        list.add(normalVipInfo);
                    }

                    JSONObject unlockedVipInfoJSON = userInfo.optJSONObject("unlockVipInfo");
                    VipPrivilege unlockedVipInfo = VipPrivilege.fromJson(unlockedVipInfoJSON);
                    if (unlockedVipInfo != null) {
                        unlockedVipInfo.setVipType("vip_type_server_unlock");
                        list.add(unlockedVipInfo);
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            // Parse errors, including invalid JSON, are reported as a custom crash and the method
            // falls through to return null.
            CrashHandler.throwCustomCrash("PRIVILEGE_CRASH", e);
        }
        return null;
    }

    private String getCachePath() {
        String url = URL.URL_MINE_INFO;
        // The file name is the URL's hashCode appended directly to the cache directory, so the
        // same URL always maps to the same file.
        return PluginRely.getCacheDir() + url.hashCode();
    }

    private void notifyFailed(final int code, final String msg) {
        // Both notify methods clear loading on the calling thread before posting, so a new load()
        // may start before the callback has run.
        loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    private void notifySuccess(final ArrayList<VipPrivilege> list) {
        loading = false;
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    private void cacheResponse(JSONObject jsonRoot) {
        final String cachePath = getCachePath();
        final String jsonString = jsonRoot.toString();
        // The single-thread executor runs writes one at a time in submission order, so a later
        // response overwrites an earlier one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FILE.createDirWithFile(cachePath);
                FILE.writeFile(jsonString.getBytes(), cachePath);
            }
        });
    }

    public void load() {
        // A call made while a request is in flight returns without sending anything or notifying
        // the callback.
        if (loading) return;
        loading = true;
        final Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParams.fillCommonParams(param);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(HttpTask downloadTask, int eventType, Object obj) {
                // 0: request failed, 5: response received
                switch (eventType) {
                    case 0:
                        notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        break;
                    case 5:
                        if (obj == null) {
                            notifyFailed(-1, APP.getString(R.string.tip_internet_error));
                        } else {
                            String response = (String) obj;
                            ArrayList<VipPrivilege> privileges = parseResponse(response);
                            // A null parse result is still delivered through onSuccess, so the
                            // callback must accept a null list.
                            notifySuccess(privileges);
                        }
                        break;
                }
            }
        });
        String url = URL.appendURLParam(URL.URL_MINE_INFO + "?" + Util.getSortedParamStr(param));
        LOG.APM_D(LOG.DJ_APM_OPEN_VIP, "请求特权信息，URL is：" + url + "\n" + Log.getStackTraceString(new Throwable()));
        channel.sendRequest(url, 2, 1);
    }
}
