package realtime;

import android.view.View;

import com.welvelix.common.weathercore.data.model.RealTimeWeatherInfo;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import developer.WeatherFetcher;

/**
 * The developer screen's "real_time_conditions" test button.
 */
public class RealTimeWeatherClickListener implements View.OnClickListener {
    private final WeatherDeveloperActivity activity;

    public RealTimeWeatherClickListener(WeatherDeveloperActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WeatherFetcher.fetch(activity, "real_time_conditions", RealTimeWeatherInfo.class);
    }
}
