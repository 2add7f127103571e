package forecast;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.welvelix.common.weathercore.data.model.WindInfo;

import sd.DataPoint;
import sd.ItemHolder;
import sd.TimeValue;

/**
 * The night curve of the daily forecast: each night's low, with its date and wind.
 */
public class NightCurveAdapter extends DateCurveAdapter<NightCurveAdapter.Item> {

    public NightCurveAdapter() {
        super(Item.class);
    }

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
