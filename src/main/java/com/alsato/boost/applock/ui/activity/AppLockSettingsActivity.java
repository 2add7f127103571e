package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.ReminderManager;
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
 * App lock settings, opened from the main screen's title bar and after a lock check with purpose 2:
 * app lock on or off (with the monitor), the lock type (draw a new pattern or choose a new PIN),
 * the security question, fingerprint unlock (where the device has it), delay lock, hiding the
 * pattern path, a random PIN keyboard, vibration, and recommending newly installed apps. Each
 * setting that the monitor holds is sent to it by its setter.
 */
public class AppLockSettingsActivity extends LockableActivity {
    static final int ITEM_ID_ENABLED = 1;
    static final int ITEM_ID_LOCK_TYPE = 2;
    static final int ITEM_ID_SECURITY_QUESTION = 3;
    static final int ITEM_ID_FINGERPRINT = 4;
    static final int ITEM_ID_DELAY_LOCK = 5;
    static final int ITEM_ID_HIDE_PATTERN_PATH = 6;
    static final int ITEM_ID_RANDOM_KEYBOARD = 7;
    static final int ITEM_ID_VIBRATION = 8;
    static final int ITEM_ID_RECOMMEND_NEW_APPS = 9;

    private ThinkListTextItem lockTypeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_settings);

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
        items.add(toggle(ITEM_ID_ENABLED, R.string.item_text_applock_enabled, AppLockSettings.isAppLockEnabled(this)));

        lockTypeItem = new ThinkListTextItem(this, ITEM_ID_LOCK_TYPE, getString(R.string.item_text_lock_type));
        lockTypeItem.setThinkItemClickListener(textItemListener);
        items.add(lockTypeItem);

        ThinkListTextItem questionItem = new ThinkListTextItem(this, ITEM_ID_SECURITY_QUESTION, getString(R.string.title_set_security_question));
        questionItem.setThinkItemClickListener(textItemListener);
        items.add(questionItem);

        if (ReminderManager.getInstance(this).delegate.isSupported(this)) {
            items.add(toggle(ITEM_ID_FINGERPRINT, R.string.item_text_fingerprint_unlock, AppLockSettings.isFingerprintEnabled(this)));
        }
        items.add(toggle(ITEM_ID_DELAY_LOCK, R.string.item_text_delay_lock, AppLockSettings.isDelayLockEnabled(this)));
        items.add(toggle(ITEM_ID_HIDE_PATTERN_PATH, R.string.item_text_hide_pattern_path, AppLockSettings.isStealthModeEnabled(this)));
        items.add(toggle(ITEM_ID_RANDOM_KEYBOARD, R.string.item_text_random_pin_keyboard, AppLockSettings.isPinPadOptionEnabled(this)));
        items.add(toggle(ITEM_ID_VIBRATION, R.string.item_text_vibration_feedback, AppLockSettings.isTactileFeedbackEnabled(this)));
        items.add(toggle(ITEM_ID_RECOMMEND_NEW_APPS, R.string.item_text_recommend_new_apps, AppLockSettings.shouldRecommendToLockNewApps(this)));

        ThinkList thinkList = findViewById(R.id.tl_main);
        thinkList.setAdapter(new ThinkListAdapter(items));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The chooser screens change the lock type when they save.
        lockTypeItem.setValue(getString(AppLockSettings.getLockType(this) == 2 ? R.string.lock_type_pin : R.string.lock_type_pattern));
    }

    private ToggleItem toggle(int id, int titleRes, boolean on) {
        ToggleItem item = new ToggleItem(this, id, getString(titleRes), on);
        item.setToggleButtonClickListener(toggleListener);
        return item;
    }

    private final ThinkListItem.OnThinkItemClickListener textItemListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int id) {
            if (id == ITEM_ID_LOCK_TYPE) {
                LockTypeDialogFragment.newInstance().showDialog(AppLockSettingsActivity.this, "LockTypeDialogFragment");
            } else if (id == ITEM_ID_SECURITY_QUESTION) {
                startActivity(new Intent(AppLockSettingsActivity.this, SecurityQuestionActivity.class));
            }
        }
    };

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public boolean onBeforeToggle(int id, boolean isOn) {
            return true;
        }

        @Override
        public void onToggleChanged(int id, boolean isOn) {
            AppLockSettings settings = AppLockSettings.getInstance(AppLockSettingsActivity.this);
            switch (id) {
                case ITEM_ID_ENABLED:
                    AppLockManager manager = AppLockManager.getInstance(AppLockSettingsActivity.this);
                    manager.setAppLockEnabled(isOn);
                    if (isOn) {
                        manager.startMonitor();
                    } else {
                        manager.stopMonitor();
                    }
                    break;
                case ITEM_ID_FINGERPRINT:
                    settings.setFingerprintEnabled(isOn);
                    break;
                case ITEM_ID_DELAY_LOCK:
                    settings.setDelayLockEnabled(isOn);
                    break;
                case ITEM_ID_HIDE_PATTERN_PATH:
                    settings.setHidePatternPath(isOn);
                    break;
                case ITEM_ID_RANDOM_KEYBOARD:
                    settings.setRandomPasswordKeyboard(isOn);
                    break;
                case ITEM_ID_VIBRATION:
                    settings.setTactileFeedbackEnabled(isOn);
                    break;
                case ITEM_ID_RECOMMEND_NEW_APPS:
                    AppLockSettings.setRecommendToLockNewApps(AppLockSettingsActivity.this, isOn);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pattern or PIN: picking one opens its chooser, which saves the new secret and the type.
     */
    public static final class LockTypeDialogFragment extends ThemedDialogFragment<AppLockSettingsActivity> {
        public static LockTypeDialogFragment newInstance() {
            return new LockTypeDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            boolean pin = AppLockSettings.getLockType(getContext()) == 2;
            List<ListItem> choices = new ArrayList<>();
            ListItem patternItem = new ListItem(1, getString(R.string.lock_type_pattern));
            patternItem.checked = !pin;
            choices.add(patternItem);
            ListItem pinItem = new ListItem(2, getString(R.string.lock_type_pin));
            pinItem.checked = pin;
            choices.add(pinItem);

            Builder builder = new Builder(getContext()).setTitle(R.string.item_text_lock_type);
            builder.singleChoiceItems = choices;
            builder.itemClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLockSettingsActivity activity = (AppLockSettingsActivity) getActivity();
                    if (activity == null) {
                        return;
                    }
                    Class<?> chooser = which == 1 ? ChooseLockPinActivity.class : ChooseLockPatternActivity.class;
                    // The chooser is part of this screen's flow, so coming back does not lock.
                    activity.passLockForNextStop = true;
                    activity.startActivity(new Intent(activity, chooser));
                    closeDialog(activity);
                }
            };
            return builder.create();
        }
    }
}
