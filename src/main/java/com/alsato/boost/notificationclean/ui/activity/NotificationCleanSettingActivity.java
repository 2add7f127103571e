/*
 * Lists installed apps whose notifications can be cleaned and lets the user turn the feature on or
 * off and mark apps per app. onCreate builds the title bar, list and master switch, then asks the
 * presenter to load apps; the presenter answers through showLoading and showNotificationApps. The
 * saved enabled flag is read in three places (search item, switch state and mask), and the switch
 * listener keeps all three in step. Search text typed in the title bar is kept in searchText so it
 * can be applied again once the list arrives.
 */
package com.alsato.boost.notificationclean.ui.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.notificationclean.filter.NotificationCleanManager;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.model.AppNotificationItem;
import com.alsato.boost.notificationclean.ui.adapter.NotificationAppAdapter;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanSettingContract;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanSettingPresenter;
import com.alsato.boost.resources.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

@RequiresPresenter(value = NotificationCleanSettingPresenter.class)
public class NotificationCleanSettingActivity
        extends BaseCleanLibActivity<NotificationCleanSettingContract.Presenter>
        implements NotificationCleanSettingContract.View2 {

    static final ThLogger LOG = ThLogger.forClass(NotificationCleanSettingActivity.class);

    private ThinkRecyclerView recyclerView;
    private LinearLayout loadingView;
    private ViewGroup switchView;

    /**
     * Package-private fields, reached from the anonymous listeners below; searchText stays null
     * whenever no search filter is active.
     */
    TitleBar titleBar;
    TitleBar.ButtonItem searchItem;
    NotificationAppAdapter adapter;
    NotificationCleanManager settings;
    View maskView;
    String searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_notification_clean_setting);
        // Single manager instance; its enable and disable calls write the setting, and its
        // appContext is used to read it back through NotificationCleanPrefs.
        settings = NotificationCleanManager.getInstance(this);

        List<TitleBar.ButtonItem> btnItems = new ArrayList<>();
        // The action reads titleBar when it runs, not here, so it is fine that titleBar is only
        // assigned a few lines below.
        searchItem = new TitleBar.ButtonItem(new TitleBar.IconSpec(R.drawable.th_ic_vector_search), new TitleBar.TextSpec(R.string.search), new TitleBar.ItemActionListener() {
            @Override
            public final void onAction() {
                titleBar.setTitleMode(TitleBar.TitleMode.Search);
            }
        });
        // The search item starts hidden when the feature is off, since the list is masked then.
        searchItem.visibleInMenu = NotificationCleanPrefs.isEnabled(settings.appContext);
        btnItems.add(searchItem);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, getString(R.string.setting)).setButtonItems(btnItems)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        finish();
                    }
                })
                .setSearchTextListener(new TitleBar.SearchTextListener() {
                    @Override
                    public final void onTextChanged(String searchText) {
                        LOG.debug("onSearchTextChanged: " + searchText);
                        // Kept so showNotificationApps can filter again if the text was typed
                        // before loading finished.
                        NotificationCleanSettingActivity.this.searchText = searchText;
                        adapter.getFilter().filter(searchText);
                    }
                })
                // The search exit button itself returns the bar to View mode.
                .setModeChangeListener(titleModeListener).apply();

        recyclerView = findViewById(R.id.rv_notification_apps);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAppAdapter(this);
        // Set before the adapter is attached, so taps on the first rows drawn already reach
        // adapterItemListener.
        adapter.listener = adapterItemListener;
        recyclerView.setAdapter(adapter);

        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        switchView = (ViewGroup) findViewById(R.id.v_switch);
        maskView = findViewById(R.id.v_mask);
        final TextView view = (TextView) findViewById(R.id.tv_switch);
        final ThinkToggleButton button = (ThinkToggleButton) findViewById(R.id.sw_enable);
        // This sets the starting state before the toggle listener is attached, mirroring the
        // enabled and disabled branches of that listener below.
        boolean enable = NotificationCleanPrefs.isEnabled(settings.appContext);
        if (enable) {
            view.setText(getString(R.string.enabled));
            button.setToggleOn();
            adapter.setShowToggles(true);
            maskView.setVisibility(View.GONE);
        } else {
            view.setText(getString(R.string.disabled));
            button.setToggleOff();
            adapter.setShowToggles(false);
            maskView.setVisibility(View.VISIBLE);
        }
        button.setThinkToggleButtonListener(new ThinkToggleButton.ThinkToggleButtonListener() {
            @Override
            public final void onToggleChanged(boolean chekced) {
                if (chekced) {
                    settings.enable();
                    view.setText(getString(R.string.enabled));
                    adapter.setShowToggles(true);
                    maskView.setVisibility(View.GONE);
                    // updateButtons is needed after changing visibleInMenu, or the menu keeps
                    // showing the old item set.
                    searchItem.visibleInMenu = true;
                    titleBar.updateButtons();
                } else {
                    settings.disable();
                    view.setText(getString(R.string.disabled));
                    adapter.setShowToggles(false);
                    maskView.setVisibility(View.VISIBLE);
                    // Leaves search mode before the search item is hidden, so the bar cannot be
                    // left in a search view with no way back through the menu.
                    titleBar.setTitleMode(TitleBar.TitleMode.View);
                    searchItem.visibleInMenu = false;
                    titleBar.updateButtons();
                }
            }
        });
        // The switch flips itself on a tap; the toggle listener applies the setting and updates
        // the views.
        // Loading starts last because the view callbacks use recyclerView, loadingView, switchView
        // and maskView, which are bound above.
        presenterHolder.getPresenter().loadNotificationApps(getPackageManager());
    }

    @Override
    public void onBackPressed() {
        // While searching, the first back press only closes the search; a second one leaves the
        // activity.
        if (titleBar.getTitleMode() == TitleBar.TitleMode.Search) {
            titleBar.setTitleMode(TitleBar.TitleMode.View);
            return;
        }

        super.onBackPressed();
    }

    /**
     * A field initializer, so it runs during construction, before onCreate hands it to the title
     * bar even though it is written further down.
     */
    private final TitleBar.ModeChangeListener titleModeListener = new TitleBar.ModeChangeListener() {
        @Override
        public final void onModeChanged(TitleBar.TitleMode titleMode) {
            if (titleMode == TitleBar.TitleMode.View) {
                // Clears the search in three places (bar text, saved field, adapter filter) so
                // that a later reload does not restore an old query.
                titleBar.setSearchText(null);
                searchText = null;
                adapter.getFilter().filter(null);
            } else if (titleMode == TitleBar.TitleMode.Search) {
                LOG.debug("onTitle Mode changed to search");
            } else {
                LOG.error("Should not changed to this mode: " + titleMode);
            }
        }
    };

    @Override
    public final void showLoading() {
        // The switch row is not touched here; it only becomes visible in showNotificationApps.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showNotificationApps(List<AppNotificationItem> list) {
        LOG.debug("==> showAppList");
        loadingView.setVisibility(View.GONE);
        switchView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // The mask is computed again from the stored flag in case it changed while the list was
        // loading.
        if (NotificationCleanPrefs.isEnabled(this)) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
        // Both lists point at the same loaded list, so the full, unfiltered set is shown until a
        // filter replaces visibleItems.
        adapter.allItems = list;
        adapter.visibleItems = list;
        adapter.notifyDataSetChanged();
        // For example, if the user typed "ma" while the spinner showed, the fresh list is cut down
        // to match right away rather than showing every app.
        if (!TextUtils.isEmpty(searchText)) {
            adapter.getFilter().filter(searchText);
        }
    }

    @Override
    public final Context provideContext() {
        return this;
    }

    private final NotificationAppAdapter.ToggleListener adapterItemListener = new NotificationAppAdapter.ToggleListener() {
        @Override
        public final void onToggled(NotificationAppAdapter adapter, AppNotificationItem item) {
            // The presenter changes the item's setting; the whole list is then redrawn, because
            // the toggle is not tied to a single row position here.
            NotificationCleanSettingActivity.this.presenterHolder.getPresenter().toggleAppInterception(item);
            adapter.notifyDataSetChanged();
        }
    };
}
