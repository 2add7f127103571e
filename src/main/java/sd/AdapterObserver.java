package sd;

import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

/**
 * Rebuilds a WeatherCurveView's items whenever its adapter's data changes.
 */
public class AdapterObserver {
    private final WeatherCurveView view;
    private final CurveAdapter<?, ?> adapter;

    public AdapterObserver(WeatherCurveView view, CurveAdapter<?, ?> adapter) {
        this.view = view;
        this.adapter = adapter;
    }

    public void onChanged() {
        WeatherCurveView.populateViews(view, adapter);
        view.invalidate();
    }
}
