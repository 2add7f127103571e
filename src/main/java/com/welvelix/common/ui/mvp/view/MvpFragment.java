package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

/**
 * A fragment with the presenter that its @RequiresPresenter names, taken through the fragment's
 * life as BaseMvpActivity does for a screen.
 */
public abstract class MvpFragment<P extends BasePresenter> extends Fragment implements BaseView {

    public final BaseMvpActivity.PresenterHolder<P> presenterHolder = new BaseMvpActivity.PresenterHolder<>();

    public final P getPresenter() {
        return presenterHolder.getPresenter();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequiresPresenter requires = getClass().getAnnotation(RequiresPresenter.class);
        if (requires != null) {
            try {
                presenterHolder.set((P) requires.value().getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Can't create " + requires.value(), e);
            }
            getPresenter().takeView(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getPresenter() != null) {
            getPresenter().start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getPresenter() != null) {
            getPresenter().resume();
        }
    }

    @Override
    public void onStop() {
        if (getPresenter() != null) {
            getPresenter().stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (getPresenter() != null) {
            getPresenter().dropView();
            getPresenter().destroy();
        }
        super.onDestroy();
    }
}
