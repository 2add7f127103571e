package update;

import android.app.Activity;
import android.view.View;

/**
 * Clicks on a screen's own views: 0 (the empty area around a dialog) closes the screen.
 */
public final class ActivityClickListener implements View.OnClickListener {
    private final Activity activity;
    private final int action;

    public ActivityClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            activity.finish();
        }
    }
}
