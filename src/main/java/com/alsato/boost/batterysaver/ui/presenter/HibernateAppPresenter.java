/*
 * Walks the user through the system app-details screen of each selected app in turn while a
 * floating overlay shows progress. hibernateApps copies the set into a list, enables
 * HibernateService and posts a runnable on the handler that opens one settings page every 2 s.
 * After the last page it waits 2.3 s, disables the service and schedules the overlay dismissal.
 * The overlay reports back through onDismiss, which stops the remaining steps, and onDestroy does
 * the same cleanup if the presenter goes away first. onTakeView must run before hibernateApps,
 * because it creates the handler.
 */
package com.alsato.boost.batterysaver.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.alsato.boost.batterysaver.core.FloatingWindowManager;
import com.alsato.boost.batterysaver.accessibility.HibernateService;
import com.alsato.boost.batterysaver.ui.contract.HibernateAppContract;
import com.alsato.boost.common.model.DigestSource;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HibernateAppPresenter extends AbstractPresenter implements FloatingWindowManager.DismissCallback, HibernateAppContract.Presenter {

    /**
     * Created in onTakeView on the calling thread's looper; every step and the final cleanup are
     * posted on it.
     */
    private Handler handler;
    /**
     * Current step runnable, kept so onDismiss can remove a pending step and onDestroy can tell
     * that a run was started.
     */
    private Runnable checkRunnable;
    /**
     * Position of the next app to open; reset to 0 on each hibernateApps call.
     */
    private int index = 0;
    /**
     * Application context, kept so onDestroy can reach the overlay and the service without the
     * view.
     */
    private Context context;

    @Override
    protected final void onTakeView(Object baseView) {
        HibernateAppContract.View2 view = (HibernateAppContract.View2) baseView;
        handler = new Handler();
        context = view.getContext().getApplicationContext();
        // Registers this presenter as the overlay's one dismiss listener, replacing any earlier
        // listener.
        FloatingWindowManager.getInstance(view.getContext()).dismissCallback = this;
    }

    @Override
    public final void hibernateApps(Set<DigestSource> appInfoList) {
        HibernateAppContract.View2 view = (HibernateAppContract.View2) this.view;
        if (view == null) {
            return;
        }

        // Copies the set into a list so steps can be addressed by index; the order is the set's
        // iteration order.
        List<DigestSource> list = new ArrayList<>(appInfoList);
        view.setProgressMax(list.size());
        index = 0;

        HibernateService.enableHibernate(view.getContext());

        checkRunnable = new Runnable() {
            @Override
            public final void run() {
                // With an empty input the first step returns here and nothing more is posted, so
                // the service stays enabled until dismissal or destroy.
                if (index >= list.size()) {
                    return;
                }

                DigestSource digestSource = list.get(index);
                String packageName = digestSource.getPackageName();
                LOG.debug("goAppDetailSetting: " + packageName);
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", packageName, null));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                view.getContext().startActivity(intent);
                view.showHibernatingApp(digestSource);

                // Example with 3 apps: steps at 1 s, 3 s and 5 s open apps 0, 1 and 2, and the
                // last step posts the cleanup 2.3 s later, at 7.3 s.
                if (index < list.size() - 1) {
                    index++;
                    handler.postDelayed(this, 2000);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            HibernateService.disableHibernate(view.getContext());
                            FloatingWindowManager.getInstance(view.getContext()).scheduleDismiss();
                        }
                    }, 2300);
                }
            }
        };

        handler.postDelayed(checkRunnable, 1000);
    }

    @Override
    public final void onDismiss(int closeReason) {
        HibernateAppContract.View2 view = (HibernateAppContract.View2) this.view;
        if (view == null) {
            return;
        }

        // Removing the step stops the walk; the service is disabled just below whether or not the
        // walk had finished.
        if (checkRunnable != null) {
            handler.removeCallbacks(checkRunnable);
        }
        // Unhooks from the overlay so later dismissals no longer call back here.
        FloatingWindowManager.getInstance(view.getContext()).dismissCallback = null;
        HibernateService.disableHibernate(view.getContext());
        view.onDismissed(closeReason);
    }

    @Override
    protected final void onDestroy() {
        // Drops every pending step and cleanup still queued on this handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (context != null) {
            FloatingWindowManager manager = FloatingWindowManager.getInstance(context);
            // Acts only while the overlay is still registered to this presenter, so a newer
            // presenter's registration is left alone.
            if (manager.dismissCallback == this) {
                manager.dismissCallback = null;
                // The steps are cancelled, so the overlay goes too: without a callback its close
                // button does nothing.
                manager.scheduleDismiss();
            }
            // A non-null runnable means hibernateApps ran and enabled the service, so it is
            // switched off here.
            if (checkRunnable != null) {
                HibernateService.disableHibernate(context);
            }
        }
    }

    private static final ThLogger LOG = ThLogger.forClass(HibernateAppPresenter.class);
}
