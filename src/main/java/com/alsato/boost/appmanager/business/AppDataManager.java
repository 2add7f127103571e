package com.alsato.boost.appmanager.business;

import com.alsato.boost.appmanager.model.AppSize;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of app sizes that the app manager shows. Each size put in it is announced with an
 * {@link AppSizeChangedEvent}, and each change of its state with a {@link CacheStateChangedEvent},
 * on the default EventBus.
 */
public final class AppDataManager {

    public enum CacheState {
        Empty, Updating, Updated
    }

    public static final class AppSizeChangedEvent {
        public final String packageName;

        public AppSizeChangedEvent(String packageName) {
            this.packageName = packageName;
        }
    }

    public static final class CacheStateChangedEvent {
        public final CacheState cacheState;

        public CacheStateChangedEvent(CacheState cacheState) {
            this.cacheState = cacheState;
        }
    }

    private static volatile AppDataManager instance;

    public volatile CacheState cacheState = CacheState.Empty;

    private Map<String, AppSize> appSizes;

    private AppDataManager() {
    }

    public static AppDataManager getInstance() {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                if (instance == null) {
                    instance = new AppDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Readies the cache; sizes already known are kept.
     */
    public synchronized void init() {
        if (appSizes == null) {
            appSizes = new ConcurrentHashMap<>();
        }
    }

    /**
     * The cached size of the package, or null when it is not known (yet).
     */
    public AppSize getAppSize(String packageName) {
        Map<String, AppSize> sizes = appSizes;
        if (sizes == null || packageName == null) {
            return null;
        }
        return sizes.get(packageName);
    }

    public void putAppSize(AppSize appSize) {
        init();
        appSizes.put(appSize.packageName, appSize);
        EventBus.getDefault().post(new AppSizeChangedEvent(appSize.packageName));
    }

    public void setCacheState(CacheState state) {
        cacheState = state;
        EventBus.getDefault().post(new CacheStateChangedEvent(state));
    }
}
