/*
 * Loads the device ringtone list off the main thread for the picker screen. loadRingtones shows
 * progress, then builds an RxJava Observable that reads RingtoneManager's cursor on the io
 * scheduler and emits one RingtoneItem per row. toList gathers the items and hands them to the
 * view's showRingtones on the main thread; on error the view gets an empty list. The subscription
 * is stored so onDestroy can dispose it and stop delivery after the presenter is torn down.
 */
package com.alsato.boost.chargemonitor.ui.presenter;

import android.database.Cursor;
import android.media.RingtoneManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtonePresenterApi;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtoneView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;

public class ChooseRingtonePresenter extends AbstractPresenter<ChooseRingtoneView>
        implements ChooseRingtonePresenterApi {
    private static final ThLogger logger = ThLogger.forClass(ChooseRingtonePresenter.class);
    /**
     * Holds the subscription from the latest loadRingtones call.
     */
    private Disposable disposable;

    @Override
    protected final void onDestroy() {
        // Disposing cancels pending work so no callback reaches a destroyed view.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public final void loadRingtones() {
        ChooseRingtoneView view = this.view;
        if (view == null) {
            return;
        }
        view.showProgress();
        // Emits the alarm ringtones on a background scheduler
        Observable<RingtoneItem> source = Observable.create(new ObservableOnSubscribe<RingtoneItem>() {
            @Override
            public final void subscribe(ObservableEmitter<RingtoneItem> emitter) {
                // The view is read again because this runs later on an io thread, when it may have
                // detached; completing here yields an empty list.
                ChooseRingtoneView view = ChooseRingtonePresenter.this.view;
                if (view == null) {
                    emitter.onComplete();
                    return;
                }
                RingtoneManager ringtoneManager = new RingtoneManager(view.getContext());
                // 2 is RingtoneManager.TYPE_NOTIFICATION, so the cursor lists notification sounds.
                ringtoneManager.setType(2);
                Cursor cursor = null;
                try {
                    cursor = ringtoneManager.getCursor();
                    // With a positive count, moveToFirst is skipped and the cursor stays before
                    // the first row, which the loop below relies on.
                    if (cursor.getCount() == 0 && !cursor.moveToFirst()) {
                        emitter.onComplete();
                        return;
                    }
                    // Starting before the first row, moveToNext visits every row in order; for
                    // three rows the positions are 0, 1 and 2.
                    while (!cursor.isAfterLast() && cursor.moveToNext()) {
                        int position = cursor.getPosition();
                        RingtoneItem ringtoneItem = new RingtoneItem();
                        ringtoneItem.uri = ringtoneManager.getRingtoneUri(position);
                        ringtoneItem.ringtone = ringtoneManager.getRingtone(position);
                        // An exception while building an item ends the stream through onError, and
                        // the finally block still closes the cursor.
                        ringtoneItem.name = ringtoneItem.ringtone.getTitle(view.getContext());
                        emitter.onNext(ringtoneItem);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
        // Collects the items into a list and delivers it on the main thread
        Consumer<List<RingtoneItem>> onSuccess = new Consumer<List<RingtoneItem>>() {
            @Override
            public final void accept(List<RingtoneItem> ringtones) {
                ChooseRingtoneView view = ChooseRingtonePresenter.this.view;
                if (view != null) {
                    view.showRingtones(ringtones);
                }
            }
        };
        Consumer<Throwable> onError = new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // Failures are logged and the view receives an empty list so it leaves its progress state.
                logger.error(throwable);
                ChooseRingtoneView view = ChooseRingtonePresenter.this.view;
                if (view != null) {
                    view.showRingtones(new ArrayList<RingtoneItem>());
                }
            }
        };
        // toList waits for completion, so the view gets one call with all items rather than one
        // call per ringtone.
        this.disposable = source.toList().observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError);
    }
}
