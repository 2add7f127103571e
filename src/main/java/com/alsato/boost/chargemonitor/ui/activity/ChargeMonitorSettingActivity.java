/*
 * Presents the charge-monitor settings as two lists: a general list with the monitor on/off
 * toggle, and an overcharge-alert list with the alert toggle, ringtone, vibrate toggle and
 * do-not-disturb window. onStart builds the general list and calls refreshOverchargeAlertList,
 * which rebuilds the alert list from ChargeMonitorPrefs and ChargeMonitorManager and then updates
 * the mask drawn over it while monitoring is off. The toggle and click listeners share item ids 1
 * to 5 with the rows, write each change through the manager or prefs, and rebuild the alert list.
 * The ringtone row round-trips through ChooseRingtoneActivity and the presenter. Two dialog
 * fragments edit the do-not-disturb window or offer to enable the alert, and both call back into
 * refreshOverchargeAlertList on the host activity.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.NumberPicker;

import com.alsato.boost.resource.R;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.ui.contract.ChargeMonitorSettingContract;
import com.alsato.boost.chargemonitor.ui.presenter.ChargeMonitorSettingPresenter;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.Locale;

/**
 * The main activity for all the charge monitoring related settings.
 */
@RequiresPresenter(ChargeMonitorSettingPresenter.class)
public class ChargeMonitorSettingActivity extends BaseCleanLibActivity<ChargeMonitorSettingContract.ChargeMonitorSettingPresenterApi>
        implements ChargeMonitorSettingContract.ChargeMonitorSettingView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_monitor_settings);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.charge_monitor)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        Intent intent = getIntent();
        boolean promptEnableOverchargeAlert = false;
        // The prompt extra is read only on a fresh start. When savedInstanceState is present the
        // activity is being recreated, so this code does not show the prompt a second time.
        if (intent != null && savedInstanceState == null) {
            promptEnableOverchargeAlert = intent.getBooleanExtra("prompt_enable_overcharge_alert", false);
        }

        if (promptEnableOverchargeAlert) {
            EnableOverchargeAlertDialogFragment fragment = EnableOverchargeAlertDialogFragment.newInstance();
            fragment.showDialog(this, "PromptEnableOverchargeAlertDialogFragment");
        }
    }

    /**
     * Rebuilds both lists each time the screen becomes visible, so all values are read again when
     * the user returns to it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ThinkListAdapter adapter = new ThinkListAdapter();
        // Item id 1 is the monitor switch handled in toggleListener case 1; its checked state
        // comes from the manager's isMonitoringEnabled.
        ToggleItem generalItem = new ToggleItem(this, 1, getString(R.string.charge_monitor),
                ChargeMonitorManager.getInstance(this).isMonitoringEnabled());
        generalItem.setComment(getString(R.string.enable_charge_monitor_desc));
        generalItem.setToggleButtonClickListener(toggleListener);
        adapter.addItem(generalItem);

        ThinkList mainThinkList = findViewById(R.id.tl_general);
        mainThinkList.setAdapter(adapter);

        refreshOverchargeAlertList();
    }

    /**
     * Creates a fresh adapter with rows 2 to 5 on every call, reading each value again, and ends
     * by updating the mask; changes made on this screen become visible through this method.
     */
    private void refreshOverchargeAlertList() {
        ThinkListAdapter adapter = new ThinkListAdapter();

        ToggleItem alertItem = new ToggleItem(this, 2, getString(R.string.overcharge_alert),
                ChargeMonitorPrefs.isOverchargeAlertEnabled(ChargeMonitorManager.getInstance(this).appContext));
        alertItem.setToggleButtonClickListener(toggleListener);
        adapter.addItem(alertItem);

        ThinkListTextItem chooseRingtoneItem = new ThinkListTextItem(this, 3, getString(R.string.ringtone));
        ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(this);
        Ringtone currentRingtone = chargeMonitorManager.getRingtone();
        String ringtoneTitle;
        // A null ringtone from the manager is shown as the none string instead of a title.
        if(currentRingtone != null) {
            ringtoneTitle = currentRingtone.getTitle(chargeMonitorManager.appContext);
        } else {
            ringtoneTitle = chargeMonitorManager.appContext.getResources().getString(R.string.none);
        }
        chooseRingtoneItem.setComment(ringtoneTitle);
        chooseRingtoneItem.setThinkItemClickListener(itemClickListener);
        adapter.addItem(chooseRingtoneItem);

        ToggleItem vibrateToggleItem = new ToggleItem(this, 4, getString(R.string.vibrate),
                ChargeMonitorPrefs.isOverchargeVibrateEnabled(ChargeMonitorManager.getInstance(this).appContext));
        vibrateToggleItem.setToggleButtonClickListener(toggleListener);
        adapter.addItem(vibrateToggleItem);

        ThinkListTextItem doNotDisturbItem = new ThinkListTextItem(this, 5, getString(R.string.do_not_disturb));
        doNotDisturbItem.setThinkItemClickListener(itemClickListener);
        long beginTime = ChargeMonitorPrefs.getDoNotDisturbBeginTime(this);
        long endTime = ChargeMonitorPrefs.getDoNotDisturbEndTime(this);
        // Do-not-disturb times are stored as milliseconds since midnight and split into hours and
        // zero-padded minutes. For example, 27000000 gives 27000000 / 3600000 = 7 hours and
        // 1800000 / 60000 = 30 minutes, shown as 7:30. A begin of 79200000 with that end reads
        // 22:00 - 7:30.
        doNotDisturbItem.setComment((beginTime / (1000 * 3600)) + ":" + String.format(Locale.getDefault(), "%02d",((beginTime % (1000 * 3600)) / (1000 * 60))) + " - " +
                (endTime / (1000 * 3600)) + ":" + String.format(Locale.getDefault(), "%02d",((endTime % (1000 * 3600)) / (1000 * 60))));
        adapter.addItem(doNotDisturbItem);

        ThinkList overchargeAlertThinkList = findViewById(R.id.tl_overcharge_alert);
        overchargeAlertThinkList.setAdapter(adapter);

        refreshOverchargeMask();
    }

    /**
     * The mask is visible whenever monitoring is disabled, whatever the alert pref says, and
     * hidden otherwise.
     */
    private void refreshOverchargeMask() {
        View overchargeAlertDisableMask = findViewById(R.id.overcharge_alert_disable_mask);
        boolean enable = ChargeMonitorManager.getInstance(this).isMonitoringEnabled();
        if(enable) {
            overchargeAlertDisableMask.setVisibility(View.GONE);
        } else {
            overchargeAlertDisableMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 1 is the one the ringtone row uses to start ChooseRingtoneActivity. A cancelled
     * result, a missing intent or a missing URI leaves the stored ringtone unchanged; otherwise
     * the presenter saves the URI and the list is rebuilt to show the new title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if(resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                Uri pickedUri = data.getData();
                if (pickedUri == null) {
                    return;
                }

                presenterHolder.getPresenter().saveRingtone(pickedUri);
                // onStart has rebuilt the list before this result arrives.
                refreshOverchargeAlertList();
            }
        }
    }

    /**
     * onBeforeToggle returns true for every item, so each toggle may flip, and onToggleChanged
     * then applies the new state by item id. Ids 3 and 5 are text rows and have no case here.
     */
    private ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onBeforeToggle(int itemId, boolean isChecked) {
            return true;
        }

        @Override
        public final void onToggleChanged(int itemId, boolean isChecked) {
            switch (itemId) {
                case 1: {
                    // Turning monitoring on goes through enableOverchargeAlert on the manager.
                    // Turning it off writes the enabled pref to false directly and sends the
                    // disable_charge_monitor analytics event.
                    if (isChecked) {
                        ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this).enableOverchargeAlert();
                    } else {
                        ChargeMonitorPrefs.setChargeMonitorEnabled(
                                ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this).appContext, false);
                        AnalyticsManager.getInstance().sendEvent("disable_charge_monitor", null);
                    }

                    // Enabling also turns the overcharge alert on, so its row is rebuilt with the mask.
                    refreshOverchargeAlertList();

                    break;
                }
                case 2: {
                    ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this)
                            .setOverchargeAlertEnabled(isChecked);
                    break;
                }
                case 4: {
                    ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this);
                    chargeMonitorManager.setVibrateEnabled(isChecked);
                    Uri ringtoneUri = ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this).getRingtoneUri();
                    // Without vibration a silent ringtone would give no alert, so fall back to the default one
                    if(!isChecked) {
                        if(ringtoneUri != null && "content://none".equals(ringtoneUri.toString())) {
                            ChargeMonitorManager manager = ChargeMonitorManager.getInstance(ChargeMonitorSettingActivity.this);
                            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(manager.appContext,
                                    RingtoneManager.TYPE_NOTIFICATION);
                            ChargeMonitorPrefs.setOverchargeRingtoneUri(manager.appContext, defaultRingtoneUri);

                            // The rebuild runs 500 ms later and is skipped if the activity is
                            // finishing, so the ringtone row picks up the new default title.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ChargeMonitorSettingActivity.this.isFinishing()) {
                                        return;
                                    }

                                    refreshOverchargeAlertList();
                                }
                            }, 500);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Handles the two text rows: id 3 opens the ringtone chooser and id 5 opens the do-not-disturb
     * dialog.
     */
    private ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int itemId) {
            switch (itemId) {
                case 3: {
                    Intent intent = new Intent(ChargeMonitorSettingActivity.this, ChooseRingtoneActivity.class);
                    ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(getApplicationContext());
                    // The current URI is passed under current_ringtone_uri, and the choice comes
                    // back through onActivityResult with request code 1.
                    intent.putExtra("current_ringtone_uri", chargeMonitorManager.getRingtoneUri());
                    startActivityForResult(intent, 1);
                    break;
                }

                case 5: {
                    DoNotDisturbSettingDialogFragment fragment = DoNotDisturbSettingDialogFragment.newInstance();
                    fragment.showDialog(ChargeMonitorSettingActivity.this, "DoNotDisturbSettingDialogFragment");
                    break;
                }
            }
        }
    };

    /**
     * Edits the do-not-disturb window with four pickers for the begin and end hour and minute. The
     * pickers start from the stored values, and OK saves them.
     */
    public static final class DoNotDisturbSettingDialogFragment extends ThemedDialogFragment<ChargeMonitorSettingActivity> {
        public static DoNotDisturbSettingDialogFragment newInstance() {
            return new DoNotDisturbSettingDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View customView = View.inflate(getActivity(), R.layout.dialog_do_not_disturb_setting, null);

            // Sixty labels from 00 to 59 give one label for each value in the minute pickers' 0 to
            // 59 range, so single-digit minutes show a leading zero.
            String[] pickerDisplayedValues = new String[60];
            for(int i = 0; i < 60; i++) {
                pickerDisplayedValues[i] = String.format(Locale.getDefault(), "%02d", i);
            }

            final NumberPicker beginTimeHourPicker = customView.findViewById(R.id.np_begin_time_hour);
            // With wrapping off, scrolling stops at 0 and 23 instead of jumping from 23 back to 0.
            beginTimeHourPicker.setWrapSelectorWheel(false);
            beginTimeHourPicker.setMaxValue(23);
            beginTimeHourPicker.setMinValue(0);

            final NumberPicker beginTimeMinutePicker = customView.findViewById(R.id.np_begin_time_minute);
            beginTimeMinutePicker.setWrapSelectorWheel(false);
            beginTimeMinutePicker.setMaxValue(59);
            beginTimeMinutePicker.setMinValue(0);
            beginTimeMinutePicker.setDisplayedValues(pickerDisplayedValues);

            final NumberPicker endTimeHourPicker = customView.findViewById(R.id.np_end_time_hour);
            endTimeHourPicker.setWrapSelectorWheel(false);
            endTimeHourPicker.setMaxValue(23);
            endTimeHourPicker.setMinValue(0);

            final NumberPicker endTimeMinutePicker = customView.findViewById(R.id.np_end_time_minute);
            endTimeMinutePicker.setWrapSelectorWheel(false);
            endTimeMinutePicker.setMaxValue(59);
            endTimeMinutePicker.setMinValue(0);
            endTimeMinutePicker.setDisplayedValues(pickerDisplayedValues);

            long beginTime = ChargeMonitorPrefs.getDoNotDisturbBeginTime(getActivity());
            long endTime = ChargeMonitorPrefs.getDoNotDisturbEndTime(getActivity());
            // Splits the stored milliseconds the same way as the list row, so 79200000 sets hour
            // 22 and minute 0.
            beginTimeHourPicker.setValue((int)(beginTime / (1000 * 3600)));
            beginTimeMinutePicker.setValue((int)((beginTime % (1000 * 3600)) / (1000 * 60)));
            endTimeHourPicker.setValue((int)(endTime / (1000 * 3600)));
            endTimeMinutePicker.setValue((int)((endTime % (1000 * 3600)) / (1000 * 60)));

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext())
                    .setTitle(R.string.do_not_disturb);
            builder.customView = customView;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Converts back to milliseconds since midnight in int arithmetic before
                    // widening to long; the largest result, 23:59, is 82800000 + 3540000 =
                    // 86340000, which fits in an int. Begin and end are saved as picked, so 22:00
                    // - 07:00 is stored with begin above end.
                    long newBeginTime = beginTimeHourPicker.getValue() * 3600 * 1000 +
                            beginTimeMinutePicker.getValue() * 60 * 1000;
                    long newEndTime = endTimeHourPicker.getValue() * 3600 * 1000 +
                            endTimeMinutePicker.getValue() * 60 * 1000;

                    ChargeMonitorPrefs.setDoNotDisturbBeginTime(getActivity(), newBeginTime);
                    ChargeMonitorPrefs.setDoNotDisturbEndTime(getActivity(), newEndTime);

                    ((ChargeMonitorSettingActivity)getActivity()).refreshOverchargeAlertList();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Asks whether to turn on the overcharge alert; onCreate shows it when the launching intent
     * sets prompt_enable_overcharge_alert.
     */
    public static final class EnableOverchargeAlertDialogFragment extends ThemedDialogFragment<ChargeMonitorSettingActivity> {
        public static EnableOverchargeAlertDialogFragment newInstance() {
            return new EnableOverchargeAlertDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity());
            builder.setTitle(R.string.overcharge_alert);
            builder.messageResId = R.string.msg_enable_overcharge_alert;
            builder.setPositiveButton(R.string.enable_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Enables the alert through the manager, then rebuilds the alert list so the
                    // toggle shows the new state.
                    ChargeMonitorManager.
                            getInstance(getActivity()).setOverchargeAlertEnabled(true);
                    ((ChargeMonitorSettingActivity)getActivity()).refreshOverchargeAlertList();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Called through the view contract when monitoring has been enabled; rebuilding the alert list
     * also updates the mask.
     */
    @Override
    public void onChargeMonitorEnabled() {
        refreshOverchargeAlertList();
    }

    /**
     * Returns the activity itself as the view's context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
