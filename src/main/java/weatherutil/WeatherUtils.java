package weatherutil;

import com.welvelix.common.ThLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers of the weather pages.
 */
public final class WeatherUtils {
    public static final ThLogger LOG = ThLogger.getLogger("WeatherUtils");

    private WeatherUtils() {
    }

    /** A "yyyy-MM-dd" local date as the epoch millis of its local midnight; 0 when unreadable. */
    public static long localDateToMillis(String localDate) {
        if (localDate == null) {
            return 0L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(localDate).getTime();
        } catch (ParseException e) {
            LOG.error("bad local date " + localDate, e);
            return 0L;
        }
    }
}
