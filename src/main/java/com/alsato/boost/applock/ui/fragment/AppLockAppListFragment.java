/*
 * Shows the app lock list of apps and system items and keeps it in step with a presenter.
 * onCreateView attaches an AppLockSectionAdapter to the recycler view and passes the adapter's
 * toggle and header events to the presenter through one listener. The presenter calls back into
 * the View2 methods, which write straight into the adapter's item list and its locked-app and
 * locked-item sets and then redraw the whole list. showApps hides the loading spinner, replaces
 * the data and reapplies the current search keyword, so it needs onCreateView to have run first.
 * An inner dialog sends the user to the security question screen.
 */
package com.alsato.boost.applock.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.applock.ui.adapter.AppLockSectionAdapter;
import com.alsato.boost.applock.ui.adapter.HeaderInfo;
import com.alsato.boost.applock.ui.adapter.ListItemBase;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.activity.SecurityQuestionActivity;
import com.alsato.boost.applock.ui.presenter.AppLockAppListPresenter;
import com.alsato.boost.applock.ui.view2.AppListContract;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.mvp.view.MvpFragment;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;
import java.util.Set;

/**
 * A fragment that displays the app list with the locked apps and system items
 */
@RequiresPresenter(AppLockAppListPresenter.class)
public final class AppLockAppListFragment extends MvpFragment<AppListContract.Presenter>
        implements AppListContract.View2 {
    /**
     * Indeterminate spinner that stays visible until showApps first delivers data.
     */
    private ProgressBar loadingProgressBar;
    /**
     * The current search text, set from outside this class and reapplied each time showApps
     * reloads the list.
     */
    public String searchKeyword;
    /**
     * Created in onCreateView; every View2 callback works on it, so none may run before the view
     * exists.
     */
    public AppLockSectionAdapter adapter;

    /**
     * Forwards selection events of the adapter to the presenter
     */
    private final AppLockSectionAdapter.SelectionListener adapterListener =
            new AppLockSectionAdapter.SelectionListener() {

                // Only reports the toggle to the presenter; no lock state is changed here.
                @Override
                public final void onAppToggled(PackageItem app, boolean selected) {
                    if (selected) {
                        getPresenter().onAppLockChanged(app);
                    } else {
                        getPresenter().onAppUnlockChanged(app);
                    }
                }

                @Override
                public final void onItemToggled(SystemLockItem item, boolean selected) {
                    if (selected) {
                        getPresenter().onItemDeselected(item);
                    } else {
                        getPresenter().onItemSelected(item);
                    }
                }

                @Override
                public final void onHeaderClicked(HeaderInfo header) {
                    getPresenter().onTargetSelected(header);
                }
            };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_applock_app_list, container, false);

        // Init apps
        ThinkRecyclerView recyclerView = view.findViewById(R.id.rv_apps);
        // Adapter changes do not alter the recycler view's own size, so it need not be re-measured
        // on each update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AppLockSectionAdapter(getActivity());
        // Adapter events reach the presenter only through this listener.
        adapter.listener = adapterListener;
        recyclerView.setAdapter(adapter);

        loadingProgressBar = view.findViewById(R.id.cpb_loading);
        loadingProgressBar.setIndeterminate(true);

        return view;
    }

    @Override
    public final void showApps(List<ListItemBase> apps, Set<PackageItem> lockedApps, Set<SystemLockItem> lockedItems) {

        loadingProgressBar.setVisibility(View.GONE);
        // The same list is stored as the adapter's items and passed to setGroups to build its
        // sections.
        adapter.items = apps;
        adapter.setGroups(apps);

        // The locked sets are cleared and refilled rather than replaced, so the adapter keeps its
        // own set objects; a null argument leaves the set empty.
        adapter.lockedApps.clear();
        if (lockedApps != null) {
            adapter.lockedApps.addAll(lockedApps);
        }

        adapter.lockedItems.clear();
        if (lockedItems != null) {
            adapter.lockedItems.addAll(lockedItems);
        }

        // One full refresh after all the data has changed, before any filtering.
        adapter.notifyDataSetChanged();

        // filter result when search view contains text
        if (!TextUtils.isEmpty(searchKeyword)) {
            // Reapplies the search so reloaded data is not shown unfiltered while the search box
            // holds text; a null or empty keyword skips this.
            adapter.getFilter().filter(searchKeyword);
        }
    }

    /**
     * This method and the three after it change one set and then redraw the whole list; adding an
     * entry already in the set changes nothing but still redraws.
     */
    @Override
    public final void addLockedApp(PackageItem pkgItem) {
        adapter.lockedApps.add(pkgItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void removeLockedApp(PackageItem pkgItem) {
        adapter.lockedApps.remove(pkgItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void addLockedItem(SystemLockItem item) {
        adapter.lockedItems.add(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void removeLockedItem(SystemLockItem item) {
        adapter.lockedItems.remove(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void setHeader(HeaderInfo headerInfo) {
        // A null header removes the current header instead of setting one.
        if (headerInfo != null) {
            adapter.setHeader(headerInfo);
        } else {
            adapter.removeHeader();
        }
    }

    @Override
    public final void setHideMasks(boolean hidden) {
        adapter.hideMasks = hidden;
        // A full refresh follows so rows already on screen are redrawn with the new flag.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showSetSecurityQuestionDialog() {
        SetSecurityQuestionDialogFragment fragment = SetSecurityQuestionDialogFragment.newInstance();
        fragment.showDialog(getActivity(), "SetSecurityQuestionOrEmailDialogFragment");
    }

    /**
     * A dialog fragment hints users to set security questions
     */
    public static final class SetSecurityQuestionDialogFragment extends ThemedDialogFragment {
        public static SetSecurityQuestionDialogFragment newInstance() {
            return new SetSecurityQuestionDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.titleAreaMode = 8;
            builder.messageResId = R.string.dialog_message_set_security_config_first;
            // Cancel passes no listener; Set starts SecurityQuestionActivity from the dialog's
            // context.
            return builder.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getContext(), SecurityQuestionActivity.class);
                    startActivity(intent);
                }
            }).create();
        }
    }
}
