package ads;

import android.app.Activity;

import com.welvelix.common.ThLogger;

/**
 * The ad card of a weather page (the weather pages load no ads: their card stays hidden).
 */
public class AdHelper {
    public static final ThLogger logger = ThLogger.getLogger("AdHelper");
    public final Activity activity;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }
}
