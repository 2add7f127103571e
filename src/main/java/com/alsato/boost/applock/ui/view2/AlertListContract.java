/*
 * Pairs a break-in alert list view, which is handed cursors to load, update, remove a row from or
 * reset, with a presenter that loads, deletes, opens and clears alerts.
 */
package com.alsato.boost.applock.ui.view2;

import android.content.Context;
import android.database.Cursor;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.Map;

public interface AlertListContract {
    interface View2 extends BaseView {
        void onCursorLoaded(Cursor cursor);

        void onCursorUpdated(Cursor cursor);

        /**
         * Remove an item in the list
         * @param cursor cursor item
         * @param position item position
         */
        void onCursorItemRemoved(Cursor cursor, int position);

        void onCursorReset();

        Context getContext();
    }

    interface Presenter extends BasePresenter<View2> {
        void loadAlerts();

        /**
         * Keys are alert ids, the same kind of id passed to onAlertClicked.
         */
        void deleteAlerts(Map<Long, String> recordMap);

        void onAlertClicked(long id, String path, int pos);

        void clearAlerts();
    }
}
