/*
 * Declares the two sides of the network analysis screen. The presenter starts analysis and checks
 * permissions. The view receives summaries, start and stop signals, an empty state, a permission
 * state and the current network name.
 */
package com.alsato.boost.networkanalysis.ui.contract;

import android.content.Context;

import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSummary;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.BaseView;

import java.util.Set;

public interface NetworkAnalysisContract {
    interface NetworkAnalysisView extends BaseView {
        /**
         * networkConnected is the last connection state the presenter saw, and appNetworks holds
         * the per-app stats for the current refresh.
         */
        void showSummary(boolean networkConnected, NetworkSummary networkSummary, Set<AppNetworkStats> appNetworks);

        void showAnalysisStarted();

        void showAnalysisStopped();

        void showEmptyState();

        /**
         * shouldAllowed is true when the required permissions are already held or were granted by
         * the request.
         */
        void showPermissionState(boolean shouldAllowed);

        void setNetworkName(String networkName);

        Context getContext();
    }

    interface NetworkAnalysisPresenter extends BasePresenter {
        void startNetworkAnalysis();

        void checkPermissions();
    }
}
