package com.alsato.boost.common.ui.activity;

import com.welvelix.common.ui.activity.ThemedActivity;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

public abstract class BaseCleanLibActivity<P extends BasePresenter> extends ThemedActivity<P> {

    private boolean finishOnStop = false;


    @Override
    protected void onStop() {
        super.onStop();

        // When set, the activity closes as soon as it stops being visible.
        if (finishOnStop) {
            finish();
        }
    }

}
