/*
 * Settings screen for the notification toolbar, with an enable toggle and three style choices. The
 * toggle list is rebuilt from ToolbarPrefs in onCreate and in each onStart, and the style rows are
 * checked from the stored style. A toggle change made while isSetToOn is true is held back and
 * routed through one of two dialogs. Those dialogs either hide the toolbar through
 * ToolbarController or send the user to the notification permission guide. returningFromSettings
 * links the guide to onStart: on return, the toolbar is hidden if the permission is now granted.
 */
package com.alsato.boost.toolbar.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.resources.R;
import com.alsato.boost.toolbar.ToolbarPrefs;
import com.alsato.boost.toolbar.core.ToolbarController;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.thinklist.ThinkCheckItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;
import com.welvelix.common.ui.thinklist.ToggleItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.ServiceStarter;

import java.util.ArrayList;
import java.util.List;

public class ToolbarSettingActivity extends BaseCleanLibActivity {

    /**
     * Style rows keyed by the style value stored in ToolbarPrefs, 1 to 3, not by their item ids
     * 101 to 103.
     */
    private SparseArray<ThinkCheckItem> itemsById;
    /**
     * Set when a dialog opens the notification permission guide; read and cleared by the next
     * onStart.
     */
    private boolean returningFromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_setting);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_toolbar)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        setupEnableList();

        itemsById = new SparseArray<>();
        List<ThinkListItem> thinkSettingsItems = new ArrayList<>();

        ThinkCheckItem followSystemThinkItem = new ThinkCheckItem(this, 101, getString(R.string.follow_system));
        followSystemThinkItem.setThinkItemClickListener(itemClickListener);
        itemsById.put(1, followSystemThinkItem);
        thinkSettingsItems.add(followSystemThinkItem);

        ThinkCheckItem whiteThinkItem = new ThinkCheckItem(this, 102, getString(R.string.white));
        whiteThinkItem.setThinkItemClickListener(itemClickListener);
        itemsById.put(2, whiteThinkItem);
        thinkSettingsItems.add(whiteThinkItem);

        ThinkCheckItem darkThinkItem = new ThinkCheckItem(this, 103, getString(R.string.black));
        darkThinkItem.setThinkItemClickListener(itemClickListener);
        itemsById.put(3, darkThinkItem);
        thinkSettingsItems.add(darkThinkItem);

        ThinkListAdapter adapter = new ThinkListAdapter(thinkSettingsItems);
        ((ThinkList) findViewById(R.id.tl_style)).setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        PermissionGuideHelper.onStart(this);

        // Runs once after the guide: the flag is cleared first so later starts skip this, and the
        // toolbar is hidden only when the notification permission is now granted.
        if (returningFromSettings) {
            returningFromSettings = false;
            if (PermissionGuideUtils.isNotificationGranted((Context) this)) {
                ToolbarController.getInstance(this).hideToolbar();
            }
        }

        // Rebuilt on every start so the toggle and the checks reflect any prefs change made while
        // the screen was away.
        setupEnableList();
        updateThemeSelection();
    }

    /**
     * Replaces the list's adapter with a new one holding a single toggle, id 1, read from
     * ToolbarPrefs; the dialogs call this to bring the toggle back in line with the stored value.
     */
    private void setupEnableList() {
        List<ThinkListItem> items = new ArrayList<>();

        ToggleItem switchThinkItem = new ToggleItem(this, 1, getString(R.string.enable), ToolbarPrefs.isNotificationToolbarEnabled(this));
        switchThinkItem.setToggleButtonClickListener(toggleListener);
        items.add(switchThinkItem);

        ThinkListAdapter adapter = new ThinkListAdapter(items);
        ((ThinkList) findViewById(R.id.tl_enable)).setAdapter(adapter);
    }

    private final ToggleItem.ToggleButtonClickListener toggleListener = new ToggleItem.ToggleButtonClickListener() {
        @Override
        public void onToggleChanged(int id, boolean isOn) {
            // Toggle id 1 is the only one. Switching on shows the toolbar, and
            // ServiceStarter.serviceClass is set to ToolbarService when on and to null when off.
            if (id == 1) {
                if (isOn) {
                    ToolbarController.getInstance(ToolbarSettingActivity.this).showToolbar();
                }
                ServiceStarter.getInstance(ToolbarSettingActivity.this).serviceClass = isOn ? ToolbarService.class : null;
            }
        }

        @Override
        public boolean onBeforeToggle(int id, boolean isSetToOn) {
            // When isSetToOn is true the change is refused and a dialog takes over: the grant
            // suggestion without notification permission, the turn-off confirmation with it. When
            // false the change goes ahead.
            if (isSetToOn) {
                if (!PermissionGuideUtils.isNotificationGranted((Context) ToolbarSettingActivity.this)) {
                    SuggestGrantPermissionDialogFragment.newInstance().showDialog(ToolbarSettingActivity.this, "SuggestGrantPermissionDialogFragment");
                } else {
                    ConfirmDisableNotificationDialogFragment.newInstance(true).showDialog(ToolbarSettingActivity.this, "ConfirmDisableNotificationDialogFragment");
                }
                return false;
            }
            return true;
        }
    };

    /**
     * Unchecks every row, then checks the one keyed by the stored style; that style must be 1, 2
     * or 3, the keys put in onCreate.
     */
    private void updateThemeSelection() {
        if (itemsById == null) {
            return;
        }

        int theme = ToolbarPrefs.getNotificationToolbarStyle(this);
        int size = itemsById.size();
        for (int i = 0; i < size; i++) {
            itemsById.valueAt(i).setChecked(false);
        }
        itemsById.get(theme).setChecked(true);
    }

    private final ThinkListItem.OnThinkItemClickListener itemClickListener = new ThinkListItem.OnThinkItemClickListener() {
        @Override
        public void onThinkItemClick(int itemId) {
            // Unknown ids keep style 1 and send no event. Example: tapping the white row, id 102,
            // stores 2 and checks key 2. If the toolbar is enabled it is also shown again so the
            // new style applies.
            int style = 1;
            switch (itemId) {
                case 101:
                    AnalyticsManager.getInstance().sendEvent("toolbar_system_theme", null);
                    break;
                case 102:
                    style = 2;
                    AnalyticsManager.getInstance().sendEvent("toolbar_white_theme", null);
                    break;
                case 103:
                    style = 3;
                    AnalyticsManager.getInstance().sendEvent("toolbar_dark_theme", null);
                    break;
                default:
                    break;
            }
            ToolbarPrefs.setNotificationToolbarStyle(ToolbarSettingActivity.this, style);
            updateThemeSelection();
            if (ToolbarPrefs.isNotificationToolbarEnabled(ToolbarSettingActivity.this)) {
                ToolbarController.getInstance(ToolbarSettingActivity.this).showToolbar();
            }
        }
    };

    /**
     * Dialog shown when the notification permission is missing, offering to keep using the
     * toolbar, turn it off, or grant the permission.
     */
    public static final class SuggestGrantPermissionDialogFragment extends ThemedDialogFragment<ToolbarSettingActivity> {

        public static SuggestGrantPermissionDialogFragment newInstance() {
            return new SuggestGrantPermissionDialogFragment();
        }

        @Override
        public void onStart() {
            super.onStart();

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            Window window = getDialog().getWindow();
            WindowManager windowManager = activity.getWindowManager();
            if (window != null) {
                // Raw pixels: on a 1080-pixel-wide display the dialog becomes 984 pixels wide.
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = screenWidth - 96;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_suggest_grant_permission_toolbar, container);
            Button btnTurnOff = view.findViewById(R.id.btn_turn_off);
            Button btnGrant = view.findViewById(R.id.btn_grant);
            Button btnStillUse = view.findViewById(R.id.btn_still_use);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            tvDesc.setText(getString(R.string.dialog_msg_confirm_turn_off_notification_ask_permission,
                    BoostManager.getInstance().config.getDisplayName(getContext())));

            // Closes the dialog and changes nothing.
            btnStillUse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        closeDialog(getActivity());
                    }
                }
            });

            btnTurnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolbarSettingActivity activity = (ToolbarSettingActivity) getActivity();
                    if (activity == null) {
                        return;
                    }

                    // The list is rebuilt first so the toggle matches prefs. Without permission, a
                    // second confirmation follows, built with hasGrantedPermission false. With it,
                    // the toolbar is hidden at once and the list rebuilt again to show the new
                    // state.
                    activity.setupEnableList();
                    if (!PermissionGuideUtils.isNotificationGranted((Context) activity)) {
                        ConfirmDisableNotificationDialogFragment.newInstance(false).showDialog(activity, "ConfirmDisableNotificationDialogFragment");
                    } else {
                        ToolbarController.getInstance(activity).hideToolbar();
                        activity.setupEnableList();
                    }
                    closeDialog(getActivity());
                }
            });

            btnGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the permission guide and marks returningFromSettings so the activity's
                    // next onStart checks the permission.
                    AnalyticsManager.getInstance().sendEvent("click_bind_notification", null);
                    PermissionGuideUtils.showNotificationGuide(getActivity());
                    ((ToolbarSettingActivity) getActivity()).returningFromSettings = true;
                    if (getActivity() != null) {
                        closeDialog(getActivity());
                    }
                }
            });

            return view;
        }
    }

    public static final class ConfirmDisableNotificationDialogFragment extends ThemedDialogFragment<ToolbarSettingActivity> {
        /**
         * The flag travels in the fragment arguments, which are kept when the fragment is
         * recreated, so onCreateDialog reads it from there.
         */
        public static ConfirmDisableNotificationDialogFragment newInstance(boolean hasGrantedPermission) {
            ConfirmDisableNotificationDialogFragment fragment = new ConfirmDisableNotificationDialogFragment();
            Bundle args = new Bundle();
            args.putBoolean("has_granted_permission", hasGrantedPermission);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();

            // Greys the negative button; this is done in onStart because an AlertDialog's buttons
            // exist only once it is shown.
            Context context = getContext();
            if (context != null) {
                int color = ContextCompat.getColor(context, R.color.th_text_gray);
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            assert (args != null);
            // true picks the plain turn-off confirmation; false picks the message asking again for
            // the permission, with a grant button.
            final boolean hasGrantedPermission = args.getBoolean("has_granted_permission");

            Builder builder = new Builder(getContext())
                    .setTitle(R.string.dialog_title_confirm_turn_off);

            builder.message = hasGrantedPermission ? getString(
                    R.string.dialog_msg_confirm_turn_off_notification,
                    getString(R.string.app_name))
                    : getString(R.string.dialog_msg_confirm_turn_off_notification_ask_permission_twice,
                    getString(R.string.app_name));

            // With permission the positive button only dismisses; without it, the positive button
            // opens the permission guide and marks returningFromSettings.
            Builder positiveButtonbuilder = builder.setPositiveButton(hasGrantedPermission ?
                            R.string.still_use : R.string.btn_grant_turn_off,
                    hasGrantedPermission ? null : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsManager.getInstance().sendEvent("click_bind_notification", null);
                            PermissionGuideUtils.showNotificationGuide(getActivity());
                            ((ToolbarSettingActivity) getActivity()).returningFromSettings = true;
                        }
                    }
            );

            // On API 26 and up without notification permission the dialog gets no negative button,
            // leaving only the grant path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (!PermissionGuideUtils.isNotificationGranted(getContext())) {
                    return positiveButtonbuilder.create();
                }
            }

            // The negative button hides the toolbar and rebuilds the activity's toggle list.
            positiveButtonbuilder.setNegativeButton(hasGrantedPermission ? R.string.turn_off : R.string.btn_just_turn_off,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ToolbarSettingActivity activity = (ToolbarSettingActivity) getActivity();
                            if (activity != null) {
                                ToolbarController.getInstance(activity).hideToolbar();
                                activity.setupEnableList();
                            }
                        }
                    });

            return positiveButtonbuilder.create();
        }
    }
}
