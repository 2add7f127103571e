package statusbar;

import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The system bars of a weather page's window: insetsController sets their icon appearance.
 */
public class StatusBarController {
    public final Window window;
    public final WindowInsetsControllerCompat insetsController;

    public StatusBarController(Window window) {
        this.window = window;
        this.insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
    }
}
