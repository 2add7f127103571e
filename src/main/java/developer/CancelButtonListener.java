package developer;

import android.content.DialogInterface;

/**
 * A dialog's cancel button: closes it.
 */
public class CancelButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
