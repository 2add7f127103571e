package com.welvelix.common.weatherui.ui.widget.curve;

import java.util.ArrayList;
import java.util.List;

import sd.AdapterObserver;
import sd.DataPoint;
import sd.ItemHolder;

/**
 * Gives a WeatherCurveView its items: one item view each, and the value each puts on the curve.
 * While placeholder is set the curve labels show the placeholder text.
 */
public abstract class CurveAdapter<T, H extends ItemHolder> {
    public final List<T> items = new ArrayList<>();
    public final List<AdapterObserver> observers = new ArrayList<>();
    public boolean placeholder;

    public abstract H createItemHolder(WeatherCurveView parent);

    /** The value of item position on the curve, or null when it has none. */
    public abstract DataPoint getDataPoint(int position);

    public abstract void bind(H holder, int position);

    /** Replaces the items and redraws the views that show them. */
    public void setItems(List<? extends T> newItems, boolean placeholder) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        this.placeholder = placeholder;
        refresh();
    }

    public void refresh() {
        for (AdapterObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}
