/*
 * Runs the network analysis screen through its presenter, showing live speeds and a selectable
 * list of apps, and hands the chosen apps on to hibernation. On a fresh launch, onCreate wires the
 * views and asks the presenter to check permissions. The presenter answers with
 * showPermissionState, which either finishes the screen or plays a one-time landing animation.
 * Each onStart then either prompts for usage access and listens for speed events, or starts the
 * analysis; the presenter reports back through showAnalysisStarted and showSummary. The stop
 * button needs overlay and accessibility permission before it launches HibernateAppActivity with
 * the adapter's current selection.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.PermissionGuideUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.adapter.NotifyingAdapter;
import com.alsato.boost.common.util.DateHelper;
import com.alsato.boost.networkanalysis.NetworkStatusHelper;
import com.alsato.boost.networkanalysis.model.AppNetworkStats;
import com.alsato.boost.networkanalysis.model.NetworkSpeedEvent;
import com.alsato.boost.networkanalysis.model.NetworkSummary;
import com.alsato.boost.networkanalysis.ui.adapter.AppListAdapter;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisContract;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The annotation ties the screen to NetworkAnalysisMainPresenter, reached through presenterHolder,
 * while the screen implements the view side of the contract that the presenter calls back into.
 */
@RequiresPresenter(NetworkAnalysisMainPresenter.class)
public class NetworkAnalysisMainActivity extends BaseCleanLibActivity<NetworkAnalysisContract.NetworkAnalysisPresenter> implements View.OnClickListener, NetworkAnalysisContract.NetworkAnalysisView {
    private static final ThLogger LOG = ThLogger.forClass(NetworkAnalysisMainActivity.class);

    /**
     * Suffixes cycled by dotsAnimator, all five characters wide. The animated values 0 to 4 are
     * taken modulo 4, so value 4 wraps back to the blank frame.
     */
    static final String[] DOT_FRAMES = {"     ", ".    ", ". .  ", ". . ."};

    View previewView;
    TextView descView;
    AnimationDrawable landingAnimation;
    ValueAnimator dotsAnimator;
    CircleGradientView gradientView;
    private ImageView networkIcon;
    private AppListAdapter appAdapter;
    private TextView networkNameView;
    private TextView upsView;
    private TextView dpsView;
    private View loadingView;
    private View grantUsageView;
    private Button stopButton;
    /**
     * Set when onStart starts analysis. clearAppList empties the list only while this is set and
     * then resets it, so one start clears the list at most once.
     */
    private boolean needsRefresh = false;
    /**
     * Cleared after the first landing animation, so later showPermissionState calls with true
     * return early.
     */
    private boolean playLanding = true;

