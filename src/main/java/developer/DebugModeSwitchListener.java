package developer;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

/**
 * The developer screen's switch: writes weather_config "is_open_debug_debug_mode".
 */
public class DebugModeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final Activity activity;

    public DebugModeSwitchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.getSharedPreferences("weather_config", Context.MODE_PRIVATE).edit()
                .putBoolean("is_open_debug_debug_mode", isChecked).apply();
    }
}
