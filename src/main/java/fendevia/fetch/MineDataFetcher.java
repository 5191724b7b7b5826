/*
 * Loads the "mine" data, first from a local cache file and then from the network, handing each
 * parsed MineData to the callback. fetch reads the cache synchronously, so onLoaded can fire twice
 * per fetch: once for cached JSON, then once for the fresh response. Only network JSON that parses
 * is written back to the cache, on a background thread. The fetching flag blocks overlapping
 * requests until onHttpEvent reports an error or a response.
 */
package fendevia.fetch;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventSource;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import fendevia.mine.MineData;

/**
 * Loads the mine data asynchronously, using a local file cache.
 */
public class MineDataFetcher implements OnHttpEventListener {
    /**
     * Static, so cache writes from every instance are serialized and never interleave in the
     * shared file.
     */
    private static Object LOCK = new Object();
    private Callback2 callback;
    private HttpChannel channel;
    private boolean fetching;
    private static final String TAG = "MineDataFetcher";

    public MineDataFetcher(Callback2 callback) {
        this.callback = callback;
    }


    /**
     * The file name is the hash of the request URL, so each call gets the same path; a negative
     * hash such as -123 simply yields a name ending in "-123".
     */
    private String getCachePath() {
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineApi.URL_MINE_DATA)).hashCode();
    }

    private void saveToFile(final String path, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(content.getBytes(), path);
                }
            }
        }).start();
    }

    /**
     * Returns true only when the JSON parsed into MineData.
     */
    private boolean parseResponse(String json, boolean fromCache) {
        LOG.D(TAG, "parseResponse json  " + json);
        MineData data;
        try {
            data = new MineData(json);
            callback.onLoaded(data);
            // Saving only fresh data means the cache is never rewritten with its own contents.
            if (!fromCache) {
                saveToFile(getCachePath(), json);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            e.printStackTrace();
            // A bad cache file is ignored quietly, so no error is raised before the network result
            // arrives.
            if (!fromCache) {
                callback.onFail(e);
            }
            return false;
        }
    }

    /**
     * load earlier data from local cache
     */
    public void loadCache() {
        String json = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(json)) {
            parseResponse(json, true);
        }
    }

    public void fetch() {
        // A second call while a request is pending does nothing; the first request's callbacks
        // still arrive.
        if (fetching) {
            return;
        }
        fetching = true;
        // The request body is the URL-encoded "usr" plus account parameters, posted as UTF-8
        // bytes.
        Map<String, String> param = new HashMap<String, String>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParamHelper.appendParams(param);
        String content = Util.getUrledParamStr(param);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);

        try {
            loadCache();
            channel.getUrlString(URL.appendURLParamNoSign(MineApi.URL_MINE_DATA), content.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + content);
        } catch (UnsupportedEncodingException e) {
            // Clears the flag so a later fetch can retry.
            fetching = false;
            e.printStackTrace();
            callback.onFail(e);
        }
    }

    @Override
    public void onHttpEvent(HttpEventSource plugin, int msgID, Object event) {
        // Other message IDs leave fetching set, so only these two cases end a request.
        switch (msgID) {
            // connection error
            case 0:
                fetching = false;
                callback.onFail(new NetworkErrorException());
                break;
            // response received
            case 5:
                fetching = false;
                parseResponse((String) event, false);
                break;
        }
    }

    /**
     * onFail fires only for network, encoding or fresh-parse failures, never for a bad cache.
     */
    public static interface Callback2 {
        void onLoaded(MineData finishEvent);

        void onFail(Exception e);
    }
}
