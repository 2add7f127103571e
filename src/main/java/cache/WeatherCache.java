package cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo;
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weathercore.data.model.RealTimeWeatherInfo;
import com.welvelix.common.weathercore.data.model.WeatherBackgroundImageInfo;

import network.WeatherApi;

/**
 * The last weather the server gave, kept as JSON in the preferences "weather_cache".
 */
public class WeatherCache {
    public static final class Holder {
        public static final WeatherCache INSTANCE = new WeatherCache();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("weather_cache", Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Class<T> type) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return WeatherApi.GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            WeatherApi.LOG.error("bad cached " + key, e);
            return null;
        }
    }

    public RealTimeWeatherInfo getRealTime(Context context) {
        return read(context, "real_time", RealTimeWeatherInfo.class);
    }

    public DailyWeatherInfo getDaily(Context context) {
        return read(context, "daily", DailyWeatherInfo.class);
    }

    public WeatherBackgroundImageInfo getBackgroundImage(Context context) {
        return read(context, "background_image", WeatherBackgroundImageInfo.class);
    }

    public void save(Context context, CombinedWeatherInfo info) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (info.realTimeWeatherInfo != null) {
            editor.putString("real_time", WeatherApi.GSON.toJson(info.realTimeWeatherInfo));
        }
        if (info.weatherBackgroundImageInfo != null) {
            editor.putString("background_image", WeatherApi.GSON.toJson(info.weatherBackgroundImageInfo));
        }
        editor.apply();
        if (info.dailyWeatherInfo != null) {
            saveDaily(context, info.dailyWeatherInfo);
        }
    }

    /** Keeps the daily forecast and notes when it came (weather_config update_daily_weather_time). */
    public void saveDaily(Context context, DailyWeatherInfo info) {
        prefs(context).edit().putString("daily", WeatherApi.GSON.toJson(info)).apply();
        context.getSharedPreferences(WeatherApi.PREFS, Context.MODE_PRIVATE).edit()
                .putLong("update_daily_weather_time", System.currentTimeMillis()).apply();
    }
}
