/*
 * Prompt that slides up from the bottom, tells the user how many apps are slowing the phone or how
 * much memory can be freed, and counts down about five seconds on its boost button before opening
 * AutoBoostActivity. start carries size and mode in the intent and parks the app list in
 * TransientStore, and onCreate pops it. Tapping boost opens the boost page at once, close
 * dismisses, and going to the background finishes the page. An ad for the boost page is preloaded
 * on first creation.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.BoostManager;
import com.alsato.boost.autoboost.ui.adapter.AppListAdapter;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.util.TransientStore;
import com.welvelix.common.util.UrlEncoder;

import java.util.List;

public class SuggestBoostActivity extends BaseCleanLibActivity implements View.OnClickListener {
    static final ThLogger LOG = ThLogger.forClass(SuggestBoostActivity.class);
    private static final String REMIND_BOOST_MEMORY = "remind_boost://memory";
    private static final String REMIND_BOOST_IS_APP_MODE = "remind_boost://is_app_mode";
    private static final String REMIND_BOOST_APPS = "remind_boost://apps";
    /**
     * Set to null once cancelled by a button, so onDestroy does not cancel it twice.
     */
    CountDownTimer countDownTimer;
    Button boostButton;
    long memorySize;
    boolean isAppMode;
    /**
     * True while the countdown runs; the scroll listener resets the button text only in that
     * state.
     */
    volatile boolean counting = false;
    List<AppProcess> apps;

    public static void start(Context context, long totalSize, boolean isAppMode, List<AppProcess> processes) {
        Intent intent = new Intent(context, SuggestBoostActivity.class);
        // NEW_TASK lets callers start this page from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(REMIND_BOOST_MEMORY, totalSize);
        intent.putExtra(REMIND_BOOST_IS_APP_MODE, isAppMode);
        TransientStore.getInstance().put(REMIND_BOOST_APPS, processes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_boost_suggest);
        Intent intent = getIntent();
        // Without an intent there is no size or mode to show.
        if (intent == null) {
            finish();
            return;
        }

        memorySize = intent.getLongExtra(REMIND_BOOST_MEMORY, 0);
        isAppMode = intent.getBooleanExtra(REMIND_BOOST_IS_APP_MODE, false);

        boostButton = (Button) findViewById(R.id.btn_boost);
        ImageView closeButton = ((ImageView) findViewById(R.id.btn_close));
        TextView descText = ((TextView) findViewById(R.id.tv_desc_ask_optimize));
        TextView descTextOptimize = ((TextView) findViewById(R.id.tv_desc_ask_optimize_o));
        ThinkRecyclerView appsRecyclerView = ((ThinkRecyclerView) findViewById(R.id.rv_optimize_apps));
        ImageView titleIcon = (ImageView) findViewById(R.id.iv_title);
        BoostManager.BoostConfig config = BoostManager.getInstance().config;
        // Resource id 0 clears the title image.
        titleIcon.setImageResource(0);

        boostButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        appsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        appsRecyclerView.setLayoutManager(layoutManager);
        final AppListAdapter appListAdapter = new AppListAdapter(this);
        appsRecyclerView.setAdapter(appListAdapter);
        // Any scroll state change while counting cancels the timer and puts back the label without
        // seconds: a plain boost in app mode, otherwise the boost label with the formatted size.
        appsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (counting) {
                    countDownTimer.cancel();
                    if (isAppMode) {
                        boostButton.setText(R.string.boost);
                    } else {
                        boostButton.setText(getString(R.string.btn_boost_size, UrlEncoder.formatFileSize(memorySize)));
                    }
                }
            }
        });

        // The list is popped once. A missing or empty list, or a memorySize of zero outside app
        // mode, selects the memory text instead of the app row (app mode has no memory sizes).
        apps = (List<AppProcess>) TransientStore.getInstance().pop(REMIND_BOOST_APPS);
        boolean showApps = (isAppMode || memorySize > 0) && apps != null && !apps.isEmpty();
        // 5050 ms with 1000 ms ticks gives remaining times of about 5050, 4050 … 1050, so
        // millisUntilFinished / 1000 shows 5 down to 1 before onFinish opens the boost page.
        countDownTimer = new CountDownTimer(5050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LOG.debug("==> onTick, " + millisUntilFinished);
                if (isAppMode) {
                    boostButton.setText(getString(R.string.btn_boost_count_down, millisUntilFinished / 1000));
                } else {
                    boostButton.setText(getString(R.string.btn_boost_size_count_down, UrlEncoder.formatFileSize(memorySize), (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                LOG.debug("==> Count down finished");
                // Reads apps at finish time and passes it on unchanged; it may be null when the
                // memory text was shown.
                openAutoBoost(isAppMode, apps);
            }
        };

        // The count is highlighted by styling the leading characters, as many as it has digits.
        // For 12 apps, characters 0–2 get the red colour and 20 dp size.
        if (showApps) {
            descText.setVisibility(View.VISIBLE);
            descTextOptimize.setVisibility(View.GONE);
            countDownTimer.start();
            counting = true;
            String descDesc = getString(R.string.desc_apps_slow_down, apps.size());
            descText.setText(descDesc);
            ForegroundColorSpan fcs = new ForegroundColorSpan(0xFFEF6C60);
            SpannableStringBuilder ssb = new SpannableStringBuilder(descText.getText().toString());
            int countLength = String.valueOf(apps.size()).length();
            ssb.setSpan(fcs, 0, countLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(20, true), 0, countLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descText.setText(ssb);

            // The adapter reads its list directly, so it must be told the data changed.
            appListAdapter.apps = apps;
            appListAdapter.notifyDataSetChanged();

        } else {
            // The memory branch styles the leading characters, as many as the formatted size has,
            // in red, 21 dp and bold.
            appsRecyclerView.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);

            descTextOptimize.setVisibility(View.VISIBLE);
            countDownTimer.start();
            counting = true;
            String formatSize = UrlEncoder.formatFileSize(memorySize);
            String memDesc = getString(R.string.desc_boost_memory, formatSize);
            descTextOptimize.setText(memDesc);

            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFEF6C60);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(descTextOptimize.getText().toString());
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, formatSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(21, true), 0, formatSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, formatSize.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descTextOptimize.setText(spannableStringBuilder);
        }

        // Preloaded only on first creation, so rotation does not request another ad.
        if (savedInstanceState == null) {
            AdManager.getInstance().preloadAd(this, "AutoBoost");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug("==> showDialog");
        final View viewDialog = findViewById(R.id.rl_dialog);

        // The slide runs from the view's height, read once layout has measured it, down to its
        // resting place, over one second.
        viewDialog.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the slide starts only on the first draw; returning true lets
                // that frame draw.
                viewDialog.getViewTreeObserver().removeOnPreDrawListener(this);
                int viewHeight = viewDialog.getHeight();

                // use translationY
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewDialog, View.TRANSLATION_Y, viewHeight, 0);
                objectAnimator.setDuration(1000);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.start();
                return true;
            }
        });
    }

    @Override
    protected void onStop() {
        // The prompt does not survive leaving the screen; it finishes whenever it is stopped.
        super.onStop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending onFinish from starting AutoBoostActivity after this page
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        counting = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero ids drop the exit animation on every finish, whichever path calls it.
        overridePendingTransition(0, 0);
    }

    final void openAutoBoost(boolean isAppMode, List<AppProcess> apps) {
        LOG.debug("==> openAutoBoost");
        // The list goes through TransientStore via AutoBoostActivity.start, and this prompt closes
        // behind it.
        AutoBoostActivity.start(this, isAppMode, apps);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_boost) {
            // Cancelled before opening so the timer cannot call openAutoBoost a second time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            counting = false;
            openAutoBoost(isAppMode, apps);
        } else if (id == R.id.btn_close) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            counting = false;
            finish();
        }
    }
}
