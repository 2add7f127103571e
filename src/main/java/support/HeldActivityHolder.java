package support;

import android.app.Activity;

/**
 * The activity the ads director holds for showing ads (see AdsManager.setHeldActivity).
 */
public final class HeldActivityHolder {
    private static final HeldActivityHolder INSTANCE = new HeldActivityHolder();

    public volatile Activity heldActivity;

    private HeldActivityHolder() {
    }

    public static HeldActivityHolder getInstance() {
        return INSTANCE;
    }
}
