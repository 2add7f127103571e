package com.welvelix.common.weatherui.feature.main;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

import java.util.List;

import dcmobile.welvelix.launcher.R;
import sd.DataPoint;
import sd.ItemHolder;
import sd.SunTimeAdapter;
import sd.TimeValue;

/**
 * The hourly curve of the main page: one item an hour (its time below the curve), with the day's
 * sunrise and sunset for the curve's labels.
 */
public class HourlyForecastAdapter extends CurveAdapter<WeatherMainViewModel.HourlyItem, ItemHolder> implements SunTimeAdapter {
    private long sunrise;
    private long sunset;

    public void submit(List<WeatherMainViewModel.HourlyItem> list, boolean placeholder) {
        setItems(list, placeholder);
    }

    public long getSunrise() {
        return sunrise;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }

    @Override
    public long getSunriseTime() {
        return sunrise;
    }

    @Override
    public long getSunsetTime() {
        return sunset;
    }

    @Override
    public ItemHolder createItemHolder(WeatherCurveView parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(parent.getResources().getDimensionPixelSize(R.dimen.dp_56));
        view.setTextColor(parent.getTextColor());
        return new ItemHolder(view);
    }

    @Override
    public DataPoint getDataPoint(int position) {
        WeatherMainViewModel.HourlyItem item = items.get(position);
        return new DataPoint(item.temperature, new TimeValue(item.time));
    }

    @Override
    public void bind(ItemHolder holder, int position) {
        TextView view = (TextView) holder.view;
        if (placeholder) {
            view.setText(R.string.wu_placeholder);
        } else {
            view.setText(DateFormat.format("HH:mm", items.get(position).time));
        }
    }
}
