/*
 * Runs a developer settings screen for weather features. onCreate inflates the layout and reads
 * two boolean flags from the weather_config preferences into switches. It then attaches listeners
 * to the toolbar, both switches and four buttons covering today, real-time, daily and combined
 * weather. showJsonInputDialog builds a dialog with a multi-line text field and hands the field
 * and a JsonInputCallback to the confirm button's listener.
 */
package com.welvelix.common.weathercore.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import buffer.FixedBuffer;

import combined.CombinedWeatherClickListener;

import daily.DailyWeatherClickListener;

import dcmobile.welvelix.launcher.R;

import developer.CancelButtonListener;
import developer.DebugModeSwitchListener;
import developer.TestServerSwitchListener;

import dialog.DialogButtonListener;

import navigation.NavigationClickListener;

import realtime.RealTimeWeatherClickListener;

import today.TodayWeatherClickListener;

public class WeatherDeveloperActivity extends FragmentActivity {
    public static final int DEFAULT_MODE = 0;
    public final FixedBuffer buffer = new FixedBuffer(3);

    /**
     * Builds a new dialog on each call: a ten-line text field, a cancel button with
     * CancelButtonListener, and a confirm button whose DialogButtonListener gets this activity,
     * the field, the caller's callback and the value 1. The dialog is created and shown at once,
     * and nothing is returned.
     */
    public final void showJsonInputDialog(WeatherDeveloperActivity.JsonInputCallback apply) {
        AppCompatEditText wuDeveloperJsonEt = new AppCompatEditText(this);
        wuDeveloperJsonEt.setLines(10);
        wuDeveloperJsonEt.setGravity(8388611);
        AlertDialog.Builder wuDeveloperJsonDialog = new AlertDialog.Builder(this);
        wuDeveloperJsonDialog.setTitle("\u8bf7\u8f93\u5165JSON");
        wuDeveloperJsonDialog.setView(wuDeveloperJsonEt);
        CancelButtonListener cancelListener = new CancelButtonListener();
        wuDeveloperJsonDialog.setNegativeButton("\u53d6\u6d88", cancelListener);
        DialogButtonListener confirmListener = new DialogButtonListener(this, wuDeveloperJsonEt, apply, 1);
        wuDeveloperJsonDialog.setPositiveButton("\u786e\u5b9a", confirmListener);
        wuDeveloperJsonDialog.create().show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_developer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_wu_developer_bar);
        SwitchCompat wuDeveloperDebugMode = (SwitchCompat) findViewById(R.id.sw_wu_developer_debug_mode);
        SwitchCompat wuDeveloperTestServerSwitch = (SwitchCompat) findViewById(R.id.sw_wu_developer_test_server);
        AppCompatButton wuDeveloperTodayWeatherBtn = (AppCompatButton) findViewById(R.id.btn_wu_developer_today_weather);
        AppCompatButton wuDeveloperRealTimeWeatherBtn = (AppCompatButton) findViewById(R.id.btn_wu_developer_real_time_weather);
        AppCompatButton wuDeveloperDailyWeatherBtn = (AppCompatButton) findViewById(R.id.btn_wu_developer_daily_weather);
        AppCompatButton wuDeveloperCombinedWeatherBtn = (AppCompatButton) findViewById(R.id.btn_wu_developer_combined_weather);
        // A missing key yields false, so on first launch both switches start off. The null checks
        // give the same false.
        SharedPreferences preferences = getSharedPreferences("weather_config", 0);
        boolean isOpenDebugDebugMode = preferences != null ? preferences.getBoolean("is_open_debug_debug_mode", false) : false;
        // The switches are set before their listeners are attached, so restoring the saved state
        // here does not fire DebugModeSwitchListener or TestServerSwitchListener.
        wuDeveloperDebugMode.setChecked(isOpenDebugDebugMode);
        // Reads the same weather_config file again; both flags live there under separate keys.
        SharedPreferences testServerPreferences = getSharedPreferences("weather_config", 0);
        boolean isTestServerEnabled = testServerPreferences != null ? testServerPreferences.getBoolean("is_test_server_enabled", false) : false;
        wuDeveloperTestServerSwitch.setChecked(isTestServerEnabled);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this, 2));
        toolbar.setTitle("\u5f00\u53d1\u8005");
        wuDeveloperDebugMode.setOnCheckedChangeListener(new DebugModeSwitchListener(this));
        wuDeveloperTestServerSwitch.setOnCheckedChangeListener(new TestServerSwitchListener(this));
        wuDeveloperTodayWeatherBtn.setOnClickListener(new TodayWeatherClickListener(this, 2));
        wuDeveloperRealTimeWeatherBtn.setOnClickListener(new RealTimeWeatherClickListener(this, 2));
        wuDeveloperDailyWeatherBtn.setOnClickListener(new DailyWeatherClickListener(this, 2));
        wuDeveloperCombinedWeatherBtn.setOnClickListener(new CombinedWeatherClickListener(this, 2));
    }

    /**
     * Receives the text for the JSON dialog. showJsonInputDialog passes it on to
     * DialogButtonListener rather than calling it itself.
     */
    public interface JsonInputCallback {
        void onJsonEntered(String json);
    }
}
