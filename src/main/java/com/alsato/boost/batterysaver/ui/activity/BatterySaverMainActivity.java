/*
 * Shows the apps found by the presenter in a three-column grid, lets the user pick some, and
 * passes the picked set to the hibernate screen. Scanning is handed to the presenter, which
 * reports back through onScanStart and onResult. On Android O and later the scan waits for usage
 * access: the grant panel and onStart resume it after the user returns from the permission guide.
 * The adapter's selection set drives the selected count, the button label and the set passed on.
 * Tapping hibernate first requires overlay permission and then accessibility permission, each
 * requested through its own dialog.
 */
package com.alsato.boost.batterysaver.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.batterysaver.model.AppInfo;
import com.alsato.boost.batterysaver.ui.adapter.HibernateAppAdapter;
import com.alsato.boost.batterysaver.ui.contract.BatterySaverMainContract;
import com.alsato.boost.batterysaver.ui.presenter.BatterySaverMainPresenter;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.common.util.DateHelper;

import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.TitleBar;

import dcmobile.welvelix.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RequiresPresenter(BatterySaverMainPresenter.class)
public class BatterySaverMainActivity extends BaseCleanLibActivity<BatterySaverMainContract.Presenter> implements
        View.OnClickListener, BatterySaverMainContract.View2 {

    private TextView hibernatedCountView;
    private TextView appsCountView;
    private RecyclerView appsRecyclerView;
    private ProgressBar loadingProgressBar;
    private Button hibernateButton;
    private HibernateAppAdapter appAdapter;
    private View grantUsageView;

    /**
     * Set only by the allow button, so onStart restarts the scan once after the user returns from
     * the usage-access guide rather than on every start.
     */
    boolean awaitingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_battery_saver_main);

        hibernatedCountView = (TextView) findViewById(R.id.tv_hibernated_count);

        appsCountView = (TextView) findViewById(R.id.tv_apps_count);

        appsRecyclerView = (RecyclerView) findViewById(R.id.rv_apps);
        loadingProgressBar = (ProgressBar) findViewById(R.id.cpb_loading);

        grantUsageView = findViewById(R.id.v_grant_usage);
        grantUsageView.setVisibility(View.GONE);

        hibernateButton = (Button) findViewById(R.id.btn_hibernate);
        hibernateButton.setOnClickListener(this);

        appAdapter = new HibernateAppAdapter(this);
        appAdapter.enable();
        // selectionChangeListener keeps the count label and the hibernate button in step with the
        // adapter's selection set.
        appAdapter.listener = selectionChangeListener;
        appAdapter.itemClickListener = adapterItemClickListener;

        appsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        appsRecyclerView.setHasFixedSize(true);
        appsRecyclerView.setAdapter(appAdapter);

        // 授权访问统计访问的按钮
        Button allowButton = (Button) findViewById(R.id.btn_allow);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the guide opens, so the next onStart checks whether
                // access was granted and starts the scan.
                awaitingPermission = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PermissionGuideUtils.showUsageGuide(BatterySaverMainActivity.this);
                }
            }
        });

        ImageView ivTipAppIcon = (ImageView) findViewById(R.id.iv_tip_app_icon);
        BoostManager.BoostConfig boostConfig = BoostManager.getInstance().config;
        ivTipAppIcon.setImageResource(R.drawable.d3);

        ArrayList<TitleBar.ButtonItem> buttonItems = new ArrayList<>();

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_battery_saver)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setButtonItems(buttonItems)
                .apply();

        // On O and later without usage access, onCreate shows the grant panel and returns before
        // scanning; the scan then starts from onStart. Below O it starts at once.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !PermissionGuideUtils.isUsageGranted(this)) {
            grantUsageView.setVisibility(View.VISIBLE);
            return;
        }
        presenterHolder.getPresenter().startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();

        PermissionGuideHelper.onStart(this);

        // All three conditions must hold: a pending request from the allow button, the platform
        // check and a granted permission. The flag is cleared before scanning so a later onStart
        // does not scan again.
        if (awaitingPermission && PermissionGuideUtils.isLollipopMr1OrLater()
                && PermissionGuideUtils.isUsageGranted(this)) {
            awaitingPermission = false;
            presenterHolder.getPresenter().startScan();
        }
    }

    @Override
    public void onScanStart() {
        // Hides the grant panel, which may still be visible when the scan starts from onStart
        // after a grant, and shows the progress bar instead of the grid until onResult.
        grantUsageView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        appsRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onResult(List<AppInfo> appInfos, Set<AppInfo> appsToSelect) {
        loadingProgressBar.setVisibility(View.GONE);
        appsRecyclerView.setVisibility(View.VISIBLE);
        hibernateButton.setVisibility(View.VISIBLE);

        appAdapter.apps = appInfos;
        // The old selection is cleared before notifyDataSetChanged so no row rebinds with a stale
        // check. setSelectedApps then fills the same set from appsToSelect and notifies
        // selectionChangeListener, which updates the button. appsToSelect must not be null, since
        // it is passed to addAll.
        appAdapter.selectedApps.clear();
        appAdapter.notifyDataSetChanged();
        appAdapter.setSelectedApps(appsToSelect);

        // A null list shows "/0"; a list of 12 apps shows "/12" beside the selected count set on
        // the next line.
        appsCountView.setText(appInfos == null ? "/0" :
                "/" + String.valueOf(appInfos.size()));
        hibernatedCountView.setText(String.valueOf(appAdapter.selectedApps.size()));
    }

    @Override
    public void onClick(View v) {

        // Checks run in a fixed order, overlay permission and then accessibility. Each missing
        // permission shows its dialog and returns, so the hibernate screen starts only when both
        // are granted.
        if (!PermissionGuideUtils.isOverlayGranted(this)) {
            if (!PermissionGuideUtils.isOverlayGranted(this)) {
                GrantFloatWindowDialogFragment.newInstance()
                        .showDialog(this, "GrantFloatWindowDialogFragment");
            }
            return;
        }

        if (!PermissionGuideUtils.isAccessibilityGranted(this)) {
            GrantAccessibilityDialogFragment.newInstance()
                    .showDialog(this, "GrantAccessibilityDialogFragment");
            return;
        }

        // The adapter's own selection set is what gets passed on, the same set that the count and
        // button show.
        Set<AppInfo> apps = appAdapter.selectedApps;
        HibernateAppActivity.startBatterySaverHibernate(this, apps);

        AnalyticsManager.getInstance().sendEvent("do_battery_saver",
                AnalyticsManager.ParamBuilder.ofCount(DateHelper.formatCountRange(apps.size())));

        finish();
    }

    /**
     * Gives the presenter a Context through the View2 contract; the context is this activity.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A tap only asks the adapter to refresh the tapped row; the selection toggle itself is in the
     * adapter's shouldRefreshItem.
     */
    private final HibernateAppAdapter.OnItemClickListener adapterItemClickListener = new HibernateAppAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(HibernateAppAdapter adapter, int position) {
            adapter.refreshItem(position);
        }

    };

    /**
     * Recomputes the label and button from selectedApps on each change. With 3 selected, the
     * button shows btn_hibernate_apps formatted with 3 and is enabled; with 0 it shows the plain
     * label and is disabled.
     */
    private final NotifyingAdapter.OnChangeListener selectionChangeListener = new NotifyingAdapter.OnChangeListener() {
        @Override
        public void onChanged() {
            int count = appAdapter.selectedApps.size();
            hibernatedCountView.setText(String.valueOf(count));
            if (count > 0) {
                hibernateButton.setText(getString(R.string.btn_hibernate_apps, count));
                hibernateButton.setEnabled(true);
            } else {
                hibernateButton.setText(R.string.btn_hibernate);
                hibernateButton.setEnabled(false);
            }
        }

    };

    /**
     * Explains the overlay permission in the shared tip layout. Continue opens the overlay
     * permission guide and closes the dialog; Not now only closes it.
     */
    public static final class GrantFloatWindowDialogFragment extends ThemedDialogFragment<BatterySaverMainActivity> {

        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            View customView = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            ImageView iv = (ImageView) customView.findViewById(R.id.iv_tip);
            iv.setImageResource(R.drawable.img_vector_attention);

            // The tip layout has an app icon slot that this dialog hides, leaving the attention
            // image and the message.
            ImageView ivAppIcon = (ImageView) customView.findViewById(R.id.iv_app_icon);
            ivAppIcon.setVisibility(View.GONE);

            TextView textView = (TextView) customView.findViewById(R.id.tv_desc);
            textView.setText(R.string.dialog_msg_network_analysis_permission);

            Button negativeButton = (Button) customView.findViewById(R.id.btn_negative);
            negativeButton.setText(R.string.not_now);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog(getActivity());
                }
            });

            Button positiveButton = (Button) customView.findViewById(R.id.btn_positive);
            positiveButton.setText(R.string.th_continue);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionGuideUtils.showOverlayGuide(getActivity());
                    closeDialog(getActivity());
                }
            });

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.titleAreaMode = 8;
            builder.customView = customView;

            return builder.create();
        }

    }

    /**
     * Asks for accessibility access in a dialog that back presses and outside taps cannot dismiss,
     * so the user must pick OK or Not now.
     */
    public static final class GrantAccessibilityDialogFragment extends ThemedDialogFragment<BatterySaverMainActivity> {

        public static GrantAccessibilityDialogFragment newInstance() {
            GrantAccessibilityDialogFragment fragment = new GrantAccessibilityDialogFragment();
            fragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_negative_button", true);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onStart() {
            // Recoloring happens after super.onStart, once the dialog is shown and its negative
            // button exists. The cast assumes onCreateDialog built an AlertDialog.
            super.onStart();
            Context context = getContext();
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.th_text_gray));
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getContext());
            builder.setTitle(R.string.dialog_title_applock_grant_usage_access);
            builder.messageResId = R.string.dialog_msg_network_analysis_accessibility_access;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getActivity is null once the fragment is detached, so both buttons check it
                    // before use.
                    BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    if (activity != null) {
                        PermissionGuideUtils.showAccessibilityGuide(activity);
                    }
                }
            });

            builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BatterySaverMainActivity activity = (BatterySaverMainActivity) getActivity();
                    if (activity != null) {
                        closeDialog(activity);
                    }
                }
            });
            return builder.create();
        }


    }
}
