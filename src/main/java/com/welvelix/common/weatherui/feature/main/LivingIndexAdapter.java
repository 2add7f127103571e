package com.welvelix.common.weatherui.feature.main;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import callbacks.ItemClickHandler;
import dcmobile.welvelix.launcher.R;

/**
 * The main page's living indexes: a title and value a cell; a tap goes to the click handler with
 * the index as the view's tag.
 */
public class LivingIndexAdapter extends RecyclerView.Adapter<LivingIndexAdapter.Holder> {
    private final List<WeatherMainViewModel.LivingIndex> items = new ArrayList<>();
    private final ItemClickHandler clickHandler;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public LivingIndexAdapter(List<WeatherMainViewModel.LivingIndex> list, ItemClickHandler clickHandler) {
        this.clickHandler = clickHandler;
        if (list != null) {
            items.addAll(list);
        }
    }

    public void setData(List<WeatherMainViewModel.LivingIndex> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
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
        WeatherMainViewModel.LivingIndex item = items.get(position);
        ((TextView) holder.itemView).setText(item.title + "\n" + item.value);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickHandler);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
