/*
 * Settings screen with two lists: an advanced list of feature entries and a general list holding
 * the temperature unit. Items are identified by integer ids that the shared click and toggle
 * listeners switch on: 1 charge monitor, 2 auto boost toggle, 3 toolbar, 4 notification settings,
 * 5 shortcut, 101 temperature unit. onCreate builds both lists and remembers where the toolbar
 * item sits, so onStart can refresh its on/off label each time the screen becomes visible. The
 * nested dialog saves the chosen unit in CommonSettings and has the activity rebuild the general
 * list.
 */
package com.alsato.boost.main.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.alsato.boost.BoostManager;
import com.alsato.boost.autoboost.business.AutoBoostManager;
import com.alsato.boost.autoboost.business.AutoBoostSettings;
import com.alsato.boost.chargemonitor.ui.activity.ChargeMonitorSettingActivity;
import com.alsato.boost.common.CommonSettings;
import com.alsato.boost.common.FeatureSwitchHelper;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.res.R;
import com.alsato.boost.shortcutboost.business.ShortcutCreator;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.ui.activity.ToolbarSettingActivity;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkListTextItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class CleanSettingsActivity extends BaseCleanLibActivity {
    private ThinkListAdapter adapter;
    /**
     * Index of the toolbar item in the advanced list. It depends on the optional items added
     * before it: 2 when both charge monitor and auto boost are shown, 0 when neither is.
     */
    private int toolbarItemPosition;

    /**
     * Listener for the auto boost toggle. onBeforeToggle always returns true, so a toggle is never
     * refused.
     */
    private final ToggleItem.ToggleButtonClickListener autoBoostToggleListener = new ToggleItem.ToggleButtonClickListener() {

        @Override
        public final boolean onBeforeToggle(int itemId, boolean isOn) {
            return true;
        }

        @Override
        public final void onToggleChanged(int itemId, boolean isOn) {
            // Only the auto boost item uses this listener; any other id is ignored.
            if (itemId == 2) {
                if (isOn) {
                    // Turning on goes through AutoBoostManager.enableAutoBoost. Turning off writes
                    // the setting directly and sends a disable_auto_boost event tagged
                    // OpenSetting.
                    AutoBoostManager.getInstance(CleanSettingsActivity.this).enableAutoBoost();
                } else {
                    //user disable auto boost
                    AutoBoostSettings.setAutoBoostEnabled(AutoBoostManager.getInstance(CleanSettingsActivity.this).mContext, false);
                    AnalyticsManager.getInstance().sendEvent("disable_auto_boost", new AnalyticsManager.ParamBuilder().put("where", "OpenSetting").params);
                }
            }
        }
    };

    /**
     * Shared by every text item in both lists. The id it receives is the one passed to that item's
     * constructor.
     */
    private final ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public final void onThinkItemClick(int id) {
            switch (id) {
                case 1: {
                    Intent intent = new Intent(CleanSettingsActivity.this, ChargeMonitorSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 3: {
                    Intent intent = new Intent(CleanSettingsActivity.this, ToolbarSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 4: {
                    Intent intent = new Intent(CleanSettingsActivity.this, NotificationSettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case 5: {
                    ShortcutCreator shortcutCreator = new ShortcutCreator(CleanSettingsActivity.this);
                    // Below API 26 (Android O) the legacy shortcut call is used; from 26 on,
                    // addShortcut is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        ShortcutCreator.addShortcutLegacy(shortcutCreator.context);
                    } else {
                        ShortcutCreator.addShortcut(shortcutCreator.context);
                    }
                    break;
                }
                case 101: {
                    // After the user picks a unit, this dialog calls back into the activity's
                    // setupGeneralSettings.
                    TemperatureUnitDialogFragment dialogFragment = TemperatureUnitDialogFragment.newInstance();
                    dialogFragment.showDialog(CleanSettingsActivity.this, "TemperatureUnitDialogFragment");
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_settings);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.setting)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        List<ThinkListItem> advancedItemList = new ArrayList<>();

        // The charge monitor entry is added only when its feature switch is on. It opens its own
        // settings screen.
        if (FeatureSwitchHelper.isChargeMonitorEnabled()) {
            ThinkListTextItem chargeMonitorItem =
                    new ThinkListTextItem(this, 1, getString(R.string.charge_monitor));
            chargeMonitorItem.setThinkItemClickListener(itemClickListener);
            advancedItemList.add(chargeMonitorItem);
        }

        if (FeatureSwitchHelper.isAutoBoostEnabled()) {
            // The initial toggle state comes from shouldAutoBoost, so it reflects the stored
            // setting each time the activity is created.
            ToggleItem autoBoostSwitchItem = new ToggleItem(this, 2,
                    getString(R.string.title_auto_boost),
                     AutoBoostManager.getInstance(this).shouldAutoBoost());
            autoBoostSwitchItem.setComment(getString(R.string.enable_auto_boost_desc));
            autoBoostSwitchItem.setToggleButtonClickListener(autoBoostToggleListener);
            advancedItemList.add(autoBoostSwitchItem);
        }

        ThinkListTextItem progressToolbarItem = new ThinkListTextItem(this, 3,
                getString(R.string.title_toolbar));
        progressToolbarItem.setThinkItemClickListener(itemClickListener);
        // Captured before the add, so the current size equals the index the toolbar item will
        // take.
        toolbarItemPosition = advancedItemList.size();
        advancedItemList.add(progressToolbarItem);

        ThinkListTextItem notificationSettingItem = new ThinkListTextItem(this, 4,
                getString(R.string.title_notification_setting));
        notificationSettingItem.setThinkItemClickListener(itemClickListener);
        advancedItemList.add(notificationSettingItem);

        // The shortcut item is offered only when the configured supported types do not include 1,
        // or always when the developer screen's "always add shortcut" switch is on.
        if (!BoostManager.getInstance().config.getSupportedTypes().contains(1)
                || CommonSettings.isAlwaysAddShortcutEnabled(this)) {
            ThinkListTextItem shortcutItem = new ThinkListTextItem(this, 5, getString(R.string.title_shortcut_boost));
            shortcutItem.setComment(getString(R.string.comment_add_shortcut));
            shortcutItem.setThinkItemClickListener(itemClickListener);
            advancedItemList.add(shortcutItem);
        }

        // Kept in a field because onStart finds the toolbar item through this adapter.
        adapter = new ThinkListAdapter(advancedItemList);
        ThinkList advancedThinkList = findViewById(R.id.tl_advanced);
        advancedThinkList.setAdapter(adapter);

        setupGeneralSettings();
    }

    @Override
    protected void onStart() {
        // After super.onStart, the toolbar item's value is reread from ToolbarPrefs on every
        // start, so a change made in ToolbarSettingActivity shows on return. The cast holds
        // because the item at toolbarItemPosition was added as a ThinkListTextItem in onCreate.
        super.onStart();
        ((ThinkListTextItem) adapter.getItem(toolbarItemPosition)).setValue(ToolbarPrefs.isNotificationToolbarEnabled(this) ?
                getString(R.string.th_thinklist_item_toggle_on) :
                getString(R.string.th_thinklist_item_toggle_off));
    }

    /**
     * Builds the general list and sets a new adapter on each call, so calling it again after a
     * unit change redraws the shown value. The local adapter shadows the field and leaves the
     * advanced list untouched.
     */
    private void setupGeneralSettings() {
        List<ThinkListItem> generalItemList = new ArrayList<>();

        ThinkListTextItem temperatureUnitItem = new ThinkListTextItem(this, 101,
                getString(R.string.item_text_temperature_unit));
        // Stored unit 1 shows the first symbol; any other stored value shows the second. The order
        // matches the dialog's two entries.
        temperatureUnitItem.setValue(CommonSettings.getTemperatureUnit(this) == 1 ? "\u2103" : "\u2109");
        temperatureUnitItem.setThinkItemClickListener(itemClickListener);
        generalItemList.add(temperatureUnitItem);

        ThinkListAdapter adapter = new ThinkListAdapter(generalItemList);

        ThinkList generalThinkList = findViewById(R.id.tl_general);
        generalThinkList.setAdapter(adapter);
    }

    @SuppressWarnings("WeakerAccess")
    public static final class TemperatureUnitDialogFragment extends ThemedDialogFragment<CleanSettingsActivity> {
        public static TemperatureUnitDialogFragment newInstance() {
            return new TemperatureUnitDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            List<ThemedDialogFragment.ListItem> listItems = new ArrayList<>();
            // List position 0 maps to stored unit 1 and position 1 to unit 2, as the click handler
            // below applies.
            listItems.add(new ThemedDialogFragment.ListItem(0, "\u2103"));
            listItems.add(new ThemedDialogFragment.ListItem(1, "\u2109"));

            return new ThemedDialogFragment.Builder(getActivity())
                    .setTitle(R.string.item_text_temperature_unit)
                    .setItemsList(listItems, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            CleanSettingsActivity activity = (CleanSettingsActivity) getActivity();
                            // getActivity returns null once the fragment is detached, and the
                            // click is then dropped without saving.
                            if (activity == null) {
                                return;
                            }
                            // Any which other than 0 or 1 changes nothing.
                            switch (which) {
                                case 0:
                                    CommonSettings.setTemperatureUnit(activity, 1);
                                    // Rebuilding the general list makes the new unit show at once.
                                    activity.setupGeneralSettings();
                                    break;
                                case 1:
                                    CommonSettings.setTemperatureUnit(activity, 2);
                                    activity.setupGeneralSettings();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }
}
