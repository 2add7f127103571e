/*
 * Declares the view and presenter pair for ringtone picking: the view calls loadRingtones, and the
 * presenter answers through showProgress and then showRingtones with the loaded items, using
 * getContext for system access.
 */
package com.alsato.boost.chargemonitor.ui.contract;

import android.content.Context;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.List;

public final class ChooseRingtoneContract {
    public interface ChooseRingtonePresenterApi extends BasePresenter<ChooseRingtoneView> {
        void loadRingtones();
    }

    public interface ChooseRingtoneView extends BaseView {
        void showRingtones(List<RingtoneItem> ringtones);

        Context getContext();

        void showProgress();
    }
}
