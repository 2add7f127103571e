/*
 * Shows recent break-in alerts after an unlock and then marks them as read. onStart builds one
 * AlertData on a new thread through an Rx chain and delivers it to the view on the main thread.
 * onStop disposes that chain and, on a separate thread, sets is_new to 0 on every report, so the
 * alerts count as seen once the screen stops.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.db.BreakInAlertRecord;
import com.alsato.boost.applock.model.LockAppInfo;
import com.alsato.boost.applock.ui.adapter.BreakInAlertDetailAdapter;
import com.alsato.boost.applock.ui.view2.AppLockContract;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class BreakInAlertsAfterUnlockPresenter extends AbstractPresenter<AppLockContract.View2> implements AppLockContract.Presenter {
    private BreakInManager breakInReportManager;
    /**
     * Kept so onStop can cancel a load that hasn't been delivered yet.
     */
    private Disposable disposable;

    @Override
    protected void onTakeView(AppLockContract.View2 view) {
        breakInReportManager = BreakInManager.getInstance(view.getContext());
    }

    @Override
    protected void onStart() {
        disposable = Observable.create(new ObservableOnSubscribe<BreakInAlertDetailAdapter.AlertData>() {
            @Override
            public void subscribe(ObservableEmitter<BreakInAlertDetailAdapter.AlertData> emitter) {
                // The view is read on the worker thread only to get a context for looking up app
                // labels.
                AppLockContract.View2 view = BreakInAlertsAfterUnlockPresenter.this.view;
                // When the view is gone or there are no records, this empty AlertData is still
                // emitted, so the subscriber always receives exactly one item.
                BreakInAlertDetailAdapter.AlertData data = new BreakInAlertDetailAdapter.AlertData();
                if (view != null) {
                    List<BreakInAlertRecord.AppLockRecord> breakInRecords = breakInReportManager.db.getBreakInRecords();
                    if (!CollectionUtils.isEmpty(breakInRecords)) {
                        data = new BreakInAlertDetailAdapter.AlertData();

                        // 只显示10条，有 10条以上的数据时标记 hasMore
                        if (breakInRecords.size() > 10) {
                            // For example, 15 records keep the first 10 and set hasMore; exactly
                            // 10 keep all of them and leave hasMore false.
                            breakInRecords = breakInRecords.subList(0, 10);
                            data.hasMore = true;
                        }

                        // 填充数据
                        List<LockAppInfo> appInfoList = new ArrayList<>();
                        for (BreakInAlertRecord.AppLockRecord record : breakInRecords) {
                            // Each record is paired with the label of its package for display.
                            String appName = AndroidUtils.getAppLabel(view.getContext(), record.packageName);
                            LockAppInfo item = new LockAppInfo(appName, record);
                            appInfoList.add(item);
                        }
                        data.alerts = appInfoList;
                    }
                }
                emitter.onNext(data);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BreakInAlertDetailAdapter.AlertData>() {
                    @Override
                    public void accept(BreakInAlertDetailAdapter.AlertData data) {
                        AppLockContract.View2 view = BreakInAlertsAfterUnlockPresenter.this.view;
                        // The view can be dropped between emission and delivery on the main
                        // thread.
                        if (view != null) {
                            view.showAlerts(data);
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        // 重置报告的未读状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = breakInReportManager.db.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("is_new", 0);
                db.update("break_in_report", values, null, null);
            }
        }).start();
    }
}
