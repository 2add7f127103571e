package developer;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

/**
 * The developer screen's switch: writes weather_config "is_test_server_enabled".
 */
public class TestServerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final Activity activity;

    public TestServerSwitchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.getSharedPreferences("weather_config", Context.MODE_PRIVATE).edit()
                .putBoolean("is_test_server_enabled", isChecked).apply();
    }
}
