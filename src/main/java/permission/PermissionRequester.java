package permission;

import android.Manifest;
import android.app.Activity;

import androidx.activity.result.ActivityResultLauncher;

import com.welvelix.common.ThLogger;

/**
 * Asks for the location permissions a weather page needs, through the launcher its page
 * registers in onCreate.
 */
public class PermissionRequester {
    public static final ThLogger logger = ThLogger.getLogger("PermissionRequester");
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    private final Activity activity;
    public ActivityResultLauncher<String[]> launcher;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void request() {
        logger.debug("request location permissions");
        if (launcher != null) {
            launcher.launch(LOCATION_PERMISSIONS);
        }
    }
}
