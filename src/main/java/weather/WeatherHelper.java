package weather;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo;
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weathercore.data.model.OneDayWeatherInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cache.WeatherCache;
import network.WeatherApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import request.WeatherCallback;
import request.WeatherRequest;
import task.WeatherTask;

/**
 * Loads the combined weather of the main page, keeps it in the cache and answers on the main
 * thread; plus the date rules the pages share.
 */
public final class WeatherHelper {
    private WeatherHelper() {
    }

    /**
     * Asks the server for the combined weather. manual tells a user's pull from an automatic
     * load (logged only: both reach the server).
     */
    public static WeatherTask load(Activity activity, WeatherRequest request, WeatherCallback callback, boolean manual) {
        WeatherApi api = WeatherApi.Holder.INSTANCE;
        WeatherApi.LOG.debug("request combined weather, manual: " + manual);
        Call call = api.newCall(activity, request, "combined_conditions");
        final WeatherTask task = new WeatherTask(call);
        final Handler main = new Handler(Looper.getMainLooper());
        final android.content.Context appContext = activity.getApplicationContext();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                WeatherApi.LOG.error("combined weather failed", e);
                main.post(() -> {
                    if (!task.cancelled) {
                        callback.onError();
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                CombinedWeatherInfo info;
                try {
                    info = WeatherApi.parse(response, CombinedWeatherInfo.class);
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                WeatherCache.Holder.INSTANCE.save(appContext, info);
                main.post(() -> {
                    if (!task.cancelled) {
                        callback.onSuccess(info);
                    }
                });
            }
        });
        return task;
    }

    /** Today's entry of the daily forecast, by its local date; null when there is none. */
    public static OneDayWeatherInfo findToday(List<OneDayWeatherInfo> days) {
        if (days == null) {
            return null;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (OneDayWeatherInfo day : days) {
            if (day != null && today.equals(day.getLocalDate())) {
                return day;
            }
        }
        return null;
    }

    /** An ISO-8601 time ("2024-05-01T05:30:00+08:00") as epoch millis; 0 when unreadable. */
    public static long parseTime(String time) {
        if (time == null) {
            return 0L;
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return 0L;
    }

    /** Night: now is before today's sunrise or after today's sunset (no sun data: 18:00-6:00). */
    public static boolean isNight(DailyWeatherInfo info) {
        long now = System.currentTimeMillis();
        OneDayWeatherInfo today = info == null ? null : findToday(info.getDayWeathers());
        if (today != null && today.getSun() != null) {
            long rise = parseTime(today.getSun().getRise());
            long set = parseTime(today.getSun().getSet());
            if (rise > 0 && set > 0) {
                return now < rise || now >= set;
            }
        }
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 18;
    }
}
