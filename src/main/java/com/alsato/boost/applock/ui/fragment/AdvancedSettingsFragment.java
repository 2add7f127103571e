/*
 * Builds the advanced App Lock settings list and opens the matching screen when one of its entries
 * is tapped. onCreate creates a runtime-permission helper and registers its receiver, and
 * onDestroy unregisters it, so the helper lasts for the fragment's whole life. onCreateView builds
 * items with ids 1 and 2, adding the break-in entry only when a front camera exists, and gives
 * each the same click listener. The listener picks an activity from the item id and the stored
 * settings: a guide screen while setup or permission is still needed, otherwise the feature screen
 * itself.
 */
package com.alsato.boost.applock.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.ui.activity.BreakInAlertListActivity;
import com.alsato.boost.applock.ui.activity.BreakInAlertPermissionGuideActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockActivity;
import com.alsato.boost.applock.ui.activity.DisguiseLockGuideActivity;
import com.alsato.boost.res.R;
import com.welvelix.common.runtimepermissionguide.control.RuntimePermissionManager;
import com.welvelix.common.ui.mvp.view.MvpFragment;
import com.welvelix.common.ui.thinklist.IconTextItem;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListAdapter;
import com.welvelix.common.ui.thinklist.ThinkListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Advanced App Lock settings: break-in alerts and disguise lock
 */
public final class AdvancedSettingsFragment extends MvpFragment {
    /**
     * Created in onCreate and used by the click listener to check camera permission; its receiver
     * stays registered until onDestroy.
     */
    private RuntimePermissionManager permissionHelper;
    /**
     * The permission set that must be granted before enabled break-in alerts open straight to
     * their list.
     */
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Shared by both list items; the id it receives is the item id given in onCreateView.
     */
    private final ThinkListItem.OnThinkItemClickListener itemClickListener =
            new ThinkListItem.OnThinkItemClickListener() {
                @Override
                public final void onThinkItemClick(int id) {
                    final Activity activity = getActivity();
                    // A tap can arrive after the fragment is detached, when there is no activity
                    // to start anything from.
                    if (activity == null) {
                        return;
                    }

                    Intent intent;
                    switch (id) {
                        case 1:
                            // Break-in alerts
                            boolean needCheckPermissions = !AppLockSettings.isBreakInAlertsConfigured(getContext())
                                    || (AppLockSettings.isBreakInAlertsEnabled(getContext()) && !permissionHelper.hasPermissions(cameraPermissions));
                            // The guide opens when break-in alerts were never configured, or when
                            // they are enabled but the camera permission is missing. For example,
                            // configured, enabled and camera granted gives false and opens the
                            // list, and configured but disabled also opens the list whatever the
                            // permission state.
                            if (needCheckPermissions) {
                                intent = new Intent(activity, BreakInAlertPermissionGuideActivity.class);
                            } else {
                                intent = new Intent(activity, BreakInAlertListActivity.class);
                            }
                            break;
                        case 2:
                            // Disguise lock
                            if (AppLockSettings.isDisguiseTipShown(activity)) {
                                intent = new Intent(activity, DisguiseLockActivity.class);
                            } else {
                                // Until the disguise tip has been shown, the guide opens first,
                                // carrying should_open_disguise_lock_after_done set to true.
                                intent = new Intent(activity, DisguiseLockGuideActivity.class);
                                intent.putExtra("should_open_disguise_lock_after_done", true);
                            }
                            break;
                        default:
                            // Unknown ids start nothing.
                            return;
                    }

                    activity.startActivity(intent);
                }
            };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionHelper = new RuntimePermissionManager(getContext(), R.string.title_break_in_alerts);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        permissionHelper.registerReceiver();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applock_advanced, container, false);

        List<ThinkListItem> thinkItems = new ArrayList<>();
        // Without a front camera the break-in entry is left out, so the list may hold only the
        // disguise item.
        if (BreakInManager.getInstance(getContext()).hasFrontCamera()) {
            IconTextItem breakInItem = new IconTextItem(getContext(), 1, getString(R.string.item_text_applock_break_in_alert));
            breakInItem.setComment(getString(R.string.item_comment_applock_break_in_alert));
            breakInItem.setBigIcon(R.drawable.ic_vector_camera);
            breakInItem.setThinkItemClickListener(itemClickListener);
            thinkItems.add(breakInItem);
        }

        IconTextItem disguiseItem = new IconTextItem(getContext(), 2, getString(R.string.item_text_applock_disguise));
        disguiseItem.setComment(getString(R.string.item_comment_applock_disguise));
        disguiseItem.setBigIcon(R.drawable.ic_vector_disguise);
        disguiseItem.setThinkItemClickListener(itemClickListener);
        thinkItems.add(disguiseItem);

        ThinkListAdapter adapter = new ThinkListAdapter(thinkItems);
        ThinkList tlAdvanced = view.findViewById(R.id.tl_advanced);
        tlAdvanced.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onDestroy() {
        // Unregisters before super.onDestroy, balancing the register call in onCreate.
        permissionHelper.unregisterReceiver();
        super.onDestroy();
    }
}
