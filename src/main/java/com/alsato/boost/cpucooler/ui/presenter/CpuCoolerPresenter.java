package com.alsato.boost.cpucooler.ui.presenter;

import com.alsato.boost.cpucooler.business.CpuCoolerPrefs;
import com.alsato.boost.cpucooler.business.task.CpuTemperatureTask;
import com.alsato.boost.cpucooler.model.CpuTemperatureEvent;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.welvelix.common.AsyncTaskUtils;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CpuCoolerPresenter extends AbstractPresenter<CpuCoolerContract.View2> implements CpuCoolerContract.Presenter {
    private static final ThLogger LOG = ThLogger.forClass(CpuCoolerPresenter.class);

    private CpuTemperatureTask coolTask;
    /**
     * Each callback rereads view, because the view may detach while the task is still
     * running.
     */
    private final CpuTemperatureTask.TemperatureListener taskListener = new CpuTemperatureTask.TemperatureListener() {
        @Override
        public final void onStarted() {
            // 防止 View 已经销毁
            CpuCoolerContract.View2 v = view;
            if (v == null) {
                return;
            }

            v.showCoolingDown();
        }

        @Override
        public final void onTemperatureUpdate(float temperature) {
            CpuCoolerContract.View2 view = CpuCoolerPresenter.this.view;
            if (view == null) {
                return;
            }

            view.animateTemperatureDrop(temperature);
        }
    };

    @Override
    protected final void onDestroy() {
        // The listener is cleared before cancelling so no late callback reaches a destroyed view.
        if (coolTask != null) {
            coolTask.listener = null;
            coolTask.cancel(true);
            coolTask = null;
        }
    }

    @Override
    protected final void onStart() {
        CpuCoolerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // When prefs are unavailable, the screen shows the OK state at once, and startCoolDown
        // does not start a task.
        // A cool-down started in the screen's onCreate may already have stored its time: the
        // temperature is still shown then, not the OK state.
        final CpuCoolerPrefs prefs = CpuCoolerPrefs.from(view.getContext());
        if (coolTask != null || prefs.isAvailable()) {
            float temperature = prefs.getLastCoolDownTemperature();
            LOG.debug("Temperature, " + temperature);
            view.showTemperature(temperature);
        } else {
            view.showTemperatureOk();
        }

        // Start can run more than once. EventBus throws if the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected final void onStop() {
        // Paired with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void startCoolDown() {
        CpuCoolerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        final CpuCoolerPrefs prefs = CpuCoolerPrefs.from(view.getContext());
        // A task runs only when prefs are available. Its start callback switches the view to the
        // cooling-down state.
        if (prefs.isAvailable()) {
            coolTask = new CpuTemperatureTask(view.getContext());
            coolTask.listener = taskListener;
            AsyncTaskUtils.execute(coolTask, new Void[0]);
        }
    }

    /**
     * MAIN thread mode keeps view updates on the UI thread whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCpuTemperatureUpdateEvent(CpuTemperatureEvent event) {
        CpuCoolerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        view.showTemperature(event.temperature);
    }
}
