/*
 * First-run app lock setup screen: a three-column grid of apps where the user picks which ones to
 * lock, a loading spinner, and an enable button whose label shows how many are picked. The
 * presenter fills the grid through showApps and can turn the button off through
 * disableEnableButton; showApps hides the spinner and turns the button back on. Clicking the
 * enable button hands the adapter's selected set to InitLockPatternActivity and closes this
 * screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.adapter.AppGridAdapter;
import com.alsato.boost.applock.ui.presenter.InitAppLockPresenter;
import com.alsato.boost.applock.ui.view2.ManageAppsContract;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

@RequiresPresenter(InitAppLockPresenter.class)
public class InitAppLockActivity
        extends BaseCleanLibActivity<ManageAppsContract.Presenter>
        implements ManageAppsContract.View2 {
    private static final ThLogger LOG = ThLogger.forClass(InitAppLockActivity.class);
    /**
     * Package-private so InitAppLockEnableListener can read its selectedApps when the button is
     * clicked.
     */
    AppGridAdapter adapter;
    private ProgressBar progressBar;
    private Button enableButton;

    /**
     * Redraws only the toggled cell rather than the whole grid.
     */
    private final AppGridAdapter.GridSelectionListener adapterItemListener =
            new AppGridAdapter.GridSelectionListener() {
                @Override
                public final void onItemToggled(AppGridAdapter gridAdapter, int position) {
                    gridAdapter.refreshItem(position);
                }
            };
    /**
     * Rewrites the button label with the current selection size whenever the adapter reports a
     * change; three picked apps format the label with 3. It relies on enableButton, which onCreate
     * sets before any change can be reported.
     */
    private final NotifyingAdapter.OnChangeListener selectionChangedListener =
            new NotifyingAdapter.OnChangeListener() {
                @Override
                public final void onChanged() {
                    enableButton.setText(
                            getString(
                                    R.string.btn_enable_applock,
                                    adapter.selectedApps.size()));
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init_app_lock);

        TitleBar titleBar = this.findViewById(R.id.title_bar);
        TitleBar.Configurator configure = titleBar.getConfigure();
        TitleBar.TitleMode titleMode = TitleBar.TitleMode.View;
        configure.setTitle(titleMode, R.string.title_app_lock)
                .setBackButtonClickListener(new InitAppLockCloseListener(this))
                .apply();

        ThinkRecyclerView recyclerView = findViewById(R.id.rv_apps);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new AppGridAdapter(this);
        adapter.enabled = true;
        // Both listeners are given to the adapter before it is attached to the list.
        adapter.listener2 = adapterItemListener;
        adapter.listener = selectionChangedListener;
        recyclerView.setAdapter(adapter);

        // Init loading progress bar
        progressBar = findViewById(R.id.cpb_loading);
        progressBar.setIndeterminate(true);

        // Init enable button
        enableButton = findViewById(R.id.btn_enable);
        // The label starts at a count of 0, before the adapter reports any selection.
        enableButton.setText(getString(R.string.btn_enable_applock, 0));
        enableButton.setOnClickListener(new InitAppLockEnableListener(this));
    }

    @Override
    public final void disableEnableButton() {
        enableButton.setEnabled(false);
    }

    @Override
    public final void showApps(List<PackageItem> apps, Set<PackageItem> selectedApps) {
        progressBar.setVisibility(View.GONE);
        adapter.apps = apps;
        // The old selection is cleared first so it is not carried over into the newly given set.
        adapter.selectedApps.clear();
        adapter.setSelectedApps(selectedApps);
        adapter.notifyDataSetChanged();
        // Turns the button back on once a list has arrived, undoing disableEnableButton.
        enableButton.setEnabled(true);
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
