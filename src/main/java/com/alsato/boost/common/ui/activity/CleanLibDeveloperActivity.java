/*
 * Shows a developer screen of setting lists whose items carry int ids, so one item listener and
 * one toggle listener can tell every click apart by switching on those ids. `onCreate` fills the
 * permission and feature lists once, while `loadAppItems` rebuilds the app list from stored
 * settings and is called again whenever a value it shows changes. Clicking the usage access item
 * sets a flag that makes `onResume` and `onDestroy` show a permission guide. The nested dialog
 * fragment stores a debug auto boost interval and then asks its host activity to rebuild the app
 * list.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alsato.boost.applock.ui.activity.AppLockDeveloperActivity;
import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.batterysaver.ui.activity.HibernateDeveloperActivity;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorDeveloperActivity;
import com.alsato.boost.cleanlib.R;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.cpucooler.CpuCoolerSettings;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.ui.activity.JunkCleanDeveloperActivity;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.phoneboost.BoostTimeStore;
import com.alsato.boost.similarphoto.ui.activity.SimilarPhotoDeveloperActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;

public class CleanLibDeveloperActivity extends BaseCleanLibActivity {

    /**
     * Item ids for the permission and photo entries; all ids in this class are distinct because
     * the same listeners handle the items of every list.
     */
    private static final int OPEN_USAGE_ACCESS_SETTING = 106;
    private static final int OPEN_NOTIFICATION_ACCESS_SETTING = 107;
    private static final int SIMILAR_PHOTO = 303;

    /**
     * Set only by the usage access item and never cleared here, so once set the guide appears on
     * every later resume and again on destroy.
     */
    private boolean usageAccessRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cleanlib_developer);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, "Developer")
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkListItem> thinkItemList2 = new ArrayList<>();
        ThinkList thinkListBuy = findViewById(R.id.tlv_infos);
        thinkListBuy.setAdapter(new ThinkListAdapter(thinkItemList2));

        List<ThinkListItem> thinkItemList3 = new ArrayList<>();
        // The usage access item is only added on API 23 (M) and above; on older devices the
        // permission list holds just the notification access item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ThinkListTextItem item32 = new ThinkListTextItem(this, OPEN_USAGE_ACCESS_SETTING, "Open System Usage Setting");
            item32.setThinkItemClickListener(itemClickListener);
            thinkItemList3.add(item32);
        }

        ThinkListTextItem item35 = new ThinkListTextItem(this, OPEN_NOTIFICATION_ACCESS_SETTING, "Open Notification Access Setting");
        item35.setThinkItemClickListener(itemClickListener);
        thinkItemList3.add(item35);

        ThinkList thinkListPermission = findViewById(R.id.tlv_common);
        thinkListPermission.setAdapter(new ThinkListAdapter(thinkItemList3));

        // Fills the app list now; the same method runs again after changes so its values are
        // reread from settings.
        loadAppItems();

        List<ThinkListItem> thinkItemList = new ArrayList<>();

        ThinkListTextItem item31 = new ThinkListTextItem(this, APP_LOCK, "App Lock");
        item31.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item31);

        ThinkListTextItem item33 = new ThinkListTextItem(this, SIMILAR_PHOTO, "Similar Photos");
        item33.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item33);

        ThinkListTextItem item37 = new ThinkListTextItem(this, CHARGE_MONITOR, "Charge Monitor");
        item37.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item37);

        ThinkListTextItem item34 = new ThinkListTextItem(this, HIBERNATE_APP, "Hibernate Apps");
        item34.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item34);

        ThinkListTextItem item36 = new ThinkListTextItem(this, JUNK_CLEAN, "Junk Clean");
        item36.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item36);

        ThinkList thinkListFeatures = findViewById(R.id.tlv_features);
        thinkListFeatures.setAdapter(new ThinkListAdapter(thinkItemList));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when the user comes back from the usage access settings opened by the item click,
        // as well as on any other resume once the flag is set.
        if (usageAccessRequested) {
            PermissionGuideUtils.showPermissionGuide(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Shown before `super.onDestroy()` so the activity is still valid when the guide is
        // requested.
        if (usageAccessRequested) {
            PermissionGuideUtils.showPermissionGuide(this);
        }

        super.onDestroy();
    }
    
    /**
     * Builds a fresh item list and a new adapter on each call, replacing the previous adapter, so
     * every displayed value reflects the settings at call time.
     */
    private void loadAppItems() {
        List<ThinkListItem> thinkItemList = new ArrayList<>();

        ThinkListTextItem item22 = new ThinkListTextItem(this, RESET_PHONE_BOOST_RECORD, "Reset Optimize Record");
        item22.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item22);

        ToggleItem boostAlwaysEnableToggle = new ToggleItem(this, OPTIMIZE_ALWAYS, "Always Do Optimize",
                CommonSettings.isAlwaysOptimizeEnabled(this));
        boostAlwaysEnableToggle.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(boostAlwaysEnableToggle);

        ThinkListTextItem item24 = new ThinkListTextItem(this, CLEAR_HAS_ENTERED_ENABLE_FEATURES_PAGE, "Reset Enable Features Page");
        item24.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item24);

        ThinkListTextItem item26 = new ThinkListTextItem(this, CLEAR_SAVED_SPACE_SUM, "Clear Cleaned Size Sum");
        // The stored saved-space total is formatted for display, so it must be recomputed by
        // calling this method again after a reset.
        String sizeText = UrlEncoder.formatFileSize(CommonSettings.getSavedSpaceSum(this));
        item26.setValue(sizeText);
        item26.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(item26);

        ThinkListTextItem changeAutoBoostIntervalItem = new ThinkListTextItem(this, CHANGE_AUTO_BOOST_INTERVAL, "Change Auto PhoneBoost Interval");
        // Integer division back to seconds: 30000 shows "30 s", 1500 shows "1 s". The debug
        // interval that the dialog below sets wins when it is set, as it does for auto boost.
        long intervalMillis = AutoBoostSettings.getDebugAutoBoostInterval(this);
        // A debug value of zero or less counts as unset, so the regular interval is shown instead.
        if (intervalMillis <= 0) {
            intervalMillis = AutoBoostSettings.getAutoBoostInterval(this);
        }
        String interval = intervalMillis / 1000 + " s";
        changeAutoBoostIntervalItem.setValue(interval);
        changeAutoBoostIntervalItem.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(changeAutoBoostIntervalItem);

        ThinkListTextItem notificationCleanDebug = new ThinkListTextItem(this, NOTIFICATION_CLEAN_DEBUG, "Enable NC Debug");
        // Shown as the text "true" or "false"; the click handler flips this flag and reloads the
        // list to update it.
        notificationCleanDebug.setValue(String.valueOf(NotificationCleanPrefs.isDebugEnabled(this)));
        notificationCleanDebug.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(notificationCleanDebug);

        ToggleItem alwaysEnableAddShortcutToggle = new ToggleItem(this, ALWAYS_ADD_SHORTCUT, "Always Add Shortcut",
                CommonSettings.isAlwaysAddShortcutEnabled(this));
        alwaysEnableAddShortcutToggle.setToggleButtonClickListener(toggleButtonClickListener);
        thinkItemList.add(alwaysEnableAddShortcutToggle);

        ThinkList thinkListApp = findViewById(R.id.tlv_app);
        thinkListApp.setAdapter(new ThinkListAdapter(thinkItemList));
    }

    /**
     * Handles clicks from all three lists; the switch compares the value received with the ids
     * passed to the item constructors, and unmatched values do nothing.
     */
    private ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemPosition) {
            switch (itemPosition) {
                case RESET_PHONE_BOOST_RECORD: {
                    // Resets the last boost, junk clean and cool-down times to 0 and the last
                    // temperature to 0f; no list reload follows because none of these values is
                    // displayed here.
                    long initialTime = 0L;
                    BoostTimeStore.saveBoostTime(CleanLibDeveloperActivity.this, initialTime);
                    JunkCleanPrefs.setLastCleanJunkTime(CleanLibDeveloperActivity.this, initialTime);
                    CpuCoolerSettings.setLastCoolDownTemperature(CleanLibDeveloperActivity.this, 0f);
                    CpuCoolerSettings.setLastCoolDownTime(CleanLibDeveloperActivity.this, initialTime);
                    break;
                }

                case CLEAR_SAVED_SPACE_SUM: {
                    // Reset first, then rebuild, so the item value shows the new total.
                    CommonSettings.resetSavedSpaceSum(CleanLibDeveloperActivity.this);

                    loadAppItems();
                    break;
                }

                case CHANGE_AUTO_BOOST_INTERVAL: {
                    // The fragment refreshes the list itself when its input is accepted, so
                    // nothing is reloaded here.
                    AutoBoostIntervalDialogFragment dialogFragment = AutoBoostIntervalDialogFragment.newInstance();
                    dialogFragment.showDialog(CleanLibDeveloperActivity.this, "ChangeAutoBoostIntervalDialogFragment");
                    break;
                }

                case NOTIFICATION_CLEAN_DEBUG: {
                    // Reads the current flag and writes its negation, so each click toggles it.
                    NotificationCleanPrefs.setDebugEnabled(CleanLibDeveloperActivity.this,
                            !NotificationCleanPrefs.isDebugEnabled(CleanLibDeveloperActivity.this));

                    // A `Handler` created without a looper argument posts to this thread's looper,
                    // the main thread here, and the list is rebuilt 500 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadAppItems();
                        }
                    }, 500);
                    break;
                }

                // Feature items only open their own developer activities and change no state here.
                case APP_LOCK: {
                    Intent intent = new Intent(CleanLibDeveloperActivity.this, AppLockDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }

                case SIMILAR_PHOTO: {
                    Intent intent = new Intent(CleanLibDeveloperActivity.this, SimilarPhotoDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }

                case CHARGE_MONITOR: {
                    Intent intent = new Intent(CleanLibDeveloperActivity.this, ChargeMonitorDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }

                case HIBERNATE_APP: {
                    Intent intent = new Intent(CleanLibDeveloperActivity.this, HibernateDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }

                case JUNK_CLEAN: {
                    Intent intent = new Intent(CleanLibDeveloperActivity.this, JunkCleanDeveloperActivity.class);
                    startActivity(intent);
                    break;
                }

                case CLEAR_HAS_ENTERED_ENABLE_FEATURES_PAGE: {
                    // Both prompt flags are cleared through the application context, and the toast
                    // confirms it since the list shows no value for them.
                    CommonSettings.setAutoBoostPromptShown(getApplicationContext(), false);
                    CommonSettings.setChargeMonitorPromptShown(getApplicationContext(), false);
                    Toast.makeText(getApplicationContext(), "Cleared!", Toast.LENGTH_SHORT).show();
                    break;
                }

                case OPEN_USAGE_ACCESS_SETTING: {
                    // The flag is set before opening the guide so the permission guide appears
                    // when this activity resumes.
                    usageAccessRequested = true;
                    PermissionGuideUtils.showUsageGuide(CleanLibDeveloperActivity.this);
                    break;
                }

                case OPEN_NOTIFICATION_ACCESS_SETTING: {
                    // Unlike the usage item, this path sets no flag, so no guide follows on
                    // resume.
                    BindNotificationDialogActivity.start(CleanLibDeveloperActivity.this);
                    break;
                }
            }
        }
    };

    /**
     * Persists the new checked state for the two toggles; `onBeforeToggle` returns true for every
     * position, so no toggle change is ever vetoed.
     */
    private ToggleItem.ToggleButtonClickListener toggleButtonClickListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public void onToggleChanged(int position, boolean checked) {
            switch (position) {
                case OPTIMIZE_ALWAYS: {
                    CommonSettings.setAlwaysOptimizeEnabled(CleanLibDeveloperActivity.this, checked);
                    break;
                }

                case ALWAYS_ADD_SHORTCUT: {
                    CommonSettings.setAlwaysAddShortcutEnabled(CleanLibDeveloperActivity.this, checked);
                    break;
                }
            }
        }

        @Override
        public boolean onBeforeToggle(int position, boolean checked) {
            return true;
        }
    };

    /**
     * Asks for an interval in seconds and stores it in milliseconds as the debug auto boost
     * interval, then refreshes the host's app list.
     */
    public static final class AutoBoostIntervalDialogFragment extends ThemedDialogFragment<CleanLibDeveloperActivity> {

        /**
         * Created in `onCreateDialog`; it stays null if that method ran without a context.
         */
        private MaterialEditText intervalEditText;

        public static AutoBoostIntervalDialogFragment newInstance() {
            return new AutoBoostIntervalDialogFragment();
        }

        /**
         * Replacing the positive button's listener after the dialog exists stops the `AlertDialog`
         * from dismissing on every click, so invalid input can keep the dialog open until
         * `dismiss()` is called.
         */
        @Override
        public void onResume() {
            super.onResume();

            AlertDialog alertDialog = (AlertDialog) getDialog();
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The host cast relies on this fragment only being shown from
                    // `CleanLibDeveloperActivity`.
                    CleanLibDeveloperActivity activity = (CleanLibDeveloperActivity) getActivity();

                    String inputText = intervalEditText.getText().toString();
                    // Empty input shakes the field and leaves the dialog open with nothing saved.
                    if (TextUtils.isEmpty(inputText)) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        intervalEditText.startAnimation(animation);
                        return;
                    }

                    long interval;
                    try {
                        // Input is trimmed before parsing; text with a decimal point such as
                        // "1.5", which the keyboard allows, throws here and takes the shake path
                        // instead.
                        interval = Long.parseLong(inputText.trim());
                    } catch (NumberFormatException e) {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        intervalEditText.startAnimation(animation);
                        return;
                    }
                    // Seconds become milliseconds: an input of 30 stores 30000, which the list
                    // then shows as "30 s".
                    AutoBoostSettings.setDebugAutoBoostInterval(activity, interval * 1000);

                    // Calls the outer class's private `loadAppItems` so the interval item displays
                    // the value just saved before the dialog closes.
                    activity.loadAppItems();

                    dismiss();
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a context it returns the base `buildDialog()` result and never creates the
            // edit text.
            if (getContext() == null) {
                return buildDialog();
            }

            intervalEditText = new MaterialEditText(getContext());
            intervalEditText.setMetTextColor(ContextCompat.getColor(getContext(), R.color.th_dialog_content_text));
            intervalEditText.setFloatingLabel(2);
            intervalEditText.setHint("Interval seconds");
            intervalEditText.setFloatingLabelText(null);
            // Number input with the decimal flag: the keyboard offers digits and a point, but only
            // whole numbers pass the later parse.
            intervalEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            intervalEditText.setSingleLine(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Horizontal and vertical dialog padding dimensions are applied as margins so the
            // field lines up with the dialog's other content.
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.th_dialog_content_padding_vertical));
            intervalEditText.setLayoutParams(layoutParams);

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity());
            builder.title = "Auto PhoneBoost Interval";
            builder.customView = intervalEditText;

            // The positive button needs a listener here so the `AlertDialog` creates the button at
            // all; the real handling is attached in `onResume`.
            return builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing, it will be override in onResume
                        }
                    }).create();
        }
    }

    /**
     * Ids for the app list and feature items, matched by the listeners above; they must stay
     * unique across every list, since one switch serves all of them.
     */
    private static final int OPTIMIZE_ALWAYS = 202;
    private static final int RESET_PHONE_BOOST_RECORD = 201;
    private static final int CLEAR_SAVED_SPACE_SUM = 206;
    private static final int ALWAYS_ADD_SHORTCUT = 209;
    private static final int CHANGE_AUTO_BOOST_INTERVAL = 207;
    private static final int NOTIFICATION_CLEAN_DEBUG = 208;
    private static final int CLEAR_HAS_ENTERED_ENABLE_FEATURES_PAGE = 205;
    private static final int CHARGE_MONITOR = 305;
    private static final int HIBERNATE_APP = 306;
    private static final int JUNK_CLEAN = 307;
    private static final int APP_LOCK = 301;
}
