package refresh;

import android.app.Activity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welvelix.common.weatherui.feature.daily.WeatherDailyForecastActivity;
import com.welvelix.common.weatherui.feature.main.WeatherMainActivity;

/**
 * A pull (or autoRefresh) on a weather page: the location permissions are asked, then the
 * weather is loaded.
 */
public class RefreshHandler implements OnRefreshListener {
    private final Activity activity;

    public RefreshHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        if (activity instanceof WeatherMainActivity) {
            ((WeatherMainActivity) activity).permissionRequester.request();
        } else if (activity instanceof WeatherDailyForecastActivity) {
            ((WeatherDailyForecastActivity) activity).getPermissionRequester().request();
        }
    }
}
