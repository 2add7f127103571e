package daily;

import android.view.View;

import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import developer.WeatherFetcher;

/**
 * The developer screen's "daily_conditions" test button.
 */
public class DailyWeatherClickListener implements View.OnClickListener {
    private final WeatherDeveloperActivity activity;

    public DailyWeatherClickListener(WeatherDeveloperActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WeatherFetcher.fetch(activity, "daily_conditions", DailyWeatherInfo.class);
    }
}
