package com.alsato.boost.applock.ui.view2;

import android.content.Context;

import com.alsato.boost.applock.model.AppEntry;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

/**
 * Removal comes in two forms: removeItem for one entry and removeItems for a batch.
 */
public interface LockedItemContract {
    interface View2 extends BaseView {
        /**
         * Add an item in the list
         * @param item AppEntry
         */
        void addItem(AppEntry item);

        /**
         * Show the given entries in the list
         * @param entries A list of AppEntry needed to display
         */
        void showItems(List<AppEntry> entries);

        /**
         * Remove an item in the list
         */
        void removeItem(AppEntry item);

        /**
         * Removed items in the list
         * @param items A list of AppEntry needed to remove
         */
        void removeItems(List<AppEntry> items);

        Context getContext();
    }

    interface Presenter extends BasePresenter {
        void onItemSelected(AppEntry item);
        void onItemDeselected(AppEntry item);

        /**
         * Takes no entries, so it has to act on state the presenter already holds.
         */
        void unlockAll();

        void loadItems();
    }
}
