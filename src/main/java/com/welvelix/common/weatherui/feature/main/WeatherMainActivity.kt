/*
 * Runs the main weather screen. onCreate finds the views, gives the hourly curve, daily list and
 * living-index grid placeholder adapters, registers the permission launcher, binds cached weather
 * and then starts the pull-to-refresh. loadWeather cancels the stored WeatherTask and starts a new
 * one through WeatherHelper. Its callback calls bindRealTime, bindDaily and bindBackground in that
 * order, then the companion refresh, which stops the refresh animation and hides the mask.
 * bindRealTime and bindDaily store what they bind on the shared view model. darkMode follows the
 * scroll position and is passed on when the window styling is applied.
 */
package com.welvelix.common.weatherui.feature.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.activity.SystemBarStyle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvotra.core.AdsManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welvelix.common.weathercore.data.model.CombinedWeatherInfo
import com.welvelix.common.weathercore.data.model.DailyWeatherInfo
import com.welvelix.common.weathercore.data.model.RealTimeWeatherInfo
import com.welvelix.common.weathercore.data.model.WeatherBackgroundImageInfo
import com.welvelix.common.weatherui.feature.daily.WeatherDailyForecastActivity
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView

import dcmobile.welvelix.launcher.R

import adconfig.AdConfig
import ads.AdHelper
import cache.WeatherCache
import callbacks.ItemClickHandler
import navigation.NavigationClickListener
import insets.InsetsHandler
import location.GeoLocation
import location.LastLocationLoader
import com.welvelix.common.ThLogger as Logger
import permission.PermissionRequester
import permission.PermissionResultHandler
import refresh.RefreshHandler
import request.WeatherCallback
import request.WeatherRequest
import statusbar.StatusBarController
import task.WeatherTask
import weather.WeatherHelper

class WeatherMainActivity : FragmentActivity() {

    // 页面根容器。
    @JvmField
    var container: View? = null

    // 遮罩层，初始化时展示。
    @JvmField
    var mask: View? = null

    @JvmField
    var adLoading = false

    // 页面背景图。
    @JvmField
    var backgroundImage: AppCompatImageView? = null

    // 当前定位城市文本。
    @JvmField
    var locationText: AppCompatTextView? = null

    // 当前温度文本。
    @JvmField
    var temperatureText: AppCompatTextView? = null

    // 当前天气描述文本。
    @JvmField
    var weatherText: AppCompatTextView? = null

    // 每日天气摘要最高/最低温文本。
    @JvmField
    var summaryTemperatureText: AppCompatTextView? = null

    // 当前体感温度文本。
    @JvmField
    var apparentTemperatureText: AppCompatTextView? = null

    // 当前风向文本。
    @JvmField
    var windDirectionText: AppCompatTextView? = null

    // 当前风速文本。
    @JvmField
    var windSpeedText: AppCompatTextView? = null

    // 当前相对湿度文本。
    @JvmField
    var humidityText: AppCompatTextView? = null

    // 顶部刷新控件。
    @JvmField
    var refreshLayout: SmartRefreshLayout? = null

    // 每小时天气曲线组件。
    @JvmField
    var hourlyCurve: WeatherCurveView? = null

    // 每日预报列表。
    @JvmField
    var dailyRecycler: RecyclerView? = null

    // 生活指数列表。
    @JvmField
    var livingRecycler: RecyclerView? = null

    // 广告卡片容器。
    @JvmField
    var adCardContainer: ViewGroup? = null

    // 广告卡片的原生广告容器。
    @JvmField
    var nativeAdContainer: ViewGroup? = null

    // 状态栏样式控制器。
    @JvmField
    var statusBarController: StatusBarController? = null

    // 当前页面的 ViewModel。
    @JvmField
    var viewModel: WeatherMainViewModel? = null

    // 当前进行中的天气加载任务。
    @JvmField
    var weatherJob: WeatherTask? = null

    // 权限申请组件。
    @JvmField
    val permissionRequester = PermissionRequester(this)

    // 广告辅助对象。
    @JvmField
    val adHelper : AdHelper = AdHelper(this)

