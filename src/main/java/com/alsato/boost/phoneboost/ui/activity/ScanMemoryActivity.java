/*
 * Shows the running-app scan for phone boost and lets the user pick apps to clean.
 * ScanMemoryPresenter runs the scan, sends partial results to showScanResult and sends the final
 * list to onScanCompleted. Both rebuild the header and hand the list to a RunningAppsAdapter,
 * whose selection changes drive the boost button label. The boost button passes the adapter's
 * selected items and mode to CleanMemoryActivity. An empty final scan goes straight there without
 * cleaning. A grant row, shown or hidden by the presenter, opens a dialog that leads to the usage
 * access guide.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.lib.R;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.phoneboost.ui.adapter.RunningAppsAdapter;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.List;

@RequiresPresenter(ScanMemoryPresenter.class)
public class ScanMemoryActivity extends BaseCleanLibActivity<ScanMemoryContract.Presenter>
        implements ScanMemoryContract.View2 {

    private static final ThLogger LOG = ThLogger.forClass(ScanMemoryActivity.class);

    private TextView countTextView;
    private TextView unitTextView;
    private View grantPermissionView;
    private TextView appsCountTextView;
    private Button boostButton;

    /**
     * Package-visible and shared: the click and selection listeners, the boost button and
     * showScanResult all read or replace its items, selectedItems and multiSelect.
     */
    RunningAppsAdapter adapter;

    /**
     * Redraws only the tapped row through refreshItem rather than rebinding the whole list.
     */
    private final RunningAppsAdapter.OnItemClickListener itemClickListener = (adapter, position, item) -> {
        LOG.debug("==> onItemClicked, packageName: " + item.packageName);

        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        adapter.refreshItem(position);
    };

    /**
     * Rebuilds the boost button from the current selection. The size counts only selected
     * processes that are still in the adapter's items, so a selected item missing from the list adds
     * nothing. For example, picking two apps of 100 MB and 50 MB gives a btn_boost_size label of
     * about 150 MB.
     */
    private final NotifyingAdapter.OnChangeListener selectionListener = () -> {
        int count = adapter.selectedItems.size();
        long size = 0L;
        if (adapter.items != null) {
            for (AppProcess process : adapter.items) {
                if (adapter.selectedItems.contains(process)) {
                    size += process.memorySize;
                }
            }
        }
        if (count > 0) {
            boostButton.setEnabled(true);
            if (adapter.multiSelect) {
                boostButton.setText(getResources().getQuantityString(R.plurals.btn_boost_apps, count, count));
            } else {
                if (size > 0) {
                    boostButton.setText(getString(R.string.btn_boost_size, UrlEncoder.formatFileSize(size)));
                } else {
                    boostButton.setText(R.string.boost);
                }
            }
        } else {
            boostButton.setEnabled(false);
            boostButton.setText(R.string.boost);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without usage access the scan still runs on the apps that Android lists, and the grant
        // row then asks for the access (ScanMemoryPresenter); leaving here instead left the
        // presenter's scan calling into a screen with no views.
        PhoneBoostManager.getInstance(this);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_scan_memory);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_phone_boost)
                .setBackButtonClickListener(v -> finish())
                .apply();

        countTextView = (TextView) findViewById(R.id.tv_title);
        unitTextView = (TextView) findViewById(R.id.tv_size_unit);
        grantPermissionView = findViewById(R.id.v_grant_permission);
        // Tapping the grant row shows the usage access dialog under a fixed tag; in this class the
        // row's visibility changes only in showGrantPermission and hideGrantPermission.
        grantPermissionView.setOnClickListener(v -> AskForUsageAccessDialogFragment.newInstance().showDialog(ScanMemoryActivity.this, "AskForUsageAccessDialogFragment"));
        appsCountTextView = (TextView) findViewById(R.id.tv_apps_count);

        ThinkRecyclerView thinkRecyclerView = (ThinkRecyclerView) findViewById(R.id.rv_running_apps);
        thinkRecyclerView.setHasFixedSize(true);
        // A null item animator turns off the default change animations, so refreshItem and
        // refreshAll redraw rows in place during repeated scan updates.
        thinkRecyclerView.setItemAnimator(null);

        // Set layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        thinkRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new RunningAppsAdapter(this);
        // The adapter is enabled and both listeners are wired before setAdapter, so the first bind
        // and every later selection change already reach this screen.
        adapter.enable();
        adapter.itemClickListener = itemClickListener;
        adapter.listener = selectionListener;
        thinkRecyclerView.setAdapter(adapter);

        boostButton = (Button) findViewById(R.id.btn_boost);
        // Hands the current selection and mode to CleanMemoryActivity and finishes, so going back
        // from the cleaning screen does not return to this scan. The selection listener disables
        // this button whenever the selection is empty.
        boostButton.setOnClickListener((v) -> {
            CleanMemoryActivity.startForItems(ScanMemoryActivity.this, adapter.selectedItems, adapter.multiSelect);
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen comes to the foreground, including on return from the settings
        // opened by the grant dialog.
        PermissionGuideUtils.showPermissionGuide(this);
    }

    @Override
    protected void onDestroy() {
        PermissionGuideUtils.showPermissionGuide(this);
        super.onDestroy();
    }

    @Override
    public void showScanResult(long size, boolean multiSelect, List<AppProcess> processes) {
        // Multi-select mode puts the number of apps in the big counter with a plain unit label and
        // hides the separate app count. Single mode splits the total size into a number and a unit
        // from UiUtils.formatFileSize and shows the app count beside it. A null or empty list
        // counts as 0; three processes in multi-select make the counter read 3.
        if (multiSelect) {
            int appsCount = (processes != null && !processes.isEmpty()) ? processes.size() : 0;
            countTextView.setText(String.valueOf(appsCount));
            unitTextView.setText(R.string.apps_count_without_number);

            appsCountTextView.setVisibility(View.GONE);
        } else {
            Pair<String, String> pair = UiUtils.formatFileSize(size);
            countTextView.setText(pair.first);
            unitTextView.setText(pair.second);

            appsCountTextView.setVisibility(View.VISIBLE);
            int appsCount = (processes != null && !processes.isEmpty()) ? processes.size() : 0;
            appsCountTextView.setText(String.valueOf(appsCount));
        }

        // The list is swapped and the selection cleared on every progress update, so picks made
        // during a partial scan are dropped when the next result arrives. refreshAll and
        // notifyDataSetChanged then redraw every row from the new data.
        adapter.items = processes;
        adapter.multiSelect = multiSelect;
        adapter.selectedItems.clear();
        adapter.refreshAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScanCompleted(long size, boolean multiSelect, List<AppProcess> processes) {
        // A null or empty final list opens the cleaning screen without a clean and closes this
        // one. Otherwise the result is shown and the boost button is made visible here.
        if (processes == null || processes.isEmpty()) {
            CleanMemoryActivity.startWithoutClean(ScanMemoryActivity.this);
            finish();
        } else {
            showScanResult(size, multiSelect, processes);
            boostButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showGrantPermission() {
        grantPermissionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGrantPermission() {
        grantPermissionView.setVisibility(View.GONE);
    }

    /**
     * The activity itself is the context for the presenter's ScanTask and its usage access check.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Tip dialog built on the shared dialog_common_tip layout, with its app icon line and app icon
     * hidden, showing the usage access message with not-now and grant buttons.
     */
    public static final class AskForUsageAccessDialogFragment extends ThemedDialogFragment<ScanMemoryActivity> {

        public static AskForUsageAccessDialogFragment newInstance() {
            return new AskForUsageAccessDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            view.findViewById(R.id.v_app_icon_line).setVisibility(View.GONE);

            ImageView tipImageView = (ImageView) view.findViewById(R.id.iv_tip);
            tipImageView.setImageResource(R.drawable.img_vector_cpu);

            ImageView appIconImageView = (ImageView) view.findViewById(R.id.iv_app_icon);
            appIconImageView.setVisibility(View.GONE);

            TextView descTextView = (TextView) view.findViewById(R.id.tv_desc);
            descTextView.setText(R.string.dialog_msg_usage_access_to_boost);

            Button dismissButton = (Button) view.findViewById(R.id.btn_negative);
            dismissButton.setText(R.string.not_now);
            dismissButton.setOnClickListener(v -> AskForUsageAccessDialogFragment.this.closeDialog(getActivity()));

            Button actionButton = (Button) view.findViewById(R.id.btn_positive);
            actionButton.setText(R.string.grant);
            actionButton.setOnClickListener(v -> {
                // Opens the usage access guide first, then closes the dialog against the same
                // activity.
                PermissionGuideUtils.showUsageGuide(AskForUsageAccessDialogFragment.this.getActivity());
                AskForUsageAccessDialogFragment.this.closeDialog(AskForUsageAccessDialogFragment.this.getActivity());
            });

            // The title area is hidden, so the custom tip view fills the dialog.
            Builder builder = new Builder(getContext());
            builder.titleAreaMode = View.GONE;
            builder.customView = view;
            return builder.create();
        }
    }
}
