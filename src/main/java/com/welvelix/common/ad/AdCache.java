/*
 * Process-wide store of ad provider arrays keyed by placement id, created lazily with
 * double-checked locking on a volatile field. Each compound read-modify-write locks the map, so
 * take and put are atomic.
 */
package com.welvelix.common.ad;

import com.welvelix.common.ad.provider2.AdProvider;

import java.util.Hashtable;
import java.util.Map;

public class AdCache {
    final Map<String, AdProvider[]> cache = new Hashtable<>();
    private static volatile AdCache instance;

    public static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null)
                    instance = new AdCache();
            }
        }

        return instance;
    }

    private AdCache() {
    }

    /**
     * Hands the array to the caller and removes it; returns null when nothing is stored.
     */
    public final AdProvider[] take(String uniquePlacementId) {
        AdProvider[] o;
        synchronized (cache) {
            o = cache.get(uniquePlacementId);
            if(o == null) return null;
            cache.remove(uniquePlacementId);
            return o;
        }
    }

    /**
     * Destroys each non-null provider of any array being replaced before storing the new one; a
     * null array makes Hashtable throw NullPointerException.
     */
    public final void put(String uniquePlacementId, AdProvider[] adArray) {
        synchronized (cache) {
            AdProvider[] old = cache.get(uniquePlacementId);
            if (old != null) {
                for (AdProvider adPro :
                        old) {
                   if(adPro != null)
                    adPro.destroy(null);
                }
            }
            cache.put(uniquePlacementId, adArray);
        }
    }

    /**
     * Peeks without removing, so the cache keeps owning the array.
     */
    public final AdProvider[] get(String uniquePlacementId) {
        synchronized (cache) {
          return cache.get(uniquePlacementId);
        }
    }
}
