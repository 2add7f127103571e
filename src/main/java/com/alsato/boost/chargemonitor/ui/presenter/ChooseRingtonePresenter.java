package com.alsato.boost.chargemonitor.ui.presenter;

import android.database.Cursor;
import android.media.RingtoneManager;

import b.b.c_2;
import b.b.d_2;
import b.b.e.e.a.g;
import b.b.e_2;
import b.b.h_2;
import b.b.i_2;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtonePresenterApi;
import com.alsato.boost.chargemonitor.ui.contract.ChooseRingtoneContract.ChooseRingtoneView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.List;

public class ChooseRingtonePresenter extends AbstractPresenter<ChooseRingtoneView>
        implements ChooseRingtonePresenterApi {
    private static final ThLogger logger = ThLogger.forClass(ChooseRingtonePresenter.class);
    private b.b.b.b_2 disposable;

    @Override
    protected final void onDestroy() {
        if (this.disposable != null && !this.disposable.b()) {
            this.disposable.a();
        }
        super.onDestroy();
    }

    @Override
    public final void loadRingtones() {
        // With no attached view, neither progress nor loading starts.
        ChooseRingtoneView view = this.view;
        if (view == null) {
            return;
        }
        view.showProgress();
        // Emits the alarm ringtones on a background scheduler
        c_2 source = c_2.a(new e_2<RingtoneItem>() {
            @Override
            public final void a(d_2<RingtoneItem> emitter) {
                ChooseRingtoneView view = ChooseRingtonePresenter.this.view;
                // The view is read again here because the source runs later and may be detached by
                // then.
                if (view == null) {
                    emitter.q_();
                    return;
                }
                RingtoneManager ringtoneManager = new RingtoneManager(view.getContext());
                // Type 2 is RingtoneManager.TYPE_NOTIFICATION.
                ringtoneManager.setType(2);
                Cursor cursor = null;
                try {
                    cursor = ringtoneManager.getCursor();
                    // moveToFirst is only evaluated when the count is 0. A non-empty cursor
                    // therefore stays before its first row, and the loop's first moveToNext lands
                    // on row 0.
                    if (cursor.getCount() == 0 && !cursor.moveToFirst()) {
                        emitter.q_();
                        return;
                    }
                    while (!cursor.isAfterLast() && cursor.moveToNext()) {
                        int position = cursor.getPosition();
                        RingtoneItem ringtoneItem = new RingtoneItem();
                        // Uri and ringtone are looked up by the cursor's current row index.
                        ringtoneItem.uri = ringtoneManager.getRingtoneUri(position);
                        ringtoneItem.ringtone = ringtoneManager.getRingtone(position);
                        ringtoneItem.name = ringtoneItem.ringtone.getTitle(view.getContext());
                        emitter.a(ringtoneItem);
                    }
                } finally {
                    // The cursor is closed even when reading a row throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                emitter.q_();
            }
        }).b(b.b.h.a_2.b());
        // Collects the items into a list and delivers it on the main thread
        b.b.e.b.b_2.a(16, "capacityHint");
        i_2 upstream = b.b.g.a_2.a(new g(source));
        h_2 scheduler = b.b.a.b.a_2.a();
        b.b.e.b.b_2.a(scheduler, "scheduler is null");
        i_2 scheduled = b.b.g.a_2.a(new b.b.e.e.b.a_2(upstream, scheduler));
        b.b.d.d_2 onSuccess = new b.b.d.d_2() {
            @Override
            public final void a(Object obj) {
                List<RingtoneItem> ringtones = (List) obj;
                // The view may have been detached while loading ran.
                ChooseRingtoneView view = ChooseRingtonePresenter.this.view;
                if (view != null) {
                    view.showRingtones(ringtones);
                }
            }
        };
        b.b.d.d_2 onError = new b.b.d.d_2() {
            @Override
            public final void a(Object obj) {
                Throwable throwable = (Throwable) obj;
                // Failures are only logged. The view is not told and showRingtones is not called.
                logger.error(throwable);
            }
        };
        b.b.e.b.b_2.a(onSuccess, "onSuccess is null");
        b.b.e.b.b_2.a(onError, "onError is null");
        b.b.e.d.c_2 consumer = new b.b.e.d.c_2<>(onSuccess, onError);
        scheduled.a(consumer);
        // Kept for the check in onDestroy.
        this.disposable = consumer;
    }
}
