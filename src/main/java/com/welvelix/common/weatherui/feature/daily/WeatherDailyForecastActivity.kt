/*
 * Shows a daily forecast as two curve charts: daytime maximum temperatures and weather on one,
 * nighttime minimum temperatures, weather and wind on the other. `onCreate` sets up the system
 * bars, views, pull-to-refresh header, curve adapters and a permission launcher. It then shows
 * cached daily data, or starts an automatic refresh when no cache exists. `loadDailyWeather`
 * chooses between the cache, a network call and an error path. It tracks any in-flight network
 * task in `requestCall`, which is cancelled before a new request and in `onDestroy`.
 * `showWeatherInfo` turns the response into curve items for each adapter.
 */
package com.welvelix.common.weatherui.feature.daily

import adconfig.AdConfig
import ads.AdHelper
import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cache.WeatherCache
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo
import com.welvelix.common.weathercore.data.model.DayWeatherInfo
import com.welvelix.common.weathercore.data.model.LiquidInfo
import com.welvelix.common.weathercore.data.model.OneDayWeatherInfo
import com.welvelix.common.weathercore.data.model.WindInfo
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView
import curvedata.CurveItem
import dcmobile.welvelix.launcher.R
import exception.WeatherException
import forecast.DailyForecastViewModel
import forecast.DayCurveAdapter
import forecast.NightCurveAdapter
import insets.InsetsHandler
import location.GeoLocation
import location.LastLocationLoader
import com.welvelix.common.ThLogger as Logger
import network.NetworkUtils
import network.WeatherApi
import network.WeatherCallback
import permission.PermissionRequester
import permission.PermissionResultHandler
import refresh.RefreshHandler
import request.ErrorCallback
import request.WeatherRequest
import statusbar.StatusBarController as SystemBarHelper
import task.WeatherTask
import weatherutil.WeatherUtils

class WeatherDailyForecastActivity : FragmentActivity() {

    /**
     * Overlay that the cache-hit and error paths in `loadDailyWeather` hide by setting it to GONE.
     */
    var maskView: View? = null
    var refreshLayout: SmartRefreshLayout? = null
    var dayCurveView: WeatherCurveView? = null
    var nightCurveView: WeatherCurveView? = null
    var adCardContainer: ViewGroup? = null
    var nativeAdContainer: ViewGroup? = null

    /**
     * Exposed as a plain Java field; it stays null until `getEdgeToEdgeHelper` creates it from the
     * window on first use.
     */
    @JvmField
    var edgeToEdgeHelper: SystemBarHelper? = null
    var viewModel: DailyForecastViewModel? = null
    val permissionRequester = PermissionRequester(this)

    var requesting = false
    /**
     * Wraps the current network call; null after a cache or offline path, so `onDestroy` and a new
     * request only cancel a real in-flight call.
     */
    var requestCall: WeatherTask? = null
    val adHelper: AdHelper = AdHelper(this)

