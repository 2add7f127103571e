package developer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo;
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import java.io.IOException;

import cache.WeatherCache;
import network.WeatherApi;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import request.WeatherRequest;

/**
 * A test button of the weather developer screen: fetches one kind of weather from the server and
 * shows it. In debug mode the weather is typed in instead (the JSON input dialog); either way it
 * is parsed as that kind, kept in the cache when the pages use it, and shown.
 */
public final class WeatherFetcher {
    private WeatherFetcher() {
    }

    public static void fetch(WeatherDeveloperActivity activity, String endpoint, Class<?> type) {
        boolean debug = activity.getSharedPreferences(WeatherApi.PREFS, Context.MODE_PRIVATE)
                .getBoolean("is_open_debug_debug_mode", false);
        if (debug) {
            activity.showJsonInputDialog(json -> show(activity, endpoint, type, json));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        WeatherApi.Holder.INSTANCE.newCall(activity, new WeatherRequest(location.GeoLocation.lastKnown(activity)), endpoint)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        main.post(() -> showText(activity, endpoint, "Error: " + e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String body;
                        try {
                            body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                        } catch (IOException e) {
                            body = null;
                        } finally {
                            response.close();
                        }
                        String text = body == null ? "Error: " + response.code() : body;
                        main.post(() -> {
                            if (text.startsWith("Error")) {
                                showText(activity, endpoint, text);
                            } else {
                                show(activity, endpoint, type, text);
                            }
                        });
                    }
                });
    }

    static void show(WeatherDeveloperActivity activity, String endpoint, Class<?> type, String json) {
        Object value;
        try {
            value = WeatherApi.GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            showText(activity, endpoint, "Bad JSON: " + e.getMessage());
            return;
        }
        if (value instanceof CombinedWeatherInfo) {
            WeatherCache.Holder.INSTANCE.save(activity, (CombinedWeatherInfo) value);
        } else if (value instanceof DailyWeatherInfo) {
            WeatherCache.Holder.INSTANCE.saveDaily(activity, (DailyWeatherInfo) value);
        }
        showText(activity, endpoint, WeatherApi.GSON.toJson(value));
    }

    static void showText(WeatherDeveloperActivity activity, String title, String text) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.buffer.add(title + ": " + text);
        new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    }
}
