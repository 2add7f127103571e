package navigation;

import android.app.Activity;
import android.view.View;

/**
 * A toolbar's navigation (back) button: closes the screen.
 */
public class NavigationClickListener implements View.OnClickListener {
    private final Activity activity;

    public NavigationClickListener(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
