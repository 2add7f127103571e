package com.welvelix.common.weatherui.feature.main;

import android.content.Context;
import android.widget.TextView;

import com.welvelix.common.weathercore.data.model.OneDayWeatherInfo;

import dcmobile.welvelix.launcher.R;

/**
 * The main page's daily list: a day a row, with its date, weather and high / low.
 */
public class DailyForecastAdapter extends TextRowAdapter<OneDayWeatherInfo> {

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OneDayWeatherInfo day = items.get(position);
        Context context = holder.itemView.getContext();
        String placeholder = context.getString(R.string.wu_placeholder);
        if (day.getLocalDate() == null) {
            ((TextView) holder.itemView).setText(placeholder + "  " + context.getString(R.string.wu_fill_summary_temperature, placeholder, placeholder));
            return;
        }
        String weather = day.getDayWeather() != null && day.getDayWeather().getWeatherText() != null
                ? day.getDayWeather().getWeatherText() : placeholder;
        ((TextView) holder.itemView).setText(day.getLocalDate() + "  " + weather + "  "
                + context.getString(R.string.wu_fill_summary_temperature,
                String.valueOf((int) day.getMaxTemperature()), String.valueOf((int) day.getMinTemperature())));
    }
}
