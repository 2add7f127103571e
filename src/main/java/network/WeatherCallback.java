package network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weatherui.feature.daily.WeatherDailyForecastActivity;

import java.io.IOException;

import cache.WeatherCache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import request.ErrorCallback;

/**
 * The reply to the daily forecast page's request: the forecast is cached and shown, a failure
 * goes to the error callback; both on the main thread.
 */
public class WeatherCallback implements Callback {
    private final WeatherApi api;
    private final ErrorCallback errorCallback;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());

    public WeatherCallback(WeatherApi api, ErrorCallback errorCallback, Activity activity) {
        this.api = api;
        this.errorCallback = errorCallback;
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        WeatherApi.LOG.error("daily weather failed", e);
        if (!call.isCanceled()) {
            main.post(errorCallback::onError);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        DailyWeatherInfo info;
        try {
            info = WeatherApi.parse(response, DailyWeatherInfo.class);
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        WeatherCache.Holder.INSTANCE.saveDaily(activity.getApplicationContext(), info);
        main.post(() -> {
            if (call.isCanceled() || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (activity instanceof WeatherDailyForecastActivity) {
                WeatherDailyForecastActivity page = (WeatherDailyForecastActivity) activity;
                page.showWeatherInfo(info);
                if (page.getRefreshLayout() != null) {
                    page.getRefreshLayout().finishRefresh();
                }
                if (page.getMaskView() != null) {
                    page.getMaskView().setVisibility(View.GONE);
                }
            }
        });
    }
}
