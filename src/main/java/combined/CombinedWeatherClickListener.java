package combined;

import android.view.View;

import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import developer.WeatherFetcher;

/**
 * The developer screen's "combined_conditions" test button.
 */
public class CombinedWeatherClickListener implements View.OnClickListener {
    private final WeatherDeveloperActivity activity;

    public CombinedWeatherClickListener(WeatherDeveloperActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WeatherFetcher.fetch(activity, "combined_conditions", CombinedWeatherInfo.class);
    }
}
