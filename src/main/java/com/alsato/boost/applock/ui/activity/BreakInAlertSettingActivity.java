package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Break-in alert settings: alerts on or off, and after how many wrong attempts a photo is taken
 * (BreakInManager.lockTypes holds the choices, wrong_password_entries_count their labels). Both
 * are sent to the monitor as config 12.
 */
public class BreakInAlertSettingActivity extends LockableActivity {
    private static final int ITEM_ID_ENABLED = 1;
    private static final int ITEM_ID_ATTEMPTS = 2;

    private ThinkListTextItem attemptsItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_break_in_alert_setting);

        ((TitleBar) findViewById(R.id.title_bar)).getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.setting)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        List<ThinkListItem> items = new ArrayList<>();
        ToggleItem enabledItem = new ToggleItem(this, ITEM_ID_ENABLED,
                getString(R.string.title_break_in_alerts), AppLockSettings.isBreakInAlertsEnabled(this));
        enabledItem.setToggleButtonClickListener(new ToggleItem.ToggleButtonClickListener() {
            @Override
            public boolean onBeforeToggle(int id, boolean isOn) {
                return true;
            }

            @Override
            public void onToggleChanged(int id, boolean isOn) {
                AppLockSettings.getInstance(BreakInAlertSettingActivity.this).setBreakInAlertsEnabled(isOn);
            }
        });
        items.add(enabledItem);

        attemptsItem = new ThinkListTextItem(this, ITEM_ID_ATTEMPTS, getString(R.string.item_text_break_in_attempts));
        updateAttemptsValue();
        attemptsItem.setThinkItemClickListener(new ThinkListItem.OnThinkItemClickListener() {
            @Override
            public void onThinkItemClick(int id) {
                AttemptsDialogFragment.newInstance().showDialog(BreakInAlertSettingActivity.this, "AttemptsDialogFragment");
            }
        });
        items.add(attemptsItem);

        ThinkList thinkList = findViewById(R.id.tl_main);
        thinkList.setAdapter(new ThinkListAdapter(items));
    }

    void updateAttemptsValue() {
        int threshold = AppLockSettings.getBreakInAttemptThreshold(this);
        attemptsItem.setValue(BreakInManager.getInstance(this).getWrongPasswordText(threshold));
    }

    /**
     * The attempt-count choices; picking one stores it and closes the dialog.
     */
    public static final class AttemptsDialogFragment extends ThemedDialogFragment<BreakInAlertSettingActivity> {
        public static AttemptsDialogFragment newInstance() {
            return new AttemptsDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final BreakInManager manager = BreakInManager.getInstance(getContext());
            String[] labels = getResources().getStringArray(R.array.wrong_password_entries_count);
            int current = manager.getLockTypeIndex(AppLockSettings.getBreakInAttemptThreshold(getContext()));
            List<ListItem> choices = new ArrayList<>();
            for (int i = 0; i < manager.lockTypes.length && i < labels.length; i++) {
                ListItem item = new ListItem(i, labels[i]);
                item.checked = i == current;
                choices.add(item);
            }

            Builder builder = new Builder(getContext()).setTitle(R.string.item_text_break_in_attempts);
            builder.singleChoiceItems = choices;
            builder.itemClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLockSettings.getInstance(getContext()).setBreakInAttemptThreshold(manager.lockTypes[which]);
                    BreakInAlertSettingActivity activity = (BreakInAlertSettingActivity) getActivity();
                    if (activity != null) {
                        activity.updateAttemptsValue();
                        closeDialog(activity);
                    }
                }
            };
            return builder.create();
        }
    }
}