    /**
     * Keeps the stop button in step with the selection. With 3 apps selected, it shows the
     * btn_stop_apps text formatted with 3 and is enabled. With none selected, it reverts to the
     * stop label and is disabled.
     */
    private final NotifyingAdapter.OnChangeListener adapterListener = new NotifyingAdapter.OnChangeListener() {
        @Override
        public final void onChanged() {
            int n = appAdapter.selectedApps.size();
            if (n > 0) {
                stopButton.setText(getString(R.string.btn_stop_apps, n));
                stopButton.setEnabled(true);
            } else {
                stopButton.setText(R.string.stop);
                stopButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_analysis_main);

        // Init title bar
        final ArrayList<TitleBar.ButtonItem> buttToggles = new ArrayList<>();
        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_network_analysis)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        NetworkAnalysisMainActivity.this.finish();
                    }
                })
                .setButtonItems(buttToggles)
                .apply();

        previewView = findViewById(R.id.v_preview);
        networkIcon = (ImageView) findViewById(R.id.iv_network);
        descView = (TextView) findViewById(R.id.tv_desc);
        gradientView = (CircleGradientView) findViewById(R.id.v_circle_gradient);
        // Init list
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_background_apps);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        appAdapter = new AppListAdapter(this);
        appAdapter.enable();
        // Set before any rows exist, so every selection change the adapter reports updates the
        // stop button.
        appAdapter.listener = adapterListener;
        recyclerView.setAdapter(appAdapter);

        networkNameView = (TextView) findViewById(R.id.tv_network_name);

        upsView = (TextView) findViewById(R.id.tv_ups);
        dpsView = (TextView) findViewById(R.id.tv_dps);
        // Both speed labels start at zero until a summary or a speed event arrives.
        updateSpeed(0, 0);

        loadingView = findViewById(R.id.ll_loading);
        // Loading shows until showSummary hides it. The usage prompt stays hidden until onStart
        // finds usage access missing.
        loadingView.setVisibility(View.VISIBLE);

        grantUsageView = findViewById(R.id.v_grant_usage);
        grantUsageView.setVisibility(View.GONE);

        Button btnAllow = (Button) findViewById(R.id.btn_allow);
        btnAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The usage-access guide opens only on API 23 and above, the same condition under
                // which onStart reveals this view.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionGuideUtils.showUsageGuide(NetworkAnalysisMainActivity.this);
                }
            }
        });

        stopButton = (Button) findViewById(R.id.btn_stop);
        stopButton.setOnClickListener(this);
        // Skipped when restoring saved state, so the permission check runs on a fresh launch
        // rather than on every recreation.
        if (savedInstanceState == null) {
            presenterHolder.getPresenter().checkPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PermissionGuideHelper.onStart(this);

        // Without usage access on API 23 and above, no analysis starts. The screen shows the grant
        // prompt and the current network name, and subscribes to NetworkSpeedEvent so the speeds
        // still update. Registration is guarded because EventBus throws when the same subscriber
        // registers twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionGuideUtils.isUsageGranted((Context) this)) {
            grantUsageView.setVisibility(View.VISIBLE);

            NetworkStatusHelper statusHelper = NetworkStatusHelper.getInstance(this);
            networkNameView.setText(statusHelper.getCurrentNetworkName());

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } else {
            // With access available, analysis is requested on every start, and needsRefresh marks
            // the existing list for clearing by clearAppList.
            presenterHolder.getPresenter().startNetworkAnalysis();
            needsRefresh = true;
        }

        // Both grant dialogs are closed each time the screen starts, found by the tags that
        // onClick used to show them.
        dismissDialogFragment("GrantAccessibilityDialogFragment");
        dismissDialogFragment("GrantFloatWindowDialogFragment");
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so speed events arrive only while the screen is
        // started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public final void showPermissionState(boolean shouldLand) {
        // A false answer ends the screen at once.
        if (!shouldLand) {
            finish();
            return;
        }

        if (!playLanding) {
            return;
        }

        previewView.setVisibility(View.VISIBLE);
        // Play preview animation
        landingAnimation = new AnimationDrawable();

        // Eight frames of 500 ms each, two passes over four images, give a 4 s one-shot animation.
        // This matches the 4000 ms delay below that tears it down.
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_01), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_02), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_03), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_04), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_01), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_02), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_03), 500);
        landingAnimation.addFrame(getResources().getDrawable(R.drawable.img_network_analysis_landing_04), 500);

        landingAnimation.setOneShot(true);
        networkIcon.setBackground(landingAnimation);
        landingAnimation.start();

        // Built once and reused. The int range 0 to 4 over 2000 ms steps through the dot frames,
        // repeating until cancelled.
        if (dotsAnimator == null) {
            dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    // For example, an animated value of 2 appends DOT_FRAMES[2] to the analyze
                    // text, and a value of 4 maps back to DOT_FRAMES[0].
                    int f = (Integer) animation.getAnimatedValue();
                    String desc = getString(R.string.desc_analyze_network)
                            + DOT_FRAMES[f % DOT_FRAMES.length];
                    descView.setText(desc);
                }
            });
        }

        dotsAnimator.start();
        gradientView.setShudWave(true);

        // Runs as the one-shot animation ends. It stops the drawable, detaches and cancels the
        // dots animator, turns off the wave and hides the preview.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                landingAnimation.stop();
                if (dotsAnimator != null) {
                    dotsAnimator.removeAllUpdateListeners();
                    dotsAnimator.cancel();
                }
                gradientView.setShudWave(false);

                previewView.setVisibility(View.GONE);
            }
        }, 4000);

        playLanding = false;
    }

    @Override
    public final void showAnalysisStarted() {
        grantUsageView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        // The name label shows a fetching message until showSummary sets the network name.
        networkNameView.setText(getString(R.string.desc_fetch_speed));
        // The list is emptied only if onStart flagged a refresh. Otherwise any rows already shown
        // stay until showSummary replaces them.
        clearAppList();
    }

    @Override
    public final void showAnalysisStopped() {
    }

    private void clearAppList() {
        // Passing null makes the adapter hold an empty list, so isAppListEmpty becomes true and
        // the next showSummary applies the presenter's selection again.
        if (needsRefresh) {
            needsRefresh = false;
            this.appAdapter.setApps(null);
            this.appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void showSummary(boolean showTraffic, NetworkSummary summary, Set<AppNetworkStats> selectedApps) {
        List<AppNetworkStats> appInfos = summary.apps;

        // Data has arrived, so the loading view gives way to the stop button.
        loadingView.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);

        NetworkStatusHelper statusHelper = NetworkStatusHelper.getInstance(this);
        networkNameView.setText(statusHelper.getCurrentNetworkName());

        // When false, the list rows and the speed labels all show zero instead of the measured
        // values.
        appAdapter.showTraffic = showTraffic;

        // If the list is still empty, show the new data and apply the given selection
        if (appAdapter.isAppListEmpty()) {
            appAdapter.setApps(appInfos);
            appAdapter.notifyDataSetChanged();

            // setSelectedApps also notifies the adapter listener, which updates the stop button
            // text and enabled state.
            appAdapter.setSelectedApps(selectedApps);
        } else {
            // Later summaries replace the rows but keep the user's current selection. A row stays
            // checked when its new stats object equals a selected one by package name and uid.
            appAdapter.setApps(appInfos);
        }
        appAdapter.notifyDataSetChanged();

        updateSpeed(
                showTraffic ? summary.uploadSpeed : 0,
                showTraffic ? summary.downloadSpeed : 0
        );
    }

    @Override
    public final void showEmptyState() {
        // Hands off to HibernateAppActivity through startNetworkNoHibernate and closes this
        // screen.
        HibernateAppActivity.startNetworkNoHibernate(this);
        finish();
    }

    @Override
    public final void setNetworkName(String status) {
        // The name is applied only once the list has content. Until then the label keeps the
        // fetching message set by showAnalysisStarted.
        if (!appAdapter.isAppListEmpty()) {
            networkNameView.setText(status);
        }
    }

    private void updateSpeed(long upBytes, long downBytes) {
        // Negative values are clamped to zero before formatting. For example, upBytes -5 and
        // downBytes 2048 show a zero rate for upload and the UrlEncoder.formatFileSize text for
        // 2048 for download, each followed by "/s".
        if (downBytes < 0) {
            downBytes = 0;
        }
        if (upBytes < 0) {
            upBytes = 0;
        }

        String upSpeed = UrlEncoder.formatFileSize(upBytes) + "/s";
        String downSpeed = UrlEncoder.formatFileSize(downBytes) + "/s";
        upsView.setText(upSpeed);
        dpsView.setText(downSpeed);
    }

    @Override
    public void onClick(View v) {
        // Overlay permission is checked first, then accessibility. If either is missing, its
        // dialog is shown under the tag that onStart later dismisses, and the click goes no
        // further.
        if (!PermissionGuideUtils.isOverlayGranted((Context) this)) {
            if (!PermissionGuideUtils.isOverlayGranted((Context) NetworkAnalysisMainActivity.this)) {
                GrantFloatWindowDialogFragment.newInstance().showDialog(this, "GrantFloatWindowDialogFragment");
            }
            return;
        }

        if (!PermissionGuideUtils.isAccessibilityGranted((Context) this)) {
            GrantAccessibilityDialogFragment.newInstance().showDialog(this, "GrantAccessibilityDialogFragment");
            return;
        }

        LOG.debug("goto HibernateAppActivity");
        // The adapter's live selection set is passed on. The count sent with the analytics event
        // is converted by DateHelper.formatCountRange.
        Set<AppNetworkStats> selected = appAdapter.selectedApps;
        HibernateAppActivity.startNetworkHibernate(this, selected);
        AnalyticsManager.getInstance().sendEvent("do_battery_saver", AnalyticsManager.ParamBuilder.ofCount(DateHelper.formatCountRange(selected.size())));
        finish();
    }

    /**
     * EventBus delivers this on the main thread, and only between onStart and onStop while the
     * screen is registered, which happens only when usage access is missing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(NetworkSpeedEvent event) {
        updateSpeed(event.uploadSpeed, event.downloadSpeed);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Explains the overlay permission. Continue opens the overlay guide and closes the dialog; Not
     * now only closes it.
     */
    public static final class GrantFloatWindowDialogFragment extends ThemedDialogFragment<NetworkAnalysisMainActivity> {

        public static GrantFloatWindowDialogFragment newInstance() {
            return new GrantFloatWindowDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            View view = View.inflate(getContext(), R.layout.dialog_common_tip, null);

            ImageView ivTip = (ImageView) view.findViewById(R.id.iv_tip);
            ivTip.setImageResource(R.drawable.img_vector_attention);

            ImageView ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            // The app icon slot of the shared tip layout is not used here.
            ivAppIcon.setVisibility(View.GONE);

            TextView tvTip = (TextView) view.findViewById(R.id.tv_desc);
            tvTip.setText(R.string.dialog_msg_network_analysis_permission);

            Button btnDscd = (Button) view.findViewById(R.id.btn_negative);
            btnDscd.setText(R.string.not_now);
            btnDscd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeDialog(getActivity());
                }
            });

            Button btnGrant = (Button) view.findViewById(R.id.btn_positive);
            btnGrant.setText(R.string.th_continue);
            btnGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PermissionGuideUtils.showOverlayGuide(getActivity());
                    closeDialog(getActivity());
                }
            });

            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext());
            builder.titleAreaMode = 8;
            builder.customView = view;

            return builder.create();
        }

    }

    /**
     * Asks for accessibility access. OK opens the accessibility guide, and Not now closes the
     * dialog.
     */
    public static final class GrantAccessibilityDialogFragment extends ThemedDialogFragment<NetworkAnalysisMainActivity> {

        public static GrantAccessibilityDialogFragment newInstance() {
            GrantAccessibilityDialogFragment fragment = new GrantAccessibilityDialogFragment();
            // Not cancelable, so a back press or an outside tap leaves it open; only its buttons
            // act on it.
            fragment.setCancelable(false);

            Bundle bundle = new Bundle();
            bundle.putBoolean("show_negative_button", true);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public final void onStart() {
            super.onStart();

            Context context = getContext();
            // Once the dialog is showing, the negative button is recoloured gray. This is skipped
            // when the fragment has no context.
            if (context != null) {
                ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.th_text_gray));
            }
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            ThemedDialogFragment.Builder builder = new ThemedDialogFragment.Builder(getContext())
                    .setTitle(R.string.dialog_title_applock_grant_usage_access);
            builder.messageResId = R.string.dialog_msg_network_analysis_accessibility_access;

            ThemedDialogFragment.Builder buttonBuilder = builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // getActivity returns null for a detached fragment, so both buttons check it
                    // before acting.
                    NetworkAnalysisMainActivity activity = (NetworkAnalysisMainActivity) getActivity();
                    if (activity != null) {
                        PermissionGuideUtils.showAccessibilityGuide(activity);
                    }
                }
            });

            buttonBuilder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetworkAnalysisMainActivity activity = (NetworkAnalysisMainActivity) getActivity();
                    if (activity != null) {
                        closeDialog(activity);
                    }
                }
            });

            return buttonBuilder.create();
        }
    }

}
