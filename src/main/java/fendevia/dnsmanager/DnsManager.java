/*
 * Keeps one shared DnsManager that fetches a remote DNS configuration and rewrites URLs between
 * host names and IP addresses. startCheckIfMainProcess runs a task through TaskRunner, but only in
 * the process named after the package. The task resets the retry counter and requests the config
 * from a randomly chosen URL, and each error moves on to the next URL, up to three retries. A
 * parsed response replaces dnsConfig and reduces each active domain to one random address in
 * resolvedHosts. Until then both are null, and the rewriting and lookup methods return their input
 * unchanged or false.
 */
package fendevia.dnsmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.TaskRunner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpListener;

import fendevia.dnsconfig.DnsConfig;
import fendevia.dnsparser.DnsConfigParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsManager {

    public static final String TAG = "DnsManager";

    private static final String HTTP_PREFIX = "http://";

    private static DnsManager instance;
    private static final int MAX_RETRY = 3;
    /**
     * Base URLs for the config request; requestConfig takes the index modulo the list size, so a
     * growing retry index always lands in range.
     */
    private ArrayList<String> configUrls = new ArrayList<>();
    /**
     * Maps each domain to its one chosen IP; null until the first parsed response, then rebuilt on
     * every later one.
     */
    private ConcurrentHashMap<String, String> resolvedHosts;
    /**
     * Shared by the whole chain of retries within one check; StartCheckTask resets it and the
     * error branch compares it with MAX_RETRY.
     */
    private int retryCount = 0;
    /**
     * Last parsed config; a null parse result never overwrites it.
     */
    private DnsConfig dnsConfig;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static DnsManager getInstance() {
        if (instance == null) {
            synchronized (DnsManager.class) {
                if (instance == null) {
                    instance = new DnsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The list always ends up non-empty, either ten fixed URLs or, when the ireader.server
     * property is set to any value, one URL built from URL.URL_BASE_PHP.
     */
    private DnsManager() {
        configUrls.add("https://domain01.config-a.example/cloudconf/confs");
        configUrls.add("https://domain02.config-a.example/cloudconf/confs");
        configUrls.add("https://domain01.config-b.example/cloudconf/confs");
        configUrls.add("https://domain01.config-c.example/cloudconf/confs");
        configUrls.add("https://domain03.config-a.example/cloudconf/confs");
        configUrls.add("https://domain02.config-b.example/cloudconf/confs");
        configUrls.add("https://domain02.config-c.example/cloudconf/confs");
        configUrls.add("https://domain03.config-c.example/cloudconf/confs");
        configUrls.add("https://domain03.config-b.example/cloudconf/confs");
        configUrls.add("https://domain04.config-a.example/cloudconf/confs");
        // The hosts above are placeholders: the ireader.server setting points the lookup at that server.
        if (System.getProperty("ireader.server") != null) {
            configUrls.clear();
            configUrls.add(URL.URL_BASE_PHP + "/cloudconf/confs");
        }
    }

    /**
     * Starts one request to configUrls[urlIndex mod size], and the listener handles its reply.
     * With 10 URLs and urlIndex 9, an error retries with 10, which wraps to index 0.
     */
    private void requestConfig(int urlIndex) {

        String randomValue = UUID.randomUUID().toString();

        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setListener(new HttpListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    case HttpEvent.EVENT_ON_RESPONSE:
                        // Only a string body is parsed; if parsing yields null, the old config and
                        // map stay and no retry is made.
                        if (param instanceof String) {
                            DnsConfig dnsConfig = DnsConfigParser.parse((String) param);
                            if (dnsConfig != null) {
                                DnsManager.this.dnsConfig = dnsConfig;
                                // The map is swapped in before it is filled, so domains missing
                                // from the new config lose their resolved IP.
                                resolvedHosts = new ConcurrentHashMap<>();
                                Set<String> keys = dnsConfig.domainEntries.keySet();
                                for (String domain : keys) {
                                    DnsConfig.DnsEntry entry = dnsConfig.domainEntries.get(domain);

                                    if (entry == null) {
                                        continue;
                                    }

                                    // Entries with a status other than 0 get no resolved IP.
                                    if (entry.status != 0) {
                                        continue;
                                    }

                                    if (entry.addresses != null && entry.addresses.size() > 0) {
                                        // One address is picked at random per domain, e.g. with 3
                                        // addresses randomIndex returns 0, 1 or 2.
                                        String resolvedIp = entry.addresses.get(randomIndex(entry.addresses.size()));

                                        if (!TextUtils.isEmpty(resolvedIp)) {
                                            resolvedHosts.put(domain, resolvedIp);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR:
                        // Because the counter is not reset here, one check sends at most 1 +
                        // MAX_RETRY = 4 requests, each to the next URL.
                        if (retryCount < MAX_RETRY) {
                            retryCount++;
                            requestConfig(urlIndex + 1);
                        }
                        break;
                }
            }
        });
        // The query carries a fresh UUID from this call plus the Device channel and version
        // values.
        String url = configUrls.get(urlIndex % configUrls.size()) + "?random=" + randomValue + "&p2=" + Device.CHANNEL_ID + "&p3=" + Device.APP_UPDATE_VERSION;
        httpChannel.setRequestMode(0);
        httpChannel.startRequest(url);
    }

    /**
     * Math.random() lies in [0, 1), so the result is 0 to size-1; the callers pass a positive
     * size, since configUrls is never empty and addresses is checked for size > 0.
     */
    private int randomIndex(int size) {
        return (int) (Math.random() * size);
    }

    public DnsConfig getDnsConfig() {
        return dnsConfig;
    }

    public String getAlternateUrl(String url, String localIp, int index) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localIp) || index > 2) {
            return url;
        }

        if (dnsConfig == null || dnsConfig.hostMappings == null || dnsConfig.hostMappings.size() == 0) {
            return url;
        }

        Uri parse = Uri.parse(url);
        String host = parse.getHost();
        int port = parse.getPort();
        // getPort gives -1 when no port is written; otherwise the lookup key is host:port, so
        // mapping keys for explicit ports must use that form.
        if (port != -1) {
            host = host + ":" + port;
        }

        String restoredUrl = null;
        if (!TextUtils.isEmpty(host)) {
            if (dnsConfig.hostMappings.containsKey(localIp)) {
                ConcurrentHashMap<String, CopyOnWriteArrayList<String>> ipMap = dnsConfig.hostMappings.get(localIp);
                if (ipMap != null && ipMap.containsKey(host)) {
                    CopyOnWriteArrayList<String> list = ipMap.get(host);
                    if (list != null && list.size() >= index + 1) {
                        localIp = list.get(index);
                        if (!TextUtils.isEmpty(localIp)) {
                            restoredUrl = url.replace(host, localIp);
                        }
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(restoredUrl)) {
            return restoredUrl;
        }
        return url;
    }

    /**
     * Returns host:port for a positive explicit port, else the bare host; port 0 counts as absent
     * here, unlike the -1 test in getAlternateUrl. Returns null when there is no host or parsing
     * throws.
     */
    public String getHostWithPort(String url) {
        Uri parse = null;
        String host = null;
        try {
            parse = Uri.parse(url);
            int port = parse.getPort();
            if (port > 0) {
                host = parse.getHost() + ":" + port;
            } else {
                host = parse.getHost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * 根据原始 URL 中的主机名选择预解析的 IP 进行替换
     */
    public String replaceHostWithResolved(String originUrl) {
        // Only the bare host, without its port, is looked up, so any port stays in the URL; LOG.e
        // logs each rewritten URL.
        if (TextUtils.isEmpty(originUrl) || resolvedHosts == null || resolvedHosts.size() == 0) {
            return originUrl;
        }

        Uri parse = Uri.parse(originUrl);

        String restoredUrl = null;
        String host = parse.getHost();
        if (!TextUtils.isEmpty(host) && resolvedHosts.containsKey(host)) {
            String resolvedIp = resolvedHosts.get(host);
            if (!TextUtils.isEmpty(resolvedIp)) {
                restoredUrl = originUrl.replace(host, resolvedIp);
                LOG.e(restoredUrl);
            }
        }
        if (!TextUtils.isEmpty(restoredUrl)) {
            return restoredUrl;
        }
        return originUrl;
    }

    public String restoreHost(String url, String localIp) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localIp)) {
            return url;
        }

        if (dnsConfig == null || dnsConfig.hostMappings == null || dnsConfig.hostMappings.size() == 0) {
            return url;
        }

        Uri parse = Uri.parse(url);
        String host = parse.getHost();

        if (dnsConfig.hostMappings.containsKey(localIp)) {
            ConcurrentHashMap<String, CopyOnWriteArrayList<String>> ipMap = dnsConfig.hostMappings.get(localIp);

            Set<String> domainSet = ipMap.keySet();

            for (String domain : domainSet) {
                CopyOnWriteArrayList<String> list = ipMap.get(domain);

                if (list == null) {
                    continue;
                }

                for (int i = 0; i < list.size(); i++) {
                    String ip = list.get(i);
                    if (host != null && host.equals(ip)) {
                        return url.replace(host, domain);
                    }
                }
            }
        }

        return url;
    }

    /**
     * True when the URL's host equals one of the IP values in resolvedHosts, as in URLs produced
     * by replaceHostWithResolved.
     */
    public boolean isResolvedHost(String url) {
        if (TextUtils.isEmpty(url) || resolvedHosts == null) {
            return false;
        }
        Uri parse = Uri.parse(url);

        String host = parse.getHost();
        if (!TextUtils.isEmpty(host) && resolvedHosts.containsValue(host)) {
            return true;
        }
        return false;
    }

    /**
     * Reverse lookup in resolvedHosts. containsValue first requires an exact match, then the loop
     * compares ignoring case and returns the first domain found. If several domains share the IP,
     * map order picks one.
     */
    public String getOriginalHost(String ip) {
        if (TextUtils.isEmpty(ip) || resolvedHosts == null || !resolvedHosts.containsValue(ip)) {
            return ip;
        }

        Set<String> keySet = resolvedHosts.keySet();
        for (String host : keySet) {
            if (ip.equalsIgnoreCase(resolvedHosts.get(host))) {
                return host;
            }
        }

        return ip;
    }

    /**
     * 发起HTTP请求检查DNS配置信息
     */
    public void startCheckIfMainProcess() {
        // Returns early only when the current pid is listed under a name other than the package
        // name. If process info fails or the pid is not listed, the check still starts.
        try {
            final ActivityManager am = (ActivityManager) IreaderApplication
                    .getInstance().getSystemService(
                            Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am
                    .getRunningAppProcesses();

            final String packageName = IreaderApplication
                    .getInstance().getPackageName();
            final int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.pid != pid) {
                    continue;
                }
                if (!procInfo.processName.equals(packageName)) {
                    LOG.d("not UI or nocket process... " + packageName);
                    return;
                }
            }
        } catch (Throwable e) {
            LOG.e(" get process info::", e);
        }

        // The config reply later reaches the listener set up in requestConfig, not this method.
        TaskRunner loadThread = new TaskRunner(new StartCheckTask());
        loadThread.execute();
    }

    private class StartCheckTask implements Runnable {
        @Override
        public void run() {
            LOG.v("startCheck");
            // Reset here so every new check gets the full MAX_RETRY retries.
            retryCount = 0;
            requestConfig(randomIndex(configUrls.size()));
        }
    }

}
