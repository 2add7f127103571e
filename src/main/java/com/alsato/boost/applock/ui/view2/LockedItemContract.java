package com.alsato.boost.applock.ui.view2;

import android.content.Context;

import com.alsato.boost.applock.model.AppEntry;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

/**
 * The disguise screen and its presenter.
 */
public interface LockedItemContract {
    interface View2 extends BaseView {
        /**
         * Show the given entries in the list
         * @param entries A list of AppEntry needed to display
         */
        void showApps(List<AppEntry> entries);

        /**
         * Show the entries disguised on first use, and turn the switch on
         */
        void showAppsAndTurnOnToggle(List<AppEntry> entries);

        /**
         * An item was disguised
         * @param item AppEntry
         */
        void selectApp(AppEntry item);

        /**
         * An item is no longer disguised
         */
        void deselectApp(AppEntry item);

        Context getContext();
    }

    interface Presenter extends BasePresenter<View2> {
        void disguiseApp(AppEntry item);
        void undisguiseApp(AppEntry item);

        /**
         * Takes no entries, so it has to act on state the presenter already holds.
         */
        void disableAllDisguise();

        void loadDisguisedApps();
    }
}
