/*
 * Keeps one lazily created, shared registry of cache entries by key, with synchronized register,
 * lookup and removal.
 */
package fendevia.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntryRegistry {
    private static volatile EntryRegistry instance;

    private Map<String, CacheEntry> entries;

    private EntryRegistry(){
        initMap();
    }

    public static EntryRegistry getInstance() {
        if (instance == null) {
            synchronized (EntryRegistry.class) {
                // Rechecks under the lock so that two threads which both pass the first check
                // create only one instance.
                if (instance == null) {
                    instance = new EntryRegistry();
                }
            }
        }

        return instance;
    }

    private void initMap() {
        if (entries == null) {
            entries = new LinkedHashMap<>();
        }
    }

    public synchronized void register(CacheEntry entry) {
        // A repeated key replaces the earlier entry but keeps its original insertion-order
        // position.
        entries.put(entry.getKey(), entry);
    }

    public synchronized void prepare(String key) {
    }

    public synchronized CacheEntry find(String key) {
        // Null when the key is absent.
        return entries.get(key);
    }

    public synchronized void remove(String key) {
        entries.remove(key);
    }
}
