package com.welvelix.common.weatherui.feature.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;

import androidx.lifecycle.ViewModel;

import com.welvelix.common.weathercore.data.model.CurrentPeriodWeatherInfo;
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo;
import com.welvelix.common.weathercore.data.model.HourlyWeatherInfo;
import com.welvelix.common.weathercore.data.model.OneDayWeatherInfo;

import java.util.ArrayList;
import java.util.List;

import dcmobile.welvelix.launcher.R;
import statusbar.StatusBarController;
import weather.WeatherHelper;

/**
 * The weather main page's data: the current period and daily forecast last bound, and the rows
 * the page's curve and lists show from them.
 */
public class WeatherMainViewModel extends ViewModel {
    public CurrentPeriodWeatherInfo currentPeriod;
    public DailyWeatherInfo dailyInfo;

    /** One point of the hourly curve. */
    public static class HourlyItem {
        public final long time;
        public final float temperature;
        public final int weatherId;

        public HourlyItem(long time, float temperature, int weatherId) {
            this.time = time;
            this.temperature = temperature;
            this.weatherId = weatherId;
        }
    }

    /** One living index: a title and its value. */
    public static class LivingIndex {
        public final String title;
        public final String value;

        public LivingIndex(String title, String value) {
            this.title = title;
            this.value = value;
        }

        @Override
        public String toString() {
            return title + ": " + value;
        }
    }

    /** Now first (the current period), then the hourly forecast. */
    public List<HourlyItem> toHourly(CurrentPeriodWeatherInfo current, List<HourlyWeatherInfo> hourly) {
        List<HourlyItem> items = new ArrayList<>();
        if (current != null) {
            long now = current.getEpochTime() > 0 ? current.getEpochTime() * 1000L : System.currentTimeMillis();
            items.add(new HourlyItem(now, current.getTemperature(), current.getWeatherId()));
        }
        if (hourly != null) {
            for (HourlyWeatherInfo hour : hourly) {
                if (hour != null) {
                    items.add(new HourlyItem(hour.getEpochTime() * 1000L, hour.getTemperature(), hour.getWeatherId()));
                }
            }
        }
        return items;
    }

    public List<OneDayWeatherInfo> toDaily(List<OneDayWeatherInfo> days) {
        List<OneDayWeatherInfo> items = new ArrayList<>();
        if (days != null) {
            for (OneDayWeatherInfo day : days) {
                if (day != null) {
                    items.add(day);
                }
            }
        }
        return items;
    }

    public List<HourlyItem> hourlyPlaceholder() {
        List<HourlyItem> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) {
            items.add(new HourlyItem(now + i * 3_600_000L, 0, 0));
        }
        return items;
    }

    public List<OneDayWeatherInfo> dailyPlaceholder() {
        List<OneDayWeatherInfo> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            items.add(new OneDayWeatherInfo());
        }
        return items;
    }

    public int backgroundRes() {
        return WeatherHelper.isNight(dailyInfo) ? R.drawable.wu_shape_weather_bg_common_night
                : R.drawable.wu_shape_weather_bg_common_day;
    }

    /** Transparent bars with light icons over the weather background (dark icons in light UI mode off). */
    public void applyWindow(Activity activity, Window window, boolean darkMode, StatusBarController controller) {
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        controller.insetsController.setAppearanceLightStatusBars(false);
        controller.insetsController.setAppearanceLightNavigationBars(false);
    }

    /** Feels-like, humidity, wind and chance of rain; empty while no weather is bound. */
    public List<LivingIndex> livingIndexes(Context context) {
        List<LivingIndex> items = new ArrayList<>();
        CurrentPeriodWeatherInfo current = currentPeriod;
        if (current == null) {
            return items;
        }
        String placeholder = context.getString(R.string.wu_placeholder);
        Float feel = current.getRealFeelTemperature();
        items.add(new LivingIndex(context.getString(R.string.wu_living_real_feel),
                context.getString(R.string.wu_fill_temperature, feel == null ? 0 : feel.intValue())));
        items.add(new LivingIndex(context.getString(R.string.wu_living_humidity),
                context.getString(R.string.wu_fill_percentage, current.getRelativeHumidity())));
        String wind = placeholder;
        if (current.getWind() != null && current.getWind().getSpeed() != null) {
            wind = context.getString(R.string.wu_fill_wind_speed, (int) current.getWind().getSpeed().getValue(),
                    current.getWind().getSpeed().getUnit() == null ? placeholder : current.getWind().getSpeed().getUnit());
        }
        items.add(new LivingIndex(context.getString(R.string.wu_living_wind), wind));
        OneDayWeatherInfo today = dailyInfo == null ? null : WeatherHelper.findToday(dailyInfo.getDayWeathers());
        String rain = placeholder;
        if (today != null && today.getLiquid() != null && today.getLiquid().getRainProbability() != null) {
            rain = context.getString(R.string.wu_fill_percentage, today.getLiquid().getRainProbability());
        }
        items.add(new LivingIndex(context.getString(R.string.wu_living_rain), rain));
        return items;
    }
}
