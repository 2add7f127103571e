/*
 * Builds the disguise lock screen: a title bar with help, select-all and deselect-all items, an
 * on/off switch with status text and a mask, and a list of app entries. The presenter pushes data
 * in through showApps, showAppsAndTurnOnToggle, selectApp and deselectApp. The listener classes
 * send title bar actions and list selections back through getPresenter(), and switch changes to
 * the stored setting. The select-all and deselect-all items show in the menu only while the
 * setting is on and, once a list has arrived, only if that list is non-empty; updateItemsEnabled
 * applies this.
 */
package com.alsato.boost.applock.ui.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.alsato.boost.applock.config.AppLockSettings;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.ui.adapter.LockedAppAdapter;
import com.alsato.boost.applock.ui.presenter.DisguiseLockPresenter;
import com.alsato.boost.applock.ui.view2.LockedItemContract;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter comes from DisguiseLockPresenter, and the listener classes reach it through
 * getPresenter().
 */
@RequiresPresenter(DisguiseLockPresenter.class)
public class DisguiseLockActivity extends LockableActivity<LockedItemContract.Presenter>
        implements LockedItemContract.View2 {

    /**
     * Holds the list the presenter supplies; showApps and showAppsAndTurnOnToggle replace its apps
     * and redraw it.
     */
    private LockedAppAdapter adapter;
    /**
     * Kept in a field so updateItemsEnabled can change this item's menu visibility after onCreate;
     * it is set only in onCreate, so updateItemsEnabled must not run before onCreate.
     */
    private TitleBar.ButtonItem selectAllItem;
    private TitleBar.ButtonItem deselectAllItem;
    private TitleBar titleBar;
    /**
     * Package-private so the switch listener classes in this package can read and change its
     * state.
     */
    ThinkToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disguise_lock);

        // Select-all and deselect-all appear in the menu only if disguise lock was enabled when the
        // screen opened.
        final boolean featureAvailable = AppLockSettings.isDisguiseLockEnabled(this);

        // Init title bar
        List<TitleBar.ButtonItem> buttonItems = new ArrayList<>();

        TitleBar.ButtonItem helpButtonItem = new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_help),
                new TitleBar.TextSpec(R.string.help),
                new HelpItemAction(this));
        buttonItems.add(helpButtonItem);

        selectAllItem = new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_disguise_select_all),
                new TitleBar.TextSpec(R.string.select_all),
                new SelectAllItemAction(this));
        // This is only a starting value; updateItemsEnabled overwrites it whenever the switch
        // changes or a list arrives.
        selectAllItem.visibleInMenu = featureAvailable;
        buttonItems.add(selectAllItem);

        deselectAllItem = new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_disguise_unselect_all),
                new TitleBar.TextSpec(R.string.deselect_all),
                new DeselectAllItemAction(this));
        deselectAllItem.visibleInMenu = featureAvailable;
        buttonItems.add(deselectAllItem);

        // Kept in a field because updateItemsEnabled must call refresh on it after changing item
        // visibility.
        titleBar = this.findViewById(R.id.title_bar);
        TitleBar.Configurator configure = titleBar.getConfigure();
        configure.setButtonItems(buttonItems)
                .setTitle(TitleBar.TitleMode.View, R.string.title_disguise)
                .setBackButtonClickListener(new CloseClickListener(this))
                .apply();

        // Init status text view
        final boolean enabled = AppLockSettings.isDisguiseLockEnabled(this);
        final TextView statusText = findViewById(R.id.tv_switch);
        statusText.setText(enabled ? R.string.enabled : R.string.disabled);

        // Init mask
        final View mask = findViewById(R.id.v_mask);
        // The mask is shown while disguise lock is off and hidden while it is on, the opposite of
        // the status text's enabled state.
        mask.setVisibility(enabled ? View.GONE : View.VISIBLE);

        // Init toggle button
        toggleButton = findViewById(R.id.sw_enable);
        // The listener is attached before the initial state is set below, so status text, mask and
        // stored flag follow it.
        toggleButton.setThinkToggleButtonListener(
                new ToggleChangeListener(this, statusText, mask));
        // The switch flips itself on a tap (ToggleClickListener is for a view that does not).

        if (enabled) {
            toggleButton.setToggleOn();
        } else {
            toggleButton.setToggleOff();
        }

        // Init recycler view
        View emptyView = findViewById(R.id.rl_empty_view);
        ThinkRecyclerView recyclerView = findViewById(R.id.trv_disguise_lock);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LockedAppAdapter();
        // The list reports taps through AppSelectionListener, which hands them to the presenter
        // instead of changing the entry here.
        adapter.listener = new AppSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets both bulk-selection items to the same visibility and redraws the title bar; showApps,
     * showAppsAndTurnOnToggle and ToggleChangeListener all call it.
     */
    void updateItemsEnabled(boolean enabled) {
        selectAllItem.visibleInMenu = enabled;
        deselectAllItem.visibleInMenu = enabled;
        titleBar.refresh();
    }

    @Override
    public final void showApps(List<AppEntry> apps) {
        adapter.apps = apps;
        adapter.notifyDataSetChanged();
        // With the setting on and an empty list, enabled is false and both bulk items are hidden;
        // with the setting off they are hidden whatever the list holds.
        boolean enabled = AppLockSettings.isDisguiseLockEnabled(this)
                && !CollectionUtils.isEmpty(apps);
        updateItemsEnabled(enabled);
    }

    @Override
    public final void selectApp(AppEntry app) {
        // Marks the entry object itself and redraws the whole list, so the change shows only if
        // the adapter holds this same entry.
        app.isLocked = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void deselectApp(AppEntry app) {
        // Same as selectApp, but clears the locked mark before redrawing.
        app.isLocked = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void showAppsAndTurnOnToggle(List<AppEntry> apps) {
        adapter.apps = apps;
        adapter.notifyDataSetChanged();
        boolean enabled = AppLockSettings.isDisguiseLockEnabled(this)
                && !CollectionUtils.isEmpty(apps);
        updateItemsEnabled(enabled);

        // Differs from showApps only in turning the switch on after the list and menu are updated.
        toggleButton.setToggleOn();
    }

    @Override
    public final Context getContext() {
        // Returns the activity itself as the context the presenter contract asks for.
        return this;
    }
}