    /**
     * Lazily creates the helper so repeated calls in `onCreate` share one instance bound to this
     * window.
     */
    fun getEdgeToEdgeHelper(): SystemBarHelper {
        if (edgeToEdgeHelper == null) {
            val window: Window = getWindow()
            edgeToEdgeHelper = SystemBarHelper(window)
        }
        return edgeToEdgeHelper!!
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.auto(0, 0))
        setContentView(R.layout.activity_wu_weather_daily_forecast)
        // From API 29 the bar icons follow the system night mode: light appearance is turned off
        // only when night mode is YES. On older versions it is always on.
        if (Build.VERSION.SDK_INT >= 29) {
            val uiModeManager = getSystemService("uimode") as UiModeManager
            if (uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) {
                getEdgeToEdgeHelper().insetsController.isAppearanceLightStatusBars = false
                getEdgeToEdgeHelper().insetsController.isAppearanceLightNavigationBars = false
            } else {
                getEdgeToEdgeHelper().insetsController.isAppearanceLightStatusBars = true
                getEdgeToEdgeHelper().insetsController.isAppearanceLightNavigationBars = true
            }
        } else {
            getEdgeToEdgeHelper().insetsController.isAppearanceLightStatusBars = true
            getEdgeToEdgeHelper().insetsController.isAppearanceLightNavigationBars = true
        }
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.wu_dialog_bg))
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        val backView = findViewById<View>(R.id.iv_wu_weather_daily_forecast_back) as AppCompatImageView
        maskView = findViewById(R.id.fl_wu_weather_daily_forecast_mask)
        refreshLayout = findViewById(R.id.srl_wu_weather_daily_forecast_refresh)
        dayCurveView = findViewById(R.id.wcv_wu_weather_daily_forecast_day)
        nightCurveView = findViewById(R.id.wcv_wu_weather_daily_forecast_night)
        adCardContainer = findViewById(R.id.fl_wu_weather_daily_forecast_ad_card_container)
        nativeAdContainer = findViewById(R.id.ll_wu_weather_daily_forecast_native_ad_container)
        // Window insets for the root container are handled by `InsetsHandler`, since edge-to-edge
        // drawing lets content run under the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.cl_wu_weather_daily_forecast_container)!!, InsetsHandler(this))
        backView.setOnClickListener { view -> onBackPressed() }
        refreshLayout?.let { layout ->
            val header = MaterialHeader(this)
            val color = ContextCompat.getColor(this, R.color.wu_text_daily_forecast_item)
            val colors = intArrayOf(color)
            header.setColorSchemeColors(*colors)
            layout.setRefreshHeader(header)
            layout.setOnRefreshListener(RefreshHandler(this))
        }
        dayCurveView?.setAdapter(DayCurveAdapter())
        nightCurveView?.setAdapter(NightCurveAdapter())
        val key = LastLocationLoader(this)
        PermissionRequester.logger.debug("registerPermissionRequester")
        // The launcher must be registered during `onCreate`, before the activity is started;
        // registering later throws on the Activity Result API.
        permissionRequester.launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), PermissionResultHandler(key, 6))
        // Cached data is shown immediately if present; otherwise the refresh layout's auto refresh
        // is triggered to fetch it.
        val cachedWeather: DailyWeatherInfo? = WeatherCache.Holder.INSTANCE.getDaily(this)
        if (cachedWeather != null) {
            showWeatherInfo(cachedWeather)
        } else {
            val refreshLayout2 = refreshLayout
            refreshLayout2?.autoRefresh()
        }
        val intent = getIntent()
        // `start` always puts false here, so only callers that build their own intent with this
        // extra set to true force the refresh.
        if (intent != null && intent.getBooleanExtra("is_request_refresh", false)) {
            LOG.debug("request initial daily weather info form outer")
            val refreshLayout3 = refreshLayout
            refreshLayout3?.autoRefresh()
        }
    }

    /**
     * Shows only the refresh animation first. It then cancels any previous call so a stale
     * response cannot overwrite a newer one.
     */
    fun loadDailyWeather(location: GeoLocation?, forceRefresh: Boolean) {
        refreshLayout?.let { refreshLayout ->
            refreshLayout.autoRefreshAnimationOnly()
        }
        val listener = WeatherRequest(location ?: null)
        requestCall?.cancel()
        val errorListener = object : ErrorCallback {
            override fun onError() {
                // Skipped once the activity is finishing or destroyed, so no toast or view updates
                // happen after teardown.
                if (isFinishing || isDestroyed) return
                Toast.makeText(this@WeatherDailyForecastActivity, R.string.wu_error_response_error, Toast.LENGTH_SHORT).show()
                refreshLayout?.finishRefresh()
                maskView?.visibility = View.GONE
            }
        }
        val sharedPreferences: SharedPreferences? = getSharedPreferences("weather_config", 0)
        val debugMode = sharedPreferences?.getBoolean("is_open_debug_debug_mode", false) ?: false
        // In debug mode, or when already updated today without a forced refresh, the cache is used
        val useCache = debugMode || (!forceRefresh && DateUtils.isToday(
            getSharedPreferences("weather_config", 0)?.getLong("update_daily_weather_time", 0L) ?: 0L
        ))
        // Example: with `forceRefresh` false and a stored update time from today, the cache is
        // shown. A missing time reads as 0L, the epoch, which is not today, so the network path
        // runs. Turning on the debug flag always uses the cache.
        if (useCache) {
            val cachedWeather: DailyWeatherInfo? = WeatherCache.Holder.INSTANCE.getDaily(this)
            if (cachedWeather != null) {
                showWeatherInfo(cachedWeather)
                refreshLayout?.finishRefresh()
                maskView?.visibility = View.GONE
            } else {
                WeatherException("Cache is empty")
                errorListener.onError()
            }
            requestCall = null
        } else if (NetworkUtils.isConnected(this)) {
            WeatherUtils.LOG.debug("requestDailyWeather by network")
            val api = WeatherApi.Holder.INSTANCE
            WeatherApi.LOG.debug("request daily weather")
            // The call is queued asynchronously; `WeatherCallback` receives the API, the error
            // listener and this activity to deliver the result.
            val call = api.newCall(this, listener, "daily_conditions")
            call.enqueue(WeatherCallback(api, errorListener, this))
            requestCall = WeatherTask(call)
        } else {
            WeatherUtils.LOG.debug("requestDailyWeather network is not connected")
            WeatherException("Network is disconnected")
            errorListener.onError()
            requestCall = null
        }
    }

    /**
     * Returns without changes when the activity is going away or the response is null. Each curve
     * is rebuilt from scratch on every call.
     */
    fun showWeatherInfo(response: DailyWeatherInfo?) {
        if (isFinishing || isDestroyed || response == null) {
            return
        }
        dayCurveView?.let { curveView ->
            val adapter = curveView.getAdapter()
            // The adapter type check guards against a different adapter having been set on the
            // view; only a `DayCurveAdapter` receives day items.
            if (adapter is DayCurveAdapter) {
                if (viewModel == null) {
                    viewModel = ViewModelProvider(this).get(DailyForecastViewModel::class.java)
                }
                val items = ArrayList<CurveItem>()
                for (dayInfo: OneDayWeatherInfo in response.getDayWeathers()) {
                    // Days without daytime weather are skipped. A missing liquid block gives a
                    // rain probability of 0 instead of skipping the day.
                    val dayWeather: DayWeatherInfo = dayInfo.getDayWeather() ?: continue
                    val liquid: LiquidInfo? = dayInfo.getLiquid()
                    val weatherId = dayWeather.getWeatherId()
                    val maxTemperature = dayInfo.getMaxTemperature()
                    val time = WeatherUtils.localDateToMillis(dayInfo.getLocalDate())
                    val rainProbability = liquid?.getRainProbability() ?: 0
                    items.add(CurveItem(DayCurveAdapter.Item(maxTemperature, weatherId, rainProbability, time)))
                    WeatherUtils.localDateToMillis(dayInfo.getLocalDate())
                }
                adapter.setData(items, false)
            }
        }
        nightCurveView?.let { curveView ->
            val adapter = curveView.getAdapter()
            if (adapter is NightCurveAdapter) {
                if (viewModel == null) {
                    viewModel = ViewModelProvider(this).get(DailyForecastViewModel::class.java)
                }
                val items = ArrayList<CurveItem>()
                for (dayInfo: OneDayWeatherInfo in response.getDayWeathers()) {
                    val nightWeather: DayWeatherInfo = dayInfo.getNightWeather() ?: continue
                    // Night items need both night weather and wind. For example, 7 days with one
                    // missing wind yield 7 day points but only 6 night points, so the two curves
                    // can differ in length.
                    val wind: WindInfo = dayInfo.getWind() ?: continue
                    val weatherId = nightWeather.getWeatherId()
                    val minTemperature = dayInfo.getMinTemperature()
                    val time = WeatherUtils.localDateToMillis(dayInfo.getLocalDate())
                    items.add(CurveItem(NightCurveAdapter.Item(weatherId, minTemperature, time, wind)))
                }
                adapter.setData(items, false)
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Cancels the in-flight network call so its callback does not arrive after the activity is
        // gone.
        requestCall?.cancel()
    }

    public override fun onResume() {
        super.onResume()
        AdConfig.getInstance().prepare()
        val adCardContainer = adCardContainer
        // Runs only while the activity is alive and both ad containers were found. On that path
        // the ad card container is hidden.
        if (!isFinishing && !isDestroyed && adCardContainer != null && nativeAdContainer != null) {
            AdHelper.logger.debug("loadAndShowAd enter")
            AdConfig.getInstance().prepare()
            com.velvotra.core.AdsManager.getInstance()
            AdHelper.logger.debug("loadAndShowAd: not need load")
            adCardContainer.visibility = View.GONE
        }
    }

    companion object {

        val LOG = Logger.forClass(WeatherDailyForecastActivity::class.java)

        /**
         * Builds the intent with the refresh extra set to false, so opening the screen this way
         * never forces the extra refresh in `onCreate`.
         */
        fun start(context: Context) {
            val intent = Intent(context, WeatherDailyForecastActivity::class.java)
            intent.putExtra("is_request_refresh", false)
            context.startActivity(intent)
        }
    }
}
