package gr.mivilin.databasecommunication;

import android.util.LruCache;

/**
 * A bounded cache that drops the least recently used entry when it is full (android.util.LruCache).
 */
public class LRUCache<K, V> extends LruCache<K, V> {

    public LRUCache(int maxSize) {
        super(maxSize);
    }
}