    /**
     * Becomes true as soon as the nested scroll view leaves its top (scrollY > 0) and false again
     * at scrollY 0. bindBackground passes it to the view model's applyWindow.
     */
    @JvmField
    var darkMode = false

    /**
     * Looks the view model up once and then reuses the cached field. ViewModelProvider gives back
     * the same instance for this activity and class, so the cache only saves repeated lookups.
     */
    fun getViewModel(): WeatherMainViewModel {
        var vm = viewModel
        if (vm == null) {
            vm = ViewModelProvider(this).get(WeatherMainViewModel::class.java)
            viewModel = vm
        }
        return vm
    }

    /**
     * Builds the controller around this window on first use and keeps it. onCreate and
     * bindBackground then style the same controller.
     */
    fun getStatusBarController(): StatusBarController {
        var controller = statusBarController
        if (controller == null) {
            controller = StatusBarController(this.window)
            statusBarController = controller
        }
        return controller
    }

    // 拉取天气数据。
    fun loadWeather(location: GeoLocation?, refreshManual: Boolean) {
        // A null location is still sent as a request and does not end the load early.
        val params = if (location == null) WeatherRequest(null) else WeatherRequest(location)
        // The previous task is cancelled before the new one takes its place in weatherJob.
        // onDestroy can only cancel the task stored last.
        weatherJob?.cancel()
        weatherJob = WeatherHelper.load(
            this,
            params,
            object : WeatherCallback {
                // The result can arrive after the activity has started closing, so nothing is
                // bound unless it is still alive. bindBackground returns early unless the
                // real-time info, its current period, the daily info and the background info are
                // all present.
                override fun onSuccess(info: CombinedWeatherInfo) {
                    val activity = this@WeatherMainActivity
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.bindRealTime(info.realTimeWeatherInfo)
                        activity.bindDaily(info.dailyWeatherInfo)
                        activity.bindBackground(info.realTimeWeatherInfo, info.dailyWeatherInfo, info.weatherBackgroundImageInfo)
                        refresh(activity)
                    }
                }

                // Shows a toast and still calls refresh, so the refresh indicator stops and the
                // mask goes away on failure too. Data bound earlier, such as cached weather, stays
                // on screen.
                override fun onError() {
                    val activity = this@WeatherMainActivity
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        Toast.makeText(activity, R.string.wu_error_response_error, Toast.LENGTH_SHORT).show()
                        refresh(activity)
                    }
                }
            },
            refreshManual
        )
    }

    /**
     * Runs both from the cache in onCreate and from a successful load. It returns early once the
     * activity is finishing or destroyed.
     */
    fun bindRealTime(info: RealTimeWeatherInfo?) {
        if (isFinishing || isDestroyed) {
            return
        }
        val placeholder = getString(R.string.wu_placeholder)
        val apparentTemperatureText = apparentTemperatureText
        if (apparentTemperatureText != null) {
            // realFeelTemperature is truncated before formatting, so 23.7 shows as "23". A missing
            // current period or value shows the placeholder instead.
            if (info != null) {
                apparentTemperatureText.text =
                    getString(R.string.wu_fill_apparent_temperature, info.currentPeriod?.realFeelTemperature?.toInt()?.toString() ?: placeholder)
            } else {
                apparentTemperatureText.text =
                    getString(R.string.wu_fill_apparent_temperature, placeholder)
            }
        }
        // A null info only resets the apparent temperature to the placeholder. Every other view
        // keeps whatever text it had.
        if (info == null) {
            return
        }
        // Stored on the view model even when null, replacing any earlier period.
        getViewModel().currentPeriod = info.currentPeriod
        if (locationText != null) {
            val geo = info.geoInfo
            // A missing city leaves the previous location text in place rather than clearing it.
            if (geo?.city != null) {
                locationText!!.text = geo.city
            }
        }
        val current = info.currentPeriod
        if (current != null) {
            // toInt truncates toward zero, so 21.9 shows 21 and -3.6 shows -3. The same holds for
            // humidity, wind degrees and wind speed below.
            temperatureText?.text =
                getString(R.string.wu_fill_temperature, current.temperature.toInt())
            weatherText?.text =
                current.weatherText
            if (windDirectionText != null) {
                val wind = current.wind
                val direction = wind?.direction
                // Without a direction the text is left unchanged. A direction without an English
                // label still shows its degrees, with the placeholder as the label.
                if (direction != null) {
                    val dirLabel = direction.english ?: getString(R.string.wu_placeholder)
                    windDirectionText!!.text =
                        getString(R.string.wu_fill_wind_direction, direction.degrees.toInt(), dirLabel)
                }
            }
            if (windSpeedText != null) {
                val speed = current.wind?.speed
                if (speed != null) {
                    val unit = speed.unit ?: getString(R.string.wu_placeholder)
                    windSpeedText!!.text =
                        getString(R.string.wu_fill_wind_speed, speed.value.toInt(), unit)
                }
            }
            humidityText?.text =
                getString(R.string.wu_fill_percentage, current.relativeHumidity.toInt())
        }
        // The safe cast skips the update if the curve has no HourlyForecastAdapter. It depends on
        // onCreate installing that adapter before any binding. This submit passes false, while
        // onCreate's placeholder submit passes true.
        val curveAdapter = hourlyCurve?.adapter as? HourlyForecastAdapter
        if (curveAdapter != null) {
            val vm = getViewModel()
            curveAdapter.submit(vm.toHourly(info.currentPeriod, info.hourlyWeathers), false)
        }
    }

    /**
     * A null info changes nothing at all, not even the summary text. Otherwise the info is kept on
     * the view model before today's entry is looked for.
     */
    fun bindDaily(info: DailyWeatherInfo?) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (info == null) {
            return
        }
        getViewModel().dailyInfo = info
        val today = WeatherHelper.findToday(info.dayWeathers)
        val placeholder = getString(R.string.wu_placeholder)
        val summaryTemperatureText = summaryTemperatureText
        if (summaryTemperatureText != null) {
            // With today's entry at max 30.5 and min 18.2, the text gets "30" and "18". When today
            // is not found, or a value is missing, the placeholder takes that side.
            val high = today?.maxTemperature?.toInt()?.toString() ?: placeholder
            val low = today?.minTemperature?.toInt()?.toString() ?: placeholder
            summaryTemperatureText.text =
                getString(R.string.wu_fill_summary_temperature, high, low)
        }
        // Without an entry for today, the sun times and the daily list are not updated, even
        // though dailyInfo was already stored.
        if (today == null) {
            return
        }
        val sun = today.sun
        if (sun != null) {
            val about = hourlyCurve?.adapter as? HourlyForecastAdapter
            if (about != null) {
                val rise = WeatherHelper.parseTime(sun.rise)         // 日出时间戳
                val set = WeatherHelper.parseTime(sun.set)           // 日落时间戳
                // Both times are set on the hourly adapter before refresh redraws it, so the curve
                // never draws with only one of them new.
                about.sunrise = rise
                about.sunset = set
                about.refresh()
            }
        }
        // The daily list gets the view model's conversion of all day entries, replacing the
        // placeholder rows from onCreate.
        val recyclerAdapter = dailyRecycler?.adapter as? DailyForecastAdapter
        if (recyclerAdapter != null) {
            val vm = getViewModel()
            recyclerAdapter.setData(vm.toDaily(info.dayWeathers))
        }
    }

    /**
     * All three infos and the current period must be present. Otherwise the background, image and
     * window styling stay as they are.
     */
    fun bindBackground(
        e: RealTimeWeatherInfo?,
        info: DailyWeatherInfo?,
        bg: WeatherBackgroundImageInfo?
    ) {
        if (isFinishing || isDestroyed || e == null || info == null || bg == null ||
            e.currentPeriod == null
        ) {
            return
        }
        val container = container
        // The container's background resource comes from the view model and is set before the
        // image loads.
        container?.setBackgroundResource(getViewModel().backgroundRes())
        if (backgroundImage != null) {
            // The night or day choice from WeatherHelper.isNight picks both the image URL and the
            // matching local drawable. That drawable shows until Glide finishes loading.
            val controller =
                WeatherHelper.isNight(info)
            val imageUrl = if (controller) bg.night else bg.day
            val placeholderRes = if (controller)
                R.drawable.wu_shape_weather_bg_common_night
                else R.drawable.wu_shape_weather_bg_common_day
            val glide = Glide.with(this)
            val request = glide
                .load(imageUrl)
                .placeholder(placeholderRes)
            // The loaded image fades in over 500 ms instead of replacing the placeholder at once.
            val options = DrawableTransitionOptions().crossFade(500)
            request.transition(options).into(backgroundImage!!)
        }
        // Runs last, even without a background image view. darkMode reflects the scroll position
        // at the time of this call.
        getViewModel().applyWindow(this, window, darkMode, getStatusBarController())
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Content is drawn behind the system bars. InsetsHandler, set on the container below, is
        // what keeps the layout clear of them.
        enableEdgeToEdge(SystemBarStyle.auto(0, 0))
        setContentView(R.layout.activity_wu_weather_main)
        // false asks for light status-bar icons, which suit the dark weather background.
        getStatusBarController().insetsController.isAppearanceLightStatusBars = false
        container = findViewById(R.id.cl_wu_weather_main_container)
        mask = findViewById(R.id.fl_wu_weather_main_mask)
        backgroundImage = findViewById(R.id.iv_wu_weather_main_bg)
        val imageView = findViewById<View>(R.id.iv_wu_weather_main_homepage) as AppCompatImageView
        locationText = findViewById<View>(R.id.tv_wu_weather_main_location) as AppCompatTextView?
        refreshLayout = findViewById(R.id.srl_wu_weather_main_refresh)
        val view = container
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(
                view,
                InsetsHandler(this)
            )
        }
        // Tapping the homepage icon is handled by NavigationClickListener.
        imageView.setOnClickListener(NavigationClickListener(this, 3))
        // The pull-down header uses the same colour as the daily forecast item text.
        if (refreshLayout != null) {
            val header = MaterialHeader(this)
            val color = ContextCompat.getColor(this, R.color.wu_text_daily_forecast_item)
            header.setColorSchemeColors(color)
            refreshLayout?.setRefreshHeader(header)
            refreshLayout?.setOnRefreshListener(RefreshHandler(this))
        }
        val nestedScrollView = findViewById<View>(R.id.nsv_wu_weather_main_container) as NestedScrollView
        temperatureText = findViewById<View>(R.id.tv_wu_weather_main_temperature) as AppCompatTextView?
        weatherText = findViewById<View>(R.id.tv_wu_weather_main_weather) as AppCompatTextView?
        summaryTemperatureText = findViewById<View>(R.id.tv_wu_weather_main_summary_temperature) as AppCompatTextView?
        apparentTemperatureText = findViewById<View>(R.id.tv_wu_weather_main_apparent_temperature) as AppCompatTextView?
        windDirectionText = findViewById<View>(R.id.tv_wu_weather_main_wind_direction) as AppCompatTextView?
        windSpeedText = findViewById<View>(R.id.tv_wu_weather_main_wind_speed) as AppCompatTextView?
        humidityText = findViewById<View>(R.id.tv_wu_weather_main_humidity_value) as AppCompatTextView?
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            darkMode = scrollY > 0
        })
        hourlyCurve = findViewById(R.id.wcv_wu_weather_main_hourly_forecast)
        dailyRecycler = findViewById(R.id.rv_wu_weather_main_daily_forecast)
        livingRecycler = findViewById(R.id.rv_wu_weather_main_living_index)
        val appCompatTextView = findViewById<View>(R.id.tv_wu_weather_main_daily_forecast) as AppCompatTextView
        adCardContainer = findViewById(R.id.fl_wu_weather_main_ad_card_container)
        nativeAdContainer = findViewById(R.id.ll_wu_weather_main_native_ad_container)
        // The adapters must be installed before the cached data is bound below. The bind methods
        // find them through safe casts and silently skip updates otherwise.
        val weatherCurveView = hourlyCurve
        if (weatherCurveView != null) {
            val adapter = HourlyForecastAdapter()
            weatherCurveView.setAdapter(adapter)
            adapter.submit(getViewModel().hourlyPlaceholder(), true)
        }
        val recyclerView = dailyRecycler
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            val adapter = DailyForecastAdapter()
            recyclerView.adapter = adapter
            adapter.setData(getViewModel().dailyPlaceholder())
        }
        val recyclerView2 = livingRecycler
        if (recyclerView2 != null) {
            // The living indexes fill a two-column grid, with taps handled by ItemClickHandler.
            recyclerView2.layoutManager = GridLayoutManager(this, 2)
            val list = getViewModel().livingIndexes(this)
            val onClick = ItemClickHandler(this, 4)
            val adapter3 = LivingIndexAdapter(list, onClick)
            recyclerView2.adapter = adapter3
        }
        appCompatTextView.setOnClickListener { WeatherDailyForecastActivity.start(this) }
        // The mask covers the content until the companion refresh hides it after the first load
        // finishes or fails.
        mask?.visibility =
            View.VISIBLE
        val lastLocation = LastLocationLoader(this)
        PermissionRequester.logger.debug("registerPermissionRequester")
        // registerForActivityResult must be called before the activity reaches STARTED, so this
        // has to happen in onCreate. Results go to PermissionResultHandler, which wraps the
        // LastLocationLoader.
        permissionRequester.launcher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            PermissionResultHandler(lastLocation, 6)
        )
        // Cached weather is bound at once, so the last known data shows while a fresh load runs.
        // Missing cache entries take the null paths of the bind methods.
        val cached = WeatherCache.Holder.INSTANCE
        val realTime = cached.getRealTime(this)
        bindRealTime(realTime)
        val daily = cached.getDaily(this)
        bindDaily(daily)
        bindBackground(realTime, daily, cached.getBackgroundImage(this))
        // Starts the SmartRefreshLayout refresh animation programmatically, which calls the
        // RefreshHandler set above.
        refreshLayout?.autoRefresh()
    }

    /**
     * Cancels only the task stored last in weatherJob.
     */
    override fun onDestroy() {
        super.onDestroy()
        weatherJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // prepare runs before the finishing check, so it is called even when the rest of onResume
        // returns early.
        AdConfig.getInstance().prepare()
        if (isFinishing || isDestroyed) {
            return
        }
        adCardContainer?.visibility =
            View.VISIBLE
        // When both containers are found, the card that was just made visible is set to GONE
        // again. This block only logs and fetches the AdsManager instance; it loads no ad.
        if (adCardContainer != null && nativeAdContainer != null) {
            val adContainer = adCardContainer
            AdHelper.logger.debug("loadAndShowAd enter")
            AdConfig.getInstance().prepare()
            AdsManager.getInstance()
            AdHelper.logger.debug("loadAndShowAd: not need load")
            adContainer?.visibility = View.GONE
        }
    }

    companion object {
        @JvmField
        val logger: Logger = Logger.forClass(WeatherMainActivity::class.java)

        /**
         * Static so the load callback can pass the activity in. It does nothing once the activity
         * is finishing or destroyed.
         */
        @JvmStatic
        fun refresh(activity: WeatherMainActivity) {
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            val vm = activity.getViewModel()
            // The living-index list is rebuilt and pushed to the grid's adapter only when it is
            // not empty. An empty list keeps the current items.
            if (vm.livingIndexes(activity).isNotEmpty()) {
                val living = vm.livingIndexes(activity)
                val recycler = activity.livingRecycler
                val living1 = if (recycler != null) recycler.
                    // 更新生活指数列表。
                    adapter as? LivingIndexAdapter else null
                living1?.setData(living)
            }
            val refreshLayout = activity.refreshLayout
            // The refresh animation stops and the mask hides on both the success and the error
            // path.
            refreshLayout?.finishRefresh()
            val mask = activity.mask
            mask?.visibility =
                View.GONE
        }
    }
}
