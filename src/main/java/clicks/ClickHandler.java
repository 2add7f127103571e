package clicks;

import android.app.Activity;
import android.view.View;

/**
 * The weather page's home icon: back to the launcher's home screen.
 */
public class ClickHandler implements View.OnClickListener {
    private final Activity activity;

    public ClickHandler(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
