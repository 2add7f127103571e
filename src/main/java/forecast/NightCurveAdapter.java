package forecast;

import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

import com.welvelix.common.weathercore.data.model.WindInfo;
import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

import java.util.ArrayList;

import curvedata.CurveItem;
import sd.DataPoint;
import sd.ItemHolder;
import sd.TimeValue;

/**
 * The night curve of the daily forecast: each night's low, with its date and wind.
 */
public class NightCurveAdapter extends CurveAdapter<CurveItem, ItemHolder> {
    public static class Item {
        public final int weatherId;
        public final float minTemp;
        public final long time;
        public final WindInfo wind;

        public Item(int weatherId, float minTemp, long time, WindInfo wind) {
            this.weatherId = weatherId;
            this.minTemp = minTemp;
            this.time = time;
            this.wind = wind;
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
        return item == null ? null : new DataPoint(item.minTemp, new TimeValue(item.time));
    }

    @Override
    public void bind(ItemHolder holder, int position) {
        Item item = item(position);
        if (item == null) {
            return;
        }
        String wind = "";
        if (item.wind != null && item.wind.getDirection() != null && item.wind.getDirection().getEnglish() != null) {
            wind = item.wind.getDirection().getEnglish();
        }
        ((TextView) holder.view).setText(DateFormat.format("MM/dd", item.time) + "\n" + wind);
    }
}
