/*
 * Runs the break-in alert list. Each action does its database work on a new thread through
 * BreakInManager, then posts the view update to a Handler created in onTakeView, whose posts
 * onDestroy discards. Loads and refreshes hand the view a new Cursor from getBreakInReports. When
 * the view is gone by delivery time, the initial load closes its cursor itself.
 */
package com.alsato.boost.applock.ui.presenter;

import android.database.Cursor;
import android.os.Handler;

import com.alsato.boost.applock.business.BreakInManager;
import com.alsato.boost.applock.ui.view2.AlertListContract;
import com.alsato.boost.common.util.CollectionUtils;
import com.welvelix.common.ui.mvp.presenter.AbstractPresenter;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.Map;

public class BreakInAlertListPresenter extends AbstractPresenter<AlertListContract.View2> implements AlertListContract.Presenter {
    private BreakInManager reportManager;
    private Handler handler;

    @Override
    protected void onTakeView(AlertListContract.View2 view) {
        reportManager = BreakInManager.getInstance(view.getContext());
        // The Handler is bound to the looper of the thread that calls onTakeView, and every view
        // callback in this class is posted through it.
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // Only queued posts are removed; background threads that are already running still finish
        // their database work.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void loadAlerts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor alerts = reportManager.getBreakInReports();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertListContract.View2 view = BreakInAlertListPresenter.this.view;
                        if (view == null) {
                            // No view will take the cursor, so it is closed here so that it isn't
                            // left open.
                            if (alerts != null) {
                                alerts.close();
                            }
                            return;
                        }

                        // From here the view holds the cursor.
                        view.onCursorLoaded(alerts);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onAlertClicked(final long reportId, final String imagePath, final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The position is only carried through to the view after the delete.
                reportManager.deleteBreakInReport(reportId, imagePath);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertListContract.View2 view = BreakInAlertListPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        // 更新列表
                        view.onCursorItemRemoved(reportManager.getBreakInReports(), position);
                    }
                });
            }
        }).start();
    }

    @Override
    public void deleteAlerts(final Map<Long, String> reports) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty map returns before posting anything, so the view gets no
                // onCursorUpdated call.
                if (CollectionUtils.isEmpty(reports)) {
                    return;
                }

                // Each entry pairs a report id with its image path, and they are deleted one at a
                // time before a single refresh.
                for (Map.Entry<Long, String> entry : reports.entrySet()) {
                    reportManager.deleteBreakInReport(entry.getKey(), entry.getValue());
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertListContract.View2 view = BreakInAlertListPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.onCursorUpdated(reportManager.getBreakInReports());
                    }
                });
            }
        }).start();
    }

    @Override
    public void clearAlerts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BreakInManager manager = reportManager;
                // All rows of break_in_report are deleted directly. The image directory is removed
                // only when at least one row went away, so an empty table leaves the directory in
                // place.
                if (manager.db.dbHelper.getWritableDatabase().delete("break_in_report", null, null) > 0) {
                    // 报告已清空时一并删除图片目录
                    File imageDir = BreakInManager.getReportDirectory(manager.appContext);
                    // A failed directory delete is only logged, and the view is still reset below.
                    if (!FileUtils.deleteRecursively(imageDir)) {
                        BreakInManager.logger.error("Failed to delete directory, " + imageDir.getAbsolutePath());
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertListContract.View2 view = BreakInAlertListPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        // The reset is posted whether or not anything was deleted.
                        view.onCursorReset();
                    }
                });
            }
        }).start();
    }
}
