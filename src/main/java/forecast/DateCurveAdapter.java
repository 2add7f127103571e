package forecast;

import android.view.Gravity;
import android.widget.TextView;

import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

import java.util.ArrayList;

import curvedata.CurveItem;
import sd.ItemHolder;

/**
 * A curve of the daily forecast: one column a day, with a text under its point; the items are of
 * one type.
 */
public abstract class DateCurveAdapter<I> extends CurveAdapter<CurveItem, ItemHolder> {

    private final Class<I> itemType;

    DateCurveAdapter(Class<I> itemType) {
        this.itemType = itemType;
    }

    public void setData(ArrayList<CurveItem> data, boolean placeholder) {
        setItems(data, placeholder);
    }

    I item(int position) {
        Object value = items.get(position).value;
        return itemType.isInstance(value) ? itemType.cast(value) : null;
    }

    @Override
    public ItemHolder createItemHolder(WeatherCurveView parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(parent.getResources().getDimensionPixelSize(dcmobile.welvelix.launcher.R.dimen.dp_56));
        view.setTextColor(parent.getTextColor());
        return new ItemHolder(view);
    }
}
