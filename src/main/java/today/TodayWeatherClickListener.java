package today;

import android.view.View;

import com.welvelix.common.weathercore.data.model.TodayWeatherInfo;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import developer.WeatherFetcher;

/**
 * The developer screen's "today_conditions" test button.
 */
public class TodayWeatherClickListener implements View.OnClickListener {
    private final WeatherDeveloperActivity activity;

    public TodayWeatherClickListener(WeatherDeveloperActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WeatherFetcher.fetch(activity, "today_conditions", TodayWeatherInfo.class);
    }
}
