package com.welvelix.common.ui.mvp.presenter;

/**
 * A presenter that holds its screen's view while it has one; subclasses override the hooks.
 */
public abstract class AbstractPresenter<V> implements BasePresenter<V> {

    protected V view;

    @Override
    public final void takeView(V view) {
        this.view = view;
        onTakeView(view);
    }

    @Override
    public final void start() {
        onStart();
    }

    @Override
    public final void resume() {
        onResume();
    }

    @Override
    public final void stop() {
        onStop();
    }

    @Override
    public final void dropView() {
        onDropView();
        view = null;
    }

    @Override
    public final void destroy() {
        onDestroy();
    }

    protected void onTakeView(V view) {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    protected void onDropView() {
    }

    protected void onDestroy() {
    }
}
