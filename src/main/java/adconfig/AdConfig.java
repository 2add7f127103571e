package adconfig;

import com.welvelix.common.ad.config.AdConfigStore;

/**
 * The ad configuration the weather pages' ad cards read; prepare makes sure it is in place.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();
    public volatile AdConfigStore store;

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        if (store == null) {
            store = AdConfigStore.getSharedInstance();
        }
    }
}
