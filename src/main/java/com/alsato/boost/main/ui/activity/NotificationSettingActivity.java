/*
 * Builds a settings screen that lists the junk-clean reminder frequency and on/off switches for
 * three other reminders, reading each value from ReminderSettings when the list is built. onCreate
 * sets up the title bar and calls populateList, which makes a new adapter from the current
 * settings every time it runs. Switching a toggle writes the new state straight to
 * ReminderSettings through reminderToggleListener. Tapping the frequency row opens
 * ReminderFrequencyDialogFragment, whose choice is saved through ReminderManager before
 * populateList is called again to show it. The item ids 100 and 103 to 105 tie the rows built in
 * populateList to the branches in both listeners.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.reminder.business.ReminderManager;
import com.alsato.boost.reminder.business.ReminderSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseCleanLibActivity {

    private static final ThLogger LOG = ThLogger.forClass(NotificationSettingActivity.class);

    /**
     * Shared by all three toggle rows; it tells them apart by the item id each ToggleItem was
     * built with in populateList.
     */
    private final ToggleItem.ToggleButtonClickListener reminderToggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public final boolean onBeforeToggle(int itemId, boolean isOn) {
            return true;
        }

        @Override
        public final void onToggleChanged(int itemId, boolean isOn) {
            // Each id maps to one reminder: 103 is phone boost, 104 is CPU cooler and 105 is
            // battery saver; any other id is ignored. The analytics event is sent only when a
            // reminder is turned off, never when it is turned on.
            if (itemId == 103) {
                if (isOn) {
                    ReminderSettings.setPhoneBoostReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                } else {
                    ReminderSettings.setPhoneBoostReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);

                    AnalyticsManager.getInstance().sendEvent("disable_phone_boost_reminder", null);
                }
            } else if (itemId == 104) {
                if (isOn) {
                    ReminderSettings.setCpuCoolerReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                } else {
                    ReminderSettings.setCpuCoolerReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);

                    AnalyticsManager.getInstance().sendEvent("disable_cpu_cooler_reminder", null);
                }
            } else if (itemId == 105) {
                if (isOn) {
                    ReminderSettings.setBatterySaverReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, true);
                } else {
                    ReminderSettings.setBatterySaverReminderEnabled(ReminderManager.getInstance(NotificationSettingActivity.this).context, false);

                    AnalyticsManager.getInstance().sendEvent("disable_battery_saver_reminder", null);
                }
            }
        }
    };

    /**
     * Only the frequency row (id 100) gets this listener, so the id check is a guard; a tap opens
     * the dialog under the tag "ReminderFrequencyDialogFragment".
     */
    private final ThinkListItem.OnThinkItemClickListener frequencyClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int itemId) {
            if (itemId == 100) {
                ReminderFrequencyDialogFragment.newInstance().showDialog(NotificationSettingActivity.this, "ReminderFrequencyDialogFragment");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_setting);

        TitleBar titleBar = findViewById(R.id.title_bar);
        // The back button just finishes the activity, and the title bar is drawn with no
        // elevation.
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_notification_setting)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                }).setTitleElevation(0.0f).apply();

        // Builds the rows only after setContentView, since populateList looks up the ThinkList in
        // this layout.
        populateList();
    }

    /**
     * Rebuilds every row and a new adapter from the stored settings, so it can be called again
     * after a change, as the frequency dialog does, and the screen then shows the saved values.
     * The toggles made here start in the state read from ReminderSettings.
     */
    private void populateList() {
        List<ThinkListItem> thinkItemList = new ArrayList<>();
        ThinkListTextItem frequncyThinkItem = new ThinkListTextItem(this, 100, getString(R.string.title_junk_reminder_frequency));
        String[] frequencyArray = getResources().getStringArray(R.array.desc_junk_reminder_frequency);
        // The stored frequency is an index into the description array. With four entries, index 3
        // shows the fourth text, while index 4 fails the check below, logs an error and leaves the
        // row with no comment.
        int frequencyIdx = ReminderSettings.getJunkCleanReminderFrequency(
                ReminderManager.getInstance(this).context);
        if (frequencyIdx <= frequencyArray.length - 1) {
            frequncyThinkItem.setComment(frequencyArray[frequencyIdx]);
        } else {
            LOG.error("frequencyIdx out of bounds!");
        }

        frequncyThinkItem.setThinkItemClickListener(frequencyClickListener);

        thinkItemList.add(frequncyThinkItem);

        ToggleItem memoryThinkItem = new ToggleItem(this, 103, getString(R.string.title_phone_boost_reminder),
                ReminderSettings.isPhoneBoostReminderEnabled(ReminderManager.getInstance(this).context));
        memoryThinkItem.setComment(getString(R.string.comment_memory_reminder));
        memoryThinkItem.setToggleButtonClickListener(reminderToggleListener);
        thinkItemList.add(memoryThinkItem);

        ToggleItem cpuThinkItem = new ToggleItem(this, 104, getString(R.string.title_cpu_cooler_reminder),
                ReminderSettings.isCpuCoolerReminderEnabled(ReminderManager.getInstance(this).context));
        cpuThinkItem.setComment(getString(R.string.comment_cpu_reminder));
        cpuThinkItem.setToggleButtonClickListener(reminderToggleListener);
        thinkItemList.add(cpuThinkItem);

        ToggleItem batteryThinkItem = new ToggleItem(this, 105, getString(R.string.title_battery_saver),
                ReminderSettings.isBatterySaverReminderEnabled(ReminderManager.getInstance(this).context));
        batteryThinkItem.setComment(getString(R.string.comment_battery_reminder));
        batteryThinkItem.setToggleButtonClickListener(reminderToggleListener);
        thinkItemList.add(batteryThinkItem);

        // A new adapter on every call replaces the previous one, so rows from an earlier call are
        // dropped.
        ThinkListAdapter thinkItemAdapter = new ThinkListAdapter(thinkItemList);

        ThinkList remindTl = findViewById(R.id.tl_enable);
        remindTl.setAdapter(thinkItemAdapter);
    }

    /**
     * Lists every entry of the same description array used by populateList; a tap saves the chosen
     * position as the junk-clean reminder frequency.
     */
    public static final class ReminderFrequencyDialogFragment extends ThemedDialogFragment<NotificationSettingActivity> {

        public static ReminderFrequencyDialogFragment newInstance() {
            return new ReminderFrequencyDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ListItem> itemList = new ArrayList<>();
            String[] frequencyArray = getResources().getStringArray(R.array.desc_junk_reminder_frequency);
            // Each ListItem gets its array position as its id, so the position passed to the click
            // listener equals the index that is stored and later read back by populateList.
            for (int i = 0; i < frequencyArray.length; i++) {
                itemList.add(new ListItem(i, frequencyArray[i]));
            }

            return new Builder(getActivity())
                    .setTitle(R.string.title_junk_reminder_frequency)
                    .setItemsList(itemList, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            NotificationSettingActivity activity = (NotificationSettingActivity) getActivity();

                            // getActivity returns null when the fragment is not attached, and the
                            // tap is then dropped without saving anything.
                            if (activity == null) {
                                return;
                            }

                            // Only positions 0 to 3 are handled; if the array has more entries,
                            // picking a later one saves nothing and refreshes nothing. Each case
                            // saves the choice, refreshes the list, then logs the position as a
                            // string parameter.
                            switch (which) {
                                case 0: {
                                    ReminderManager.getInstance(activity).setJunkCleanReminderFrequency(0);
                                    // Runs after the frequency is saved, so the rebuilt list reads the
                                    // setting as that call left it.
                                    activity.populateList();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency", new AnalyticsManager.ParamBuilder()
                                            .put("junk_clean_reminder_frequency", "0")
                                            .params);
                                    break;
                                }
                                case 1: {
                                    ReminderManager.getInstance(activity).setJunkCleanReminderFrequency(1);
                                    activity.populateList();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency", new AnalyticsManager.ParamBuilder()
                                            .put("junk_clean_reminder_frequency", "1")
                                            .params);
                                    break;
                                }
                                case 2: {
                                    ReminderManager.getInstance(activity).setJunkCleanReminderFrequency(2);
                                    activity.populateList();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency", new AnalyticsManager.ParamBuilder()
                                            .put("junk_clean_reminder_frequency", "2")
                                            .params);
                                    break;
                                }
                                case 3: {
                                    ReminderManager.getInstance(activity).setJunkCleanReminderFrequency(3);
                                    activity.populateList();
                                    AnalyticsManager.getInstance().sendEvent("click_junk_reminder_frequency", new AnalyticsManager.ParamBuilder()
                                            .put("junk_clean_reminder_frequency", "3")
                                            .params);
                                    break;
                                }
                            }
                        }
                    })
                    .create();
        }
    }
}
