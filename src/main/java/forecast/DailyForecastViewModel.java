package forecast;

import androidx.lifecycle.ViewModel;

/**
 * The daily forecast page's view model (it keeps nothing beyond the page's lifetime).
 */
public class DailyForecastViewModel extends ViewModel {
}
