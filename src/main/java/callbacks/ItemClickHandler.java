package callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * A tapped living-index item: its title and value (the item view's tag) are shown.
 */
public class ItemClickHandler implements View.OnClickListener {
    private final Activity activity;

    public ItemClickHandler(Activity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null) {
            Toast.makeText(activity, tag.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
