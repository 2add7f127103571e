/*
 * Shows four charge-monitor debug values from ChargeMonitorPrefs as list rows, and changes a value
 * when its row is clicked. reloadItems builds every row from the current prefs and replaces the
 * list adapter. The click listener switches on the same item ids 1 to 4 that reloadItems gives the
 * rows. Rows 1 to 3 write a pref and then call reloadItems half a second later. Row 4 opens
 * ChoosePercentDialogFragment, whose Save button writes the fake battery percent and calls
 * reloadItems on the host activity directly.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.NumberPicker;

import com.alsato.boost.resource.R;
import com.alsato.boost.chargemonitor.core.BatteryUtils;
import com.alsato.boost.chargemonitor.core.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.core.ChargeMonitorPrefs;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeMonitorDeveloperActivity extends BaseCleanLibActivity {
    /**
     * Wires the title bar's back button to finish the screen, then fills the list once; later
     * rebuilds come from the click handlers and the percent dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_monitor_developer);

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

        reloadItems();
    }

    /**
     * Each case matches an item id given to a row in reloadItems, and ids with no case do nothing.
     * Each Handler is created on the thread that delivers the click, so the delayed reloadItems
     * runs on that thread too.
     */
    private ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int itemId) {
            switch (itemId) {
                // Any stored interval of 300000 ms or more becomes 5000 ms, and anything shorter
                // becomes 300000 ms, so repeated clicks alternate: 300000 gives 5000 and 5000
                // gives 300000.
                case 1: {
                    // Switch the report interval between 5 minutes and 5 seconds
                    if (ChargeMonitorPrefs.getShowChargeReportInterval(getApplicationContext()) >= 5 * 60 * 1000) {
                        ChargeMonitorPrefs.setShowChargeReportInterval(getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setShowChargeReportInterval(getApplicationContext(), 5 * 60 * 1000);
                    }
                    // Rebuilds the rows 500 ms after the pref write so the row shows the new
                    // interval.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadItems();
                        }
                    }, 500);
                    break;
                }
                // Same toggle with a 60000 ms threshold: 60000 or more becomes 5000, and anything
                // below becomes 60000.
                case 2: {
                    // Switch the monitor interval between 1 minute and 5 seconds
                    if (ChargeMonitorPrefs.getChargeMonitorInterval(getApplicationContext()) >= 60 * 1000) {
                        ChargeMonitorPrefs.setChargeMonitorInterval(getApplicationContext(), 5 * 1000L);
                    } else {
                        ChargeMonitorPrefs.setChargeMonitorInterval(getApplicationContext(), 60 * 1000);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadItems();
                        }
                    }, 500);

                    // The pref is written first and the sampler is then stopped before it is
                    // started, so it is restarted after the new interval is stored.
                    ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(getApplicationContext());
                    chargeMonitorManager.sampler.stop();
                    chargeMonitorManager.sampler.start();

                    break;
                }

                case 3: {
                    // Storing 0 leaves the row without a date, because reloadItems formats the
                    // time only when it is above 0.
                    ChargeMonitorPrefs.setLastOverchargeAlertTime(getApplicationContext(), 0L);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadItems();
                        }
                    }, 500);
                    break;
                }

                case 4: {
                    // No delayed reload is posted here; the dialog's Save button calls reloadItems
                    // itself.
                    ChoosePercentDialogFragment.newInstance().showDialog(ChargeMonitorDeveloperActivity.this, "ChoosePercentDialogFragment");

                    break;
                }
            }
        }
    };

    /**
     * Builds all four rows in id order from the current prefs and sets a new ThinkListAdapter on
     * every call, so the earlier adapter is replaced rather than updated.
     */
    private void reloadItems() {
        List<ThinkListItem> items = new ArrayList<>();

        ThinkListTextItem chargeReportIntervalItem = new ThinkListTextItem(this, 1, "Show Charge Report Interval");
        long chargeReportInterval = ChargeMonitorPrefs.getShowChargeReportInterval(this);
        chargeReportIntervalItem.setValue(com.welvelix.common.util.UrlEncoder.formatDuration((chargeReportInterval)));
        chargeReportIntervalItem.setThinkItemClickListener(itemClickListener);
        items.add(chargeReportIntervalItem);

        ThinkListTextItem chargingMonitorInterval = new ThinkListTextItem(this, 2, "Charge Monitor Interval");
        long chargeMonitorInverval = ChargeMonitorPrefs.getChargeMonitorInterval(this);
        chargingMonitorInterval.setValue(com.welvelix.common.util.UrlEncoder.formatDuration((chargeMonitorInverval)));
        chargingMonitorInterval.setThinkItemClickListener(itemClickListener);
        items.add(chargingMonitorInterval);

        ThinkListTextItem clearLastAlertTime = new ThinkListTextItem(this, 3, "Clear Last Overcharge Alert Time");
        long lastAlertTime = ChargeMonitorPrefs.getLastOverchargeAlertTime(this);
        if(lastAlertTime > 0L) {
            Date lastAlertDate = new Date(lastAlertTime);
            // Shows the stored millisecond timestamp in the device's locale date format followed
            // by its time format, separated by a space.
            clearLastAlertTime.setValue(DateFormat.getDateFormat(this).format(lastAlertDate) + " " + DateFormat.getTimeFormat(this).format(lastAlertDate));
        }
        clearLastAlertTime.setThinkItemClickListener(itemClickListener);
        items.add(clearLastAlertTime);

        ThinkListTextItem batteryPercentItem = new ThinkListTextItem(this, 4, "Battery Percent");
        int percent = ChargeMonitorPrefs.getFakeBatteryPercent(this);
        String percentText;
        // A fake percent of 0 or more is shown with a [Fake] prefix. A negative value, such as the
        // -1 written by the dialog, means no fake is set, and the real percent from BatteryUtils
        // is shown.
        if(percent >= 0) {
            percentText = "[Fake] " + percent + "%";
        } else {
            percentText = BatteryUtils.getBatteryPercent(this) + "%";
        }
        batteryPercentItem.setValue(percentText);
        batteryPercentItem.setThinkItemClickListener(itemClickListener);
        items.add(batteryPercentItem);

        ThinkList chargeThinkList = findViewById(R.id.tl_main);
        ThinkListAdapter adapter = new ThinkListAdapter(items);
        chargeThinkList.setAdapter(adapter);
    }

    public static final class ChoosePercentDialogFragment extends ThemedDialogFragment<ChargeMonitorDeveloperActivity> {
        public static ChoosePercentDialogFragment newInstance() {
            return new ChoosePercentDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View customView = View.inflate(getActivity(), R.layout.dialog_choose_percent, null);

            final NumberPicker percentPicker = customView.findViewById(R.id.np_percent);
            // The top value 101 is one past a real percent and serves as the clear choice handled
            // in the Save listener.
            percentPicker.setMaxValue(101);
            percentPicker.setMinValue(0);
            // Starts from the current battery percent, the fake one while it is set.
            percentPicker.setValue(BatteryUtils.getBatteryPercent(getActivity()));

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getActivity());
            builder.customView = customView;
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int percent = percentPicker.getValue();
                    // A value above 100 clears the fake percent
                    if(percent > 100) {
                        // For example, picking 101 stores -1, after which reloadItems shows the
                        // real battery percent again.
                        ChargeMonitorPrefs.setFakeBatteryPercent(getActivity(), -1);
                    } else {
                        ChargeMonitorPrefs.setFakeBatteryPercent(getActivity(), percent);
                    }
                    ((ChargeMonitorDeveloperActivity)getActivity()).reloadItems();
                }
            });
            // A null listener lets Cancel close the dialog without changing the pref.
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
}
