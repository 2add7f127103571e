package com.welvelix.common.weatherui.feature.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.weathercore.data.model.OneDayWeatherInfo;

import java.util.ArrayList;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/**
 * The main page's daily list: a day a row, with its date, weather and high / low.
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.Holder> {
    private final List<OneDayWeatherInfo> days = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public void setData(List<OneDayWeatherInfo> list) {
        days.clear();
        if (list != null) {
            days.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(parent.getContext().getColor(R.color.wu_text));
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        OneDayWeatherInfo day = days.get(position);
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

    @Override
    public int getItemCount() {
        return days.size();
    }
}
