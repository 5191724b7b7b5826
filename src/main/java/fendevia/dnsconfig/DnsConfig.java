package fendevia.dnsconfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HTTP-DNS config: each domain's addresses (status 0: usable), and per local IP the
 * alternate addresses of each host.
 */
public class DnsConfig {
    public Map<String, DnsEntry> domainEntries = new ConcurrentHashMap<>();
    public Map<String, ConcurrentHashMap<String, CopyOnWriteArrayList<String>>> hostMappings = new ConcurrentHashMap<>();

    public static class DnsEntry {
        public int status;
        public List<String> addresses;
    }
}
