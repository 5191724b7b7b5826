package fendevia.dnsparser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fendevia.dnsconfig.DnsConfig;

/**
 * Parses the config answer {"code":0,"body":{"domains":{host:{"status":0,"ips":[..]}},
 * "mappings":{localIp:{host:[..]}}}}; null when it is not a good answer.
 */
public class DnsConfigParser {

    public static DnsConfig parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = root.getJSONObject("body");
            DnsConfig config = new DnsConfig();
            JSONObject domains = body.optJSONObject("domains");
            if (domains != null) {
                for (Iterator<String> it = domains.keys(); it.hasNext(); ) {
                    String domain = it.next();
                    JSONObject e = domains.getJSONObject(domain);
                    DnsConfig.DnsEntry entry = new DnsConfig.DnsEntry();
                    entry.status = e.optInt("status");
                    entry.addresses = new ArrayList<>(strings(e.optJSONArray("ips")));
                    config.domainEntries.put(domain, entry);
                }
            }
            JSONObject mappings = body.optJSONObject("mappings");
            if (mappings != null) {
                for (Iterator<String> it = mappings.keys(); it.hasNext(); ) {
                    String localIp = it.next();
                    JSONObject hosts = mappings.getJSONObject(localIp);
                    ConcurrentHashMap<String, CopyOnWriteArrayList<String>> map = new ConcurrentHashMap<>();
                    for (Iterator<String> h = hosts.keys(); h.hasNext(); ) {
                        String host = h.next();
                        map.put(host, strings(hosts.optJSONArray(host)));
                    }
                    config.hostMappings.put(localIp, map);
                }
            }
            return config;
        } catch (Exception e) {
            return null;
        }
    }

    private static CopyOnWriteArrayList<String> strings(JSONArray array) {
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
