package com.welvelix.common.weatherui.feature.main;

import android.widget.TextView;

import java.util.List;

import callbacks.ItemClickHandler;

/**
 * The main page's living indexes: a title and value a cell; a tap goes to the click handler with
 * the index as the view's tag.
 */
public class LivingIndexAdapter extends TextRowAdapter<WeatherMainViewModel.LivingIndex> {
    private final ItemClickHandler clickHandler;

    public LivingIndexAdapter(List<WeatherMainViewModel.LivingIndex> list, ItemClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WeatherMainViewModel.LivingIndex item = items.get(position);
        ((TextView) holder.itemView).setText(item.title + "\n" + item.value);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickHandler);
    }
}
