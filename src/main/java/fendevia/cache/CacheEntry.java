package fendevia.cache;

/**
 * An entry of the EntryRegistry, found by its key.
 */
public interface CacheEntry {
    String getKey();
}
