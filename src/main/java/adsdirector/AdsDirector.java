package adsdirector;

import com.google.android.ump.ConsentInformation;
import com.welvelix.common.ThLogger;

/**
 * State of the ads director shared by its screens and receivers.
 */
public final class AdsDirector {
    public static final ThLogger logger = ThLogger.getLogger("AdsDirector");

    /**
     * The UMP consent information, once it has been fetched; null before that.
     */
    public static volatile ConsentInformation consentInformation;

    private AdsDirector() {
    }
}
