package com.welvelix.common.ui.mvp.presenter;

/**
 * What a screen asks of its presenter, in the order of the screen's life.
 */
public interface BasePresenter<V> {

    void takeView(V view);

    void start();

    void resume();

    void stop();

    void dropView();

    void destroy();
}
