package network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvelix.common.ThLogger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import request.WeatherRequest;
import serialization.JsonName;

/**
 * The weather server's client. Endpoints: "real_time_conditions", "daily_conditions",
 * "combined_conditions", "today_conditions" and "background_image", each a GET with the place as
 * lat/lon and the language. The server is the test server of the "weather_config" settings
 * (is_test_server_enabled, test_server_url); without it, the server in the setting server_url.
 * Both are the weather server on this machine (127.0.0.1:8080) by default.
 */
public class WeatherApi {
    public static final ThLogger LOG = ThLogger.getLogger("WeatherApi");
    public static final String PREFS = "weather_config";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/weather/";

    /** Fills the models by their JsonName keys. */
    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field f) {
            JsonName name = f.getAnnotation(JsonName.class);
            return name != null ? name.value() : f.getName();
        }
    }).create();

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public static final class Holder {
        public static final WeatherApi INSTANCE = new WeatherApi();
    }

    public static String serverUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("is_test_server_enabled", false)) {
            return prefs.getString("test_server_url", DEFAULT_SERVER_URL);
        }
        return prefs.getString("server_url", DEFAULT_SERVER_URL);
    }

    public Call newCall(Context context, WeatherRequest request, String endpoint) {
        HttpUrl.Builder url = HttpUrl.get(serverUrl(context)).newBuilder().addPathSegment(endpoint)
                .addQueryParameter("lang", Locale.getDefault().toLanguageTag());
        if (request != null && request.location != null) {
            url.addQueryParameter("lat", String.valueOf(request.location.latitude));
            url.addQueryParameter("lon", String.valueOf(request.location.longitude));
        }
        return client.newCall(new Request.Builder().url(url.build()).get().build());
    }

    /** The body of a successful reply parsed into type; IOException for a failed reply. */
    public static <T> T parse(okhttp3.Response response, Class<T> type) throws IOException {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("weather server answered " + response.code());
            }
            T value = GSON.fromJson(response.body().string(), type);
            if (value == null) {
                throw new IOException("empty weather reply");
            }
            return value;
        } catch (RuntimeException e) {
            throw new IOException("bad weather reply", e);
        } finally {
            response.close();
        }
    }
}
