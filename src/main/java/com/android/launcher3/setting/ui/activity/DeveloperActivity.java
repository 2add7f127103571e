/*
 * Shows a developer screen of three lists built from stored settings: app info values, debug
 * toggles, and tutorial and test entries. Each list is rebuilt by its own loader method, which
 * creates fresh items, wires each to a shared listener and replaces the list's adapter. Listeners
 * branch only on the integer tag given to an item, so a tag must match a case in the listener it
 * is wired to. The nested dialog fragments each edit one stored value, then either call a loader
 * on the hosting activity to redraw the affected list or end the process so the value is read
 * afresh on the next start. onCreate must set the layout before the loaders run, since they look
 * up their lists by view id.
 */
package com.android.launcher3.setting.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.alsato.boost.common.ui.activity.CleanLibDeveloperActivity;
import com.android.launcher3.helper.AppConfig;
import com.android.launcher3.helper.AppHiderClient;
import com.android.launcher3.region.RegionComment;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.GtmManager;
import com.welvelix.common.ThLogger;
import com.welvelix.common.activity.DialogActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.weathercore.ui.activity.WeatherDeveloperActivity;

import dcmobile.welvelix.launcher.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeveloperActivity extends DialogActivity {
    
    private Handler handler;
    /**
     * Handles taps on the info list; tags 0, 1, 3 and 4 match items built in removeFinishedTasks.
     * The row tagged -1 also has this listener but no case, so tapping it does nothing.
     */
    private final ThinkListItem.OnThinkItemClickListener infoItemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int tag) {
            switch (tag) {
                case 0:
                    InstallTimeDialogFragment.newInstance().showDialog(DeveloperActivity.this, "InstallTimeDialogFragment");
                    break;
                case 1:
                    UserRandomNumberDialogFragment.newInstance(AppConfig.getUserRandomNumber(DeveloperActivity.this)).showDialog(DeveloperActivity.this, "UserRandomNumberDialogFragment");
                    break;
                case 3:
                    // After GtmManager.refresh starts, the info list is rebuilt two seconds later
                    // so the GTM Version ID row reads GtmManager.getVersionId again; the
                    // isDestroyed check keeps the rebuild from touching views of an activity that
                    // has already closed.
                    GtmManager.refresh();
                    Toast.makeText(DeveloperActivity.this, "Refreshing GTM...", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDestroyed()) {
                                removeFinishedTasks();
                            }
                        }
                    }, 2000);
                    break;
                case 4:
                    LaunchTimesDialogFragment.newInstance().showDialog(DeveloperActivity.this, "LaunchTimesDialogFragment");
                    break;
            }
        }
    };
    /**
     * Serves only the toggle tagged 2 and never blocks a change; on a change it stores the new
     * state and then ends the app's own process, so the setting is read again only when the app
     * next starts.
     */
    private final ToggleItem.ToggleButtonClickListener gtmToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onBeforeToggle(int tag, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleChanged(int tag, boolean isOn) {
            switch (tag) {
                case 2:
                    AppConfig.setGtmEnabled(DeveloperActivity.this, isOn);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
            }
        }
    };
    /**
     * Serves both toggles built in loadDebugItems. For the fake-region toggle, a call with isOn
     * false opens FakeRegionDialogFragment and returns false so the switch does not change; the
     * region is then stored by that dialog, which reloads the list so the switch is redrawn from
     * the stored value.
     */
    private final ToggleItem.ToggleButtonClickListener debugToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onBeforeToggle(int tag, boolean isOn) {
            if (tag == ITEM_TAG_FAKE_REGION && !isOn) {
                FakeRegionDialogFragment.newInstance().show(getSupportFragmentManager(),  "UseFakeRegionDialogFragment");
                return false;
            }
            return true;
        }

        @Override
        public void onToggleChanged(int tag, boolean isOn) {
            switch (tag) {
                // The debug toggle ignores isOn and flips whatever AppConfig currently stores:
                // turning it off also stops file logging, turning it on enables all logs.
                case 100:
                    if (AppConfig.isDebugEnabled(DeveloperActivity.this)) {
                        AppConfig.setDebugEnabled(DeveloperActivity.this, false);
                        ThLogger.disableFileLogging();
                    } else {
                        AppConfig.setDebugEnabled(DeveloperActivity.this, true);
                        ThLogger.enableAllLogs();
                    }
                    break;
                case ITEM_TAG_FAKE_REGION:
                    // Clearing to null makes getFakeRegion empty, so the reload draws the switch
                    // off and refreshes its region comment.
                    if (!isOn) {
                        AppConfig.setFakeRegion(DeveloperActivity.this, null);
                        loadDebugItems();
                    }
                    break;
            }
        }
    };
    /**
     * Stores the always-import flag straight from the new switch state and never blocks the
     * change.
     */
    private final ToggleItem.ToggleButtonClickListener importToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onBeforeToggle(int tag, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleChanged(int tag, boolean isOn) {
            switch (tag) {
                case ITEM_TAG_ALWAYS_IMPORT:
                    AppConfig.setShouldAlwaysShowImport(DeveloperActivity.this, isOn);
                    break;
            }
        }
    };

    private AppHiderClient appHider;

    /**
     * Item tags; a tag must differ from every other tag sharing the same listener, since the
     * listeners tell items apart only by tag. The literals 2, 100, 200 and 201 used elsewhere
     * follow the same scheme.
     */
    private static final int ITEM_TAG_FAKE_REGION = 101;
    private static final int ITEM_TAG_COLLECT_LOGS = 202;
    private static final int APP_HIDER_TEST = 203;
    private static final int ITEM_TAG_ALWAYS_IMPORT = 204;
    private static final int ITEM_TAG_BOOST_DEVELOPER = 205;
    private static final int ITEM_TAG_WEATHER_DEVELOPER = 206;

    /**
     * Handles taps on the tutorial list by switching on the tags assigned in loadTutorialItems;
     * the boost and weather rows each open their own developer activity.
     */
    private final ThinkListItem.OnThinkItemClickListener tutorialItemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int tag) {
            switch (tag) {
                case 200:
                    Intent intent = new Intent(DeveloperActivity.this, com.android.launcher3.setting.ui.activity.SettingGuideActivity.class);
                    startActivity(intent);
                    break;
                case 201:
                    // After storing the tutorial flag, the list is rebuilt so the Is Tutorial
                    // Finished row reads AppConfig.isTutorialEnabled again.
                    AppConfig.setTutorialEnabled(DeveloperActivity.this);
                    loadTutorialItems();
                    break;
                case ITEM_TAG_COLLECT_LOGS:
                    break;
                // Queries hidden apps through appHider, which onCreate sets before any tap can
                // arrive. A non-empty cursor logs and toasts the count, an empty one toasts zero;
                // the inner finally closes the cursor whether or not reading throws, and the outer
                // catch turns a failure of the query itself into a log line and a toast.
                case APP_HIDER_TEST:
                    try {
                        Cursor cursor = appHider.queryHiddenApps();
                        if (cursor != null) {
                            try {
                                if (cursor.getCount() > 0) {
                                    Log.d("DeveloperActivity", "Found hidden apps, count: " + cursor.getCount());
                                    Log.d("DeveloperActivity", "first name: " + appHider.getHiddenAppInfos().get(0).appName);
                                    Toast.makeText(getApplicationContext(), "Found hidden apps, count: "+appHider.getHiddenAppInfos().size(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Nothing Found in App Hider " + cursor.getCount(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("DeveloperActivity", e.getMessage());
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch (Exception ex) {
                        Log.d("DeveloperActivity", "hidden app db query exception ");
                        Toast.makeText(getApplicationContext(), "hidden app db query exception " , Toast.LENGTH_SHORT).show();
                    }
                    // Runs after either branch, logging whether one fixed package is reported
                    // hidden.
                    Log.d("isGalleryVault>", String.valueOf(AppHiderClient.isAppHidden(DeveloperActivity.this, "com.welvelix.galleryvault.billingtest")));
                    break;
                case ITEM_TAG_BOOST_DEVELOPER:
                    // The boost features' developer screens are reached through their own hub.
                    startActivity(new Intent(DeveloperActivity.this, CleanLibDeveloperActivity.class));
                    break;
                case ITEM_TAG_WEATHER_DEVELOPER:
                    startActivity(new Intent(DeveloperActivity.this, WeatherDeveloperActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the loaders below find their lists by id in it.
        setContentView(R.layout.au);

        handler = new Handler();

        // The toolbar becomes the action bar; its home arrow is handled in onOptionsItemSelected
        // by closing the screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.vl);
        }

        // Fills all three lists from current settings before appHider exists; appHider is only
        // read later, when the AppHider test row is tapped.
        removeFinishedTasks();
        loadDebugItems();
        loadTutorialItems();
        appHider = new AppHiderClient(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the info list from scratch and replaces its adapter, so calling it again after a
     * setting changes redraws every row. The build-time row gets no listener, the toggle tagged 2
     * uses gtmToggleListener and the other rows use infoItemClickListener. It is called from
     * onCreate, from the delayed GTM refresh, and from the install-time and launch-times dialogs.
     */
    private void removeFinishedTasks() {
        List<ThinkListItem> infoList = new ArrayList<>();
        // The fixed string is parsed as epoch milliseconds and printed as yyyy-MM-dd HH:mm:ss with
        // the US locale in the device's default time zone; a non-numeric string would throw
        // NumberFormatException here.
        final String appBuildTimeCopy = "1546309480729";
        String appBuildTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(appBuildTimeCopy)));
        ThinkListTextItem buildTimeItem = new ThinkListTextItem(this, -2, "Build Time");
        buildTimeItem.setValue(appBuildTime + "");
        infoList.add(buildTimeItem);

        ThinkListTextItem freshInstallItem = new ThinkListTextItem(this, -1, "Fresh Install Version");
        freshInstallItem.setValue(String.valueOf(AppConfig.getFreshInstallVersionCode(this)));
        freshInstallItem.setThinkItemClickListener(infoItemClickListener);
        infoList.add(freshInstallItem);

        ThinkListTextItem installTimeItem = new ThinkListTextItem(this, 0, "Install Time");
        // The stored first-install time is formatted the same way, so a value set by
        // InstallTimeDialogFragment shows up here after the rebuild.
        installTimeItem.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(AppConfig.getFirstInstallTime(this))));

        installTimeItem.setThinkItemClickListener(infoItemClickListener);
        infoList.add(installTimeItem);

        ThinkListTextItem userRandomNumberItem = new ThinkListTextItem(this, 1, "User Random Number");
        userRandomNumberItem.setValue(String.valueOf(AppConfig.getUserRandomNumber(this)));
        userRandomNumberItem.setThinkItemClickListener(infoItemClickListener);
        infoList.add(userRandomNumberItem);

        ToggleItem toggleItem = new ToggleItem(this, 2, "Enable Gtm Test", AppConfig.isGtmEnabled(this));
        toggleItem.setToggleButtonClickListener(gtmToggleListener);
        infoList.add(toggleItem);

        ThinkListTextItem gtmVersionItem = new ThinkListTextItem(this, 3, "GTM Version ID");
        gtmVersionItem.setValue(String.valueOf(GtmManager.getVersionId()));
        gtmVersionItem.setThinkItemClickListener(infoItemClickListener);
        infoList.add(gtmVersionItem);

        ThinkListTextItem launchTimesItem = new ThinkListTextItem(this, 4, "Launch Times");
        launchTimesItem.setValue(String.valueOf(AppConfig.getLaunchTimes(this)));
        launchTimesItem.setThinkItemClickListener(infoItemClickListener);
        infoList.add(launchTimesItem);

        ThinkList infoThinkList = (ThinkList) findViewById(R.id.q2);
        infoThinkList.setAdapter(new ThinkListAdapter(infoList));
    }

    /**
     * Rebuilds the debug list with the toggles tagged 100 and ITEM_TAG_FAKE_REGION, both on
     * debugToggleListener. Each call reads the stored state again, which is how the fake-region
     * switch and its comment catch up after the region is stored or cleared.
     */
    private void loadDebugItems() {
        List<ThinkListItem> primaryList = new ArrayList<>();

        ToggleItem debugToggle = new ToggleItem(this, 100, "Enable Debug", AppConfig.isDebugEnabled(this));
        debugToggle.setToggleButtonClickListener(debugToggleListener);
        primaryList.add(debugToggle);

        // The switch is on whenever a non-empty fake region is stored: after saving "US" it shows
        // on, after clearing to null it shows off.
        ToggleItem fakeRegionToggle = new ToggleItem(this, ITEM_TAG_FAKE_REGION, "Use Fake Region", !TextUtils.isEmpty(AppConfig.getFakeRegion(this)));
        fakeRegionToggle.setComment(RegionComment.build(this));
        fakeRegionToggle.setToggleButtonClickListener(debugToggleListener);
        primaryList.add(fakeRegionToggle);

        ThinkList primaryThinkList = (ThinkList) findViewById(R.id.pz);
        primaryThinkList.setAdapter(new ThinkListAdapter(primaryList));
    }

    /**
     * Rebuilds the tutorial list. Every text row shares tutorialItemClickListener, while the last
     * toggle uses importToggleListener; the Is Tutorial Finished value is read only at build time,
     * which is why tag 201 calls this method again.
     */
    private void loadTutorialItems() {
        List<ThinkListItem> primaryList = new ArrayList<>();

        ThinkListTextItem settings = new ThinkListTextItem(this, 200, "Tutorial");
        settings.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(settings);

        ThinkListTextItem tutorialEnabled = new ThinkListTextItem(this, 201, "Is Tutorial Finished");
        tutorialEnabled.setValue(AppConfig.isTutorialEnabled(this) ? "True" : "False");
        tutorialEnabled.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(tutorialEnabled);

        ThinkListTextItem collectLogs = new ThinkListTextItem(this, 202, "Collect Logs");
        collectLogs.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(collectLogs);

        ThinkListTextItem appHiderTest = new ThinkListTextItem(this, 203, "Test AppHider Connection");
        appHiderTest.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(appHiderTest);

        ThinkListTextItem boostDeveloper = new ThinkListTextItem(this, ITEM_TAG_BOOST_DEVELOPER, "Boost Developer");
        boostDeveloper.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(boostDeveloper);

        ThinkListTextItem weatherDeveloper = new ThinkListTextItem(this, ITEM_TAG_WEATHER_DEVELOPER, "Weather Developer");
        weatherDeveloper.setThinkItemClickListener(tutorialItemClickListener);
        primaryList.add(weatherDeveloper);

        ToggleItem alwaysImportToggle = new ToggleItem(this, ITEM_TAG_ALWAYS_IMPORT, "Always SHOW import page if switchNotificationStyle", AppConfig.shouldAlwaysShowImport(this));
        alwaysImportToggle.setToggleButtonClickListener(importToggleListener);
        primaryList.add(alwaysImportToggle);

        ThinkList primaryThinkList = (ThinkList) findViewById(R.id.q6);
        primaryThinkList.setAdapter(new ThinkListAdapter(primaryList));
    }


    /**
     * Offers two choices that overwrite the stored first-install time, one with a fixed value and
     * one with the current clock, then asks the hosting DeveloperActivity to redraw its info list.
     */
    public static final class InstallTimeDialogFragment extends ThemedDialogFragment {
        public static InstallTimeDialogFragment newInstance() {
            return new InstallTimeDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ThemedDialogFragment.ListItem> items = new ArrayList<>();
            items.add(new ThemedDialogFragment.ListItem(0, "Reset to Show Ads"));
            items.add(new ThemedDialogFragment.ListItem(1, "Set to Current"));

            Builder builder = new Builder(getActivity());
            builder.title = "Change Install Time";
            builder.setItemsList(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The cast below holds only while the host is DeveloperActivity; any
                            // other host would throw ClassCastException.
                            AppConfig.setFirstInstallTime(getActivity(), 946684800000L); // 2000-01-01 00:00
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).removeFinishedTasks();
                            }
                            break;
                        case 1:
                            AppConfig.setFirstInstallTime(getActivity(), System.currentTimeMillis());
                            if (getActivity() != null) {
                                ((DeveloperActivity) getActivity()).removeFinishedTasks();
                            }
                            break;
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Asks for a country code. An empty entry plays the R.anim.a3 animation on the field and
     * leaves the dialog open; any other entry is stored trimmed and upper-cased, so " us " becomes
     * "US", then the debug list is reloaded and the dialog dismissed.
     */
    public static final class FakeRegionDialogFragment extends ThemedDialogFragment<DeveloperActivity> {
        private MaterialEditText regionInput;

        public static FakeRegionDialogFragment newInstance() {
            return new FakeRegionDialogFragment();
        }

        @Override
        public void onResume() {
            super.onResume();
            // The positive button's listener is replaced here rather than in onCreateDialog,
            // because AlertDialog.getButton returns null until the dialog has been created.
            final AlertDialog dialog = (AlertDialog) getDialog();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    DeveloperActivity developerActivity = (DeveloperActivity) getActivity();
                    String countryCode = regionInput.getText().toString();
                    if (TextUtils.isEmpty(countryCode)) {
                        Animation anim = AnimationUtils.loadAnimation(developerActivity, R.anim.a3);
                        regionInput.startAnimation(anim);
                    } else {
                        AppConfig.setFakeRegion(developerActivity, countryCode.trim().toUpperCase());
                        developerActivity.loadDebugItems();
                        dismiss();
                    }
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a context a plain dialog from buildDialog is returned and regionInput stays
            // unset.
            if (getContext() == null) {
                return buildDialog();
            }

            // The field is built in code and kept in regionInput so the listener set in onResume
            // can read its text.
            regionInput = new MaterialEditText(getContext());
            int textColorPrimary = ContextCompat.getColor(getContext(), R.color.eo);
            regionInput.setMetTextColor(textColorPrimary);
            regionInput.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            regionInput.setHint("Country Code");
            regionInput.setFloatingLabelText(null);
            regionInput.setSingleLine(true);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.i9)
                    , getResources().getDimensionPixelSize(R.dimen.i_)
                    , getResources().getDimensionPixelSize(R.dimen.i9)
                    , getResources().getDimensionPixelSize(R.dimen.i_));
            regionInput.setLayoutParams(layoutParams);

            Builder builder = new Builder(getActivity());
            builder.title = "Fake Region";
            builder.customView = regionInput;
            builder.setPositiveButton(R.string.q_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Replaced in onResume so the dialog stays open on empty input.
                }
            });
            return builder.create();
        }
    }

    /**
     * Edits the stored user random number with a NumberPicker limited to 0 through 99 without
     * wrap-around, starting at the value passed to newInstance as the "currentNumber" argument.
     */
    public static final class UserRandomNumberDialogFragment extends ThemedDialogFragment {
        public static UserRandomNumberDialogFragment newInstance(int currentNumber) {
            UserRandomNumberDialogFragment fragment = new UserRandomNumberDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("currentNumber", currentNumber);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a host or arguments there is no starting value, so a plain dialog from
            // buildDialog is returned.
            if (getActivity() == null || getArguments() == null) {
                return buildDialog();
            }

            // The picker is wrapped in a FrameLayout so it can keep its wrap_content size and be
            // centered horizontally.
            FrameLayout frameLayout = new FrameLayout(getActivity());
            final NumberPicker numberPicker = new NumberPicker(getActivity());
            numberPicker.setMaxValue(99);
            numberPicker.setMinValue(0);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setValue(getArguments().getInt("currentNumber"));

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER_HORIZONTAL;
            numberPicker.setLayoutParams(flp);
            frameLayout.addView(numberPicker);

            Builder builder = new Builder(getActivity());
            builder.title = "User Random Number";
            builder.customView = frameLayout;
            builder.setNegativeButton(R.string.d9, null);
            builder.setPositiveButton(R.string.yk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving ends the app's own process right away, so the new number is only seen
                    // after the next start.
                    int value = numberPicker.getValue();
                    AppConfig.setUserRandomNumber(getContext(), value);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            return builder.create();
        }
    }

    /**
     * Lets the launch count be set by hand in a numeric field prefilled with the current stored
     * count.
     */
    public static final class LaunchTimesDialogFragment extends ThemedDialogFragment<DeveloperActivity> {

        public static LaunchTimesDialogFragment newInstance() {
            return new LaunchTimesDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getContext();
            assert context != null;

            final MaterialEditText input = new MaterialEditText(context);
            int textColorPrimary = ContextCompat.getColor(context, R.color.eo);
            input.setMetTextColor(textColorPrimary);
            input.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            input.setHint("Launch times");
            input.setFloatingLabelText(null);
            input.setSingleLine(true);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.i9)
                    , getResources().getDimensionPixelSize(R.dimen.i_)
                    , getResources().getDimensionPixelSize(R.dimen.i9)
                    , getResources().getDimensionPixelSize(R.dimen.i_));
            input.setLayoutParams(layoutParams);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            final String launchTimesValue = String.valueOf(AppConfig.getLaunchTimes(getContext()));
            input.setText(launchTimesValue);

            Builder builder = new Builder(getActivity());
            builder.title = "Launch Times";
            builder.customView = input;
            builder.setPositiveButton(R.string.t6, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int newLaunchTimes;
                    // Input is trimmed and parsed as an int, so " 12 " gives 12; text that does
                    // not parse, such as an empty field, makes the click return without saving.
                    try {
                        newLaunchTimes = Integer.parseInt(input.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The info list is redrawn only when AppConfig.setLaunchTimes reports true,
                    // and only while the fragment is still attached to an activity.
                    if (AppConfig.setLaunchTimes(getContext(), newLaunchTimes)) {
                        DeveloperActivity activity = (DeveloperActivity) getActivity();
                        if (activity != null) {
                            activity.removeFinishedTasks();
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.d9, null);
            return builder.create();
        }
    }
}
