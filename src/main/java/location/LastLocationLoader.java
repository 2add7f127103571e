package location;

import android.app.Activity;

import com.welvelix.common.weatherui.feature.daily.WeatherDailyForecastActivity;
import com.welvelix.common.weatherui.feature.main.WeatherMainActivity;

/**
 * Loads the weather of a weather page for the device's last known location (none when location
 * is not allowed: the server then answers for its default place).
 */
public class LastLocationLoader {
    private final Activity activity;

    public LastLocationLoader(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        GeoLocation location = GeoLocation.lastKnown(activity);
        if (activity instanceof WeatherMainActivity) {
            ((WeatherMainActivity) activity).loadWeather(location, true);
        } else if (activity instanceof WeatherDailyForecastActivity) {
            ((WeatherDailyForecastActivity) activity).loadDailyWeather(location, false);
        }
    }
}
