package forecast;

import android.text.format.DateFormat;
import android.widget.TextView;

import sd.DataPoint;
import sd.ItemHolder;
import sd.TimeValue;

/**
 * The day curve of the daily forecast: each day's high, with its date and chance of rain.
 */
public class DayCurveAdapter extends DateCurveAdapter<DayCurveAdapter.Item> {

    public DayCurveAdapter() {
        super(Item.class);
    }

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
