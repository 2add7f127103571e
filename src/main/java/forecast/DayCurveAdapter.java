package forecast;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

import java.util.ArrayList;

import curvedata.CurveItem;
import sd.DataPoint;
import sd.ItemHolder;
import sd.TimeValue;

/**
 * The day curve of the daily forecast: each day's high, with its date and chance of rain.
 */
public class DayCurveAdapter extends CurveAdapter<CurveItem, ItemHolder> {
    public static class Item {
        public final float maxTemp;
        public final int weatherId;
        public final int rainProb;
        public final long time;

        public Item(float maxTemp, int weatherId, int rainProb, long time) {
            this.maxTemp = maxTemp;
            this.weatherId = weatherId;
            this.rainProb = rainProb;
            this.time = time;
        }
    }

    public void setData(ArrayList<CurveItem> data, boolean placeholder) {
        setItems(data, placeholder);
    }

    private Item item(int position) {
        Object value = items.get(position).value;
        return value instanceof Item ? (Item) value : null;
    }

    @Override
    public ItemHolder createItemHolder(WeatherCurveView parent) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(parent.getResources().getDimensionPixelSize(dcmobile.welvelix.launcher.R.dimen.dp_56));
        view.setTextColor(parent.getTextColor());
        return new ItemHolder(view);
    }

    @Override
    public DataPoint getDataPoint(int position) {
        Item item = item(position);
        return item == null ? null : new DataPoint(item.maxTemp, new TimeValue(item.time));
    }

    @Override
    public void bind(ItemHolder holder, int position) {
        Item item = item(position);
        if (item != null) {
            ((TextView) holder.view).setText(DateFormat.format("MM/dd", item.time) + "\n" + item.rainProb + "%");
        }
    }
}
