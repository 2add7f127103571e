package permission;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import location.LastLocationLoader;

/**
 * After the location permission answer, granted or not, the page's weather is loaded.
 */
public class PermissionResultHandler implements ActivityResultCallback<Map<String, Boolean>> {
    private final LastLocationLoader loader;

    public PermissionResultHandler(LastLocationLoader loader, int which) {
        this.loader = loader;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        PermissionRequester.logger.debug("location permissions: " + result);
        loader.load();
    }
}
