package dialog;

import android.content.DialogInterface;

import androidx.appcompat.widget.AppCompatEditText;

import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

/**
 * The JSON input dialog's confirm button: hands the typed text to the callback.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    private final WeatherDeveloperActivity activity;
    private final AppCompatEditText editText;
    private final WeatherDeveloperActivity.JsonInputCallback callback;

    public DialogButtonListener(WeatherDeveloperActivity activity, AppCompatEditText editText,
                                WeatherDeveloperActivity.JsonInputCallback callback, int which) {
        this.activity = activity;
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String json = editText.getText() == null ? "" : editText.getText().toString();
        dialog.dismiss();
        if (callback != null) {
            callback.onJsonEntered(json);
        }
    }
}
