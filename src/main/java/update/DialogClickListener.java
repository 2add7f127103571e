package update;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.welvelix.common.appupdate.UpdateByGPController;

/**
 * The buttons of the flexible-update dialog: 0 installs the update that Google Play downloaded,
 * 1 closes the dialog. Either way the dialog is dismissed.
 */
public final class DialogClickListener implements View.OnClickListener {
    private final DialogFragment fragment;
    private final int action;

    public DialogClickListener(DialogFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            UpdateByGPController.Companion.getInstance().getAppUpdateManager().completeUpdate();
        }
        fragment.dismissAllowingStateLoss();
    }
}
