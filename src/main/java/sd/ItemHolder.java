package sd;

import android.view.View;

/**
 * Holds the view of one item of a WeatherCurveView.
 */
public class ItemHolder {
    public final View view;

    public ItemHolder(View view) {
        this.view = view;
    }
}
