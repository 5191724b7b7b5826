/*
 * Loads the data for the "mine" page from a file cache and from the network, and hands the parsed
 * MineData to a listener. fetch ignores calls while a request is in flight. It first parses any
 * cached JSON synchronously, then sends the user name and account parameters, URL-encoded as
 * UTF-8, to the data URL through HttpChannel. onHttpEvent clears the loading flag and parses the
 * response; JSON from the network that parses is written to the cache on a new thread. The
 * listener may therefore get onDataParsed twice, once from the cache and once from the network,
 * while onFail comes only from network, encoding or network-parse failures.
 */
package fendevia.minedata;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpChannel2;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import fendevia.minemodel.MineData;

/**
 * 网络请求我的页面数据
 */
public class MineDataFetcher implements HttpEventListener
{
    private static final String TAG = "MineDataFetcher";

    public interface MineDataListener
    {
        void onDataParsed(MineData data);
        void onFail(Exception exception);
    }

    /**
     * Static, so cache writes from every fetcher in the process are serialized and two writes to
     * the same file cannot interleave.
     */
    private static  Object lock = new Object();
    private HttpChannel channel;
    private boolean loading;
    private MineDataListener listener;

    public MineDataFetcher(MineDataListener listener)
    {
        this.listener = listener;
    }

    private String getCachePath()
    {
        // The file name is the hashCode of the converted URL, so it is one file per URL string; a
        // negative hash simply gives a name starting with '-'.
        return PATH.getCacheDir() + URL.toConversion(URL.appendURLParamNoSign(MineUrls.DATA_URL)).hashCode();
    }

    //异步线程缓存
    private void saveToCache(final String path, final String str)
    {
        // Writing on a separate thread keeps file I/O off the thread that delivered the response.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (lock)
                {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(str.getBytes(), path);
                }
            }
        }).start();
    }

    private boolean parseResponse(String json, boolean fromCache)
    {
        LOG.D(TAG, "parseResponse json  "+json);

        try
        {
            MineData data = new MineData(json);
            listener.onDataParsed(data);
            // Only network JSON is saved; cached JSON is never written back, and a failed parse
            // never overwrites the cache.
            if (!fromCache)
                saveToCache(getCachePath(), json);
            return true;
        }
        catch (JSONException | JSONCodeException e)
        {
            e.printStackTrace();
            // A bad cache file fails silently, so stale data cannot report an error before the
            // network answer arrives.
            if (!fromCache)
                listener.onFail(e);
            return false;
        }
    }

    public void loadCache()
    {
        String json=FILE.read(getCachePath());

        // A missing or empty file means no cache, and nothing is delivered.
        if (!TextUtils.isEmpty(json)){
            parseResponse(json, true);
        }

    }

    public void fetch(){

        // A second fetch while one is pending is dropped; the flag is cleared only by an error or
        // response event, or an encoding failure.
        if (loading)
            return;
        loading = true;

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", Account.getInstance().getUserName());
        AccountUtil.appendAccountParams(paramMap);
        String urledParams = Util.getUrledParamStr(paramMap);

        channel = new HttpChannel();
        channel.setOnHttpEventListener(this);

        byte[] param = null;
        try
        {
            // The cache is parsed on the caller's thread before the request goes out, so cached
            // data can reach the listener first.
            loadCache();
            param = urledParams.getBytes("UTF-8");
            channel.getUrlString(URL.appendURLParamNoSign(MineUrls.DATA_URL), param);
            LOG.D(TAG, "fetch param:"+urledParams);

        }
        catch (UnsupportedEncodingException e)
        {
            loading = false;
            e.printStackTrace();

            listener.onFail(e);
        }
    }

    @Override
    public void onHttpEvent(final HttpChannel2 httpChannel2, int what, Object obj)
    {
        //0：网络错误，5：收到响应
        switch (what)
        {
            // Other event codes are ignored here, so intermediate events do not clear the loading
            // flag.
            case HttpEvent.EVENT_ON_ERROR:
                loading = false;
                listener.onFail(new NetworkErrorException());
                break;
            case HttpEvent.EVENT_ON_RESPONSE:
                loading = false;
                String str = (String) obj;

                parseResponse(str, false);
                break;
        }
    }
}
