package request;

import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo;

/**
 * The result of a combined weather load, on the main thread.
 */
public interface WeatherCallback {
    void onSuccess(CombinedWeatherInfo info);

    void onError();
}
