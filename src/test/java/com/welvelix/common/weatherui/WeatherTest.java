package com.welvelix.common.weatherui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;
import com.welvelix.common.weatherui.feature.daily.WeatherDailyForecastActivity;
import com.welvelix.common.weatherui.feature.main.WeatherMainActivity;
import com.welvelix.common.weatherui.ui.widget.ArcProgressView;
import com.welvelix.common.weatherui.ui.widget.FontWeightTextView;
import com.welvelix.common.weatherui.ui.widget.curve.CurveAdapter;
import com.welvelix.common.weatherui.ui.widget.curve.WeatherCurveView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cache.WeatherCache;
import dcmobile.welvelix.launcher.R;
import sd.DataPoint;
import sd.ItemHolder;
import sd.TimeValue;
import weatherserver.WeatherServer;

/**
 * The weather pages against the weather server stand-in, reached through the app's server setting
 * at its default (the weather server on this machine), plus the widgets and the curve's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private Application app;
    private WeatherServer server;
    private File data;

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86_400_000L));
    }

    private static String place(String name, double lat, double lon, int temperature) {
        return "{\"name\":\"" + name + "\",\"lat\":" + lat + ",\"lon\":" + lon
                + ",\"real_time_conditions\":{\"geo_info\":{\"city\":\"" + name + "\"},"
                + "\"current_conditions\":{\"temperature\":" + temperature + ".6,\"weather_text\":\"Sunny\","
                + "\"real_feel_temperature\":" + (temperature - 2) + ",\"relative_humidity\":64,"
                + "\"wind\":{\"direction\":{\"degrees\":90,\"english\":\"E\"},\"speed\":{\"value\":12,\"unit\":\"km/h\"}}},"
                + "\"hourly_forecasts\":[{\"epoch_time\":1700000000,\"temperature\":" + temperature + "},"
                + "{\"epoch_time\":1700003600,\"temperature\":0},{\"epoch_time\":1700007200,\"temperature\":-3}]},"
                + "\"daily_conditions\":{\"daily_forecasts\":["
                + "{\"local_date\":\"" + day(0) + "\",\"max_temperature\":" + (temperature + 3) + ",\"min_temperature\":" + (temperature - 8)
                + ",\"day\":{\"weather_id\":1,\"weather_text\":\"Sunny\"},\"night\":{\"weather_id\":2},\"liquid\":{\"rain_probability\":30},"
                + "\"wind\":{\"direction\":{\"degrees\":90,\"english\":\"E\"}},\"sun\":{\"rise\":\"" + day(0) + "T06:00:00\",\"set\":\"" + day(0) + "T18:00:00\"}},"
                + "{\"local_date\":\"" + day(1) + "\",\"max_temperature\":" + temperature + ",\"min_temperature\":1,"
                + "\"day\":{\"weather_id\":3,\"weather_text\":\"Rain\"},\"night\":{\"weather_id\":3},\"wind\":{\"direction\":{\"degrees\":10,\"english\":\"N\"}}}]},"
                + "\"today_conditions\":{\"local_date\":\"" + day(0) + "\"},"
                + "\"background_image\":{\"day\":\"http://127.0.0.1:1/day.png\",\"night\":\"http://127.0.0.1:1/night.png\"}}";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = File.createTempFile("weather", ".json");
        Files.write(data.toPath(), ("{\"places\":[" + place("Oslo", 59.9, 10.7, 21) + "," + place("Rome", 41.9, 12.5, 28) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        server = WeatherServer.start(data, 8080);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        Location rome = new Location(LocationManager.NETWORK_PROVIDER);
        rome.setLatitude(41.8);
        rome.setLongitude(12.4);
        rome.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, rome);
    }

    @After
    public void tearDown() {
        server.stop();
        data.delete();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTheWeatherPageWhichShowsTheServersWeatherForTheDevicesPlace() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.findViewById(R.id.weather).performClick();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WeatherMainActivity.class.getName(), opened.getComponent().getClassName());

        WeatherMainActivity page = Robolectric.buildActivity(WeatherMainActivity.class, opened).setup().get();
        waitFor(() -> text(page, R.id.tv_wu_weather_main_location).equals("Rome"));
        assertTrue(server.lastQuery.contains("lat=41.8"));
        assertEquals("28°", text(page, R.id.tv_wu_weather_main_temperature));
        assertEquals("Sunny", text(page, R.id.tv_wu_weather_main_weather));
        assertEquals("64%", text(page, R.id.tv_wu_weather_main_humidity_value));
        assertEquals("90° E", text(page, R.id.tv_wu_weather_main_wind_direction));
        assertEquals("12 km/h", text(page, R.id.tv_wu_weather_main_wind_speed));
        assertEquals("31° / 20°", text(page, R.id.tv_wu_weather_main_summary_temperature));
        assertEquals("Feels like 26°", text(page, R.id.tv_wu_weather_main_apparent_temperature));
        WeatherCurveView hourly = page.findViewById(R.id.wcv_wu_weather_main_hourly_forecast);
        assertEquals(4, hourly.getChildCount());
        assertFalse(hourly.getAdapter().placeholder);
        assertEquals(-3f, hourly.minValue, 0f);
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rv_wu_weather_main_daily_forecast)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.rv_wu_weather_main_living_index)).getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, page.findViewById(R.id.fl_wu_weather_main_mask).getVisibility());

        // the daily title opens the daily forecast, which draws both curves from the cache
        page.findViewById(R.id.tv_wu_weather_main_daily_forecast).performClick();
        Intent daily = shadowOf(page).getNextStartedActivity();
        assertEquals(WeatherDailyForecastActivity.class.getName(), daily.getComponent().getClassName());
        int before = server.requests;
        WeatherDailyForecastActivity dailyPage = Robolectric.buildActivity(WeatherDailyForecastActivity.class, daily).setup().get();
        assertEquals(2, ((WeatherCurveView) dailyPage.findViewById(R.id.wcv_wu_weather_daily_forecast_day)).getChildCount());
        assertEquals(2, ((WeatherCurveView) dailyPage.findViewById(R.id.wcv_wu_weather_daily_forecast_night)).getChildCount());
        assertEquals(before, server.requests);
    }

    @Test
    public void cachedWeatherIsShownAndAServerErrorShowsTheErrorText() throws Exception {
        WeatherMainActivity first = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        waitFor(() -> text(first, R.id.tv_wu_weather_main_location).equals("Rome"));
        Files.write(data.toPath(), "{\"places\":[{\"name\":\"nowhere\"}]}".getBytes(StandardCharsets.UTF_8));

        WeatherMainActivity again = Robolectric.buildActivity(WeatherMainActivity.class).setup().get();
        assertEquals("28°", text(again, R.id.tv_wu_weather_main_temperature));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wu_error_response_error), ShadowToast.getTextOfLatestToast());
        assertEquals("28°", text(again, R.id.tv_wu_weather_main_temperature));
    }

    @Test
    public void dailyForecastWithoutCacheAsksTheServer() throws Exception {
        assertTrue(WeatherCache.Holder.INSTANCE.getDaily(app) == null);
        // last fetched two days ago, so not from the cache
        app.getSharedPreferences("weather_config", 0).edit()
                .putLong("update_daily_weather_time", System.currentTimeMillis() - 2 * 86_400_000L).commit();
        Intent intent = new Intent(app, WeatherDailyForecastActivity.class);
        WeatherDailyForecastActivity page = Robolectric.buildActivity(WeatherDailyForecastActivity.class, intent).setup().get();
        WeatherCurveView day = page.findViewById(R.id.wcv_wu_weather_daily_forecast_day);
        waitFor(() -> {
            if (ShadowToast.getTextOfLatestToast() != null) {
                fail(ShadowToast.getTextOfLatestToast());
            }
            return day.getChildCount() == 2;
        });
        assertEquals(31f, day.minValue + day.valueRange, 0f);
        assertNotNull(WeatherCache.Holder.INSTANCE.getDaily(app));
        assertTrue(app.getSharedPreferences("weather_config", 0).getLong("update_daily_weather_time", 0)
                > System.currentTimeMillis() - 86_400_000L);
    }

    @Test
    public void developerScreenSwitchesWriteTheConfigAndButtonsShowEachKindOfWeather() throws Exception {
        WeatherDeveloperActivity dev = Robolectric.buildActivity(WeatherDeveloperActivity.class).setup().get();
        SharedPreferences config = app.getSharedPreferences("weather_config", Context.MODE_PRIVATE);
        SwitchCompat testServer = dev.findViewById(R.id.sw_wu_developer_test_server);
        assertFalse(testServer.isChecked());
        testServer.performClick();
        assertTrue(config.getBoolean("is_test_server_enabled", false));
        testServer.performClick();
        assertFalse(config.getBoolean("is_test_server_enabled", true));

        for (int id : new int[]{R.id.btn_wu_developer_today_weather, R.id.btn_wu_developer_real_time_weather,
                R.id.btn_wu_developer_daily_weather, R.id.btn_wu_developer_combined_weather}) {
            android.app.Dialog previous = ShadowDialog.getLatestDialog();
            dev.findViewById(id).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != previous);
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(shown.isShowing());
            shown.dismiss();
        }
        assertEquals(3, dev.buffer.entries().size());
        assertTrue(dev.buffer.entries().get(2).startsWith("combined_conditions: "));
        assertTrue(dev.buffer.entries().get(2).contains("Rome"));

        // debug mode: the weather is typed into the JSON input dialog instead
        ((SwitchCompat) dev.findViewById(R.id.sw_wu_developer_debug_mode)).performClick();
        assertTrue(config.getBoolean("is_open_debug_debug_mode", false));
        dev.findViewById(R.id.btn_wu_developer_daily_weather).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText json = findEditText(input.getWindow().getDecorView());
        json.setText("{\"daily_forecasts\":[{\"local_date\":\"2030-01-02\",\"max_temperature\":5}]}");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2030-01-02", WeatherCache.Holder.INSTANCE.getDaily(app).getDayWeathers().get(0).getLocalDate());
    }

    @Test
    public void widgetsTakeTheirXmlAttributesAndTheCurveKeepsRealZeroAndFlatValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcProgressView arc = new ArcProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "200").addAttribute(R.attr.progress, "120")
                .addAttribute(R.attr.placeholderText, "--").addAttribute(R.attr.progressTextBold, "true").build());
        assertEquals(200, arc.getMax());
        assertEquals(120, arc.getProgress());
        assertEquals("--", arc.getPlaceholderText());
        assertTrue(arc.progressTextBold);
        FontWeightTextView font = new FontWeightTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fontWeight, "700").build());
        assertEquals(700, font.getFontWeight());
        WeatherCurveView curve = new WeatherCurveView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.curveHeight, "80px").addAttribute(R.attr.showPoint, "true").build());
        assertEquals(80, curve.getCurveHeight());
        assertTrue(curve.showPoint);

        CurveAdapter<Float, ItemHolder> adapter = new CurveAdapter<Float, ItemHolder>() {
            @Override
            public ItemHolder createItemHolder(WeatherCurveView parent) {
                return new ItemHolder(new TextView(parent.getContext()));
            }

            @Override
            public DataPoint getDataPoint(int position) {
                Float value = items.get(position);
                return value == null ? null : new DataPoint(value, new TimeValue(position));
            }

            @Override
            public void bind(ItemHolder holder, int position) {
            }
        };
        curve.setAdapter(adapter);
        adapter.setItems(Arrays.asList(0f, 5f, null, 3f), false);
        assertEquals(0f, curve.minValue, 0f);
        assertEquals(5f, curve.valueRange, 0f);
        curve.measure(0, 0);
        curve.layout(0, 0, curve.getMeasuredWidth(), curve.getMeasuredHeight());
        curve.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));
        adapter.setItems(Arrays.asList(7f, 7f), false);
        assertEquals(7f, curve.minValue, 0f);
        assertEquals(0f, curve.valueRange, 0f);
        curve.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
