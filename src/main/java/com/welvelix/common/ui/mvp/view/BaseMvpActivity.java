package com.welvelix.common.ui.mvp.view;

import android.content.Context;
import android.os.Bundle;

import com.welvelix.common.ui.activity.FragmentHostActivity;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

/**
 * A screen with the presenter that its @RequiresPresenter names: created with the screen, given
 * the screen as its view, and taken through the screen's start, resume, stop and end.
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends FragmentHostActivity implements BaseView {

    public final PresenterHolder<P> presenterHolder = new PresenterHolder<>();
    /** True between the screen's pause and its next resume. */
    protected boolean isPaused;

    public static final class PresenterHolder<P extends BasePresenter> {
        P presenter;

        public P getPresenter() {
            return presenter;
        }

        void set(P presenter) {
            this.presenter = presenter;
        }
    }

    public final P getPresenter() {
        return presenterHolder.presenter;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequiresPresenter requires = getClass().getAnnotation(RequiresPresenter.class);
        if (requires != null) {
            try {
                presenterHolder.presenter = (P) requires.value().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + requires.value(), e);
            }
            presenterHolder.presenter.takeView(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenterHolder.presenter != null) {
            presenterHolder.presenter.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (presenterHolder.presenter != null) {
            presenterHolder.presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (presenterHolder.presenter != null) {
            presenterHolder.presenter.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (presenterHolder.presenter != null) {
            presenterHolder.presenter.dropView();
            presenterHolder.presenter.destroy();
        }
        super.onDestroy();
    }
}
