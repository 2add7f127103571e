package com.welvelix.common.weatherui.feature.main;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import dcmobile.welvelix.launcher.R;

/**
 * A list of the main page drawn as one text view a row; the subclass puts an item's text in it.
 */
abstract class TextRowAdapter<T> extends RecyclerView.Adapter<TextRowAdapter.Holder> {
    protected final List<T> items = new ArrayList<>();

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    public void setData(List<T> list) {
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
    public int getItemCount() {
        return items.size();
    }
}
