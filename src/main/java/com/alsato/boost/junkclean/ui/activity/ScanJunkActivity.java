/*
 * Runs a storage junk scan and turns it into a selectable result list that leads to the cleaning
 * screen. On first creation the presenter asks for storage permission. A grant records the start
 * time, shows the preparing animation and starts the scan. Progress updates fill one row per
 * category, and scan completion switches to those rows and asks the presenter to collect results.
 * Results build the expandable adapter and, 200 ms later, reveal the list. A single scanState
 * field, changed only through setScanState, decides which of the preparing view, category rows,
 * result list and Clean button are visible, and also blocks late progress updates.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.common.util.DateHelper;
import com.alsato.boost.junkclean.JunkCleanPrefs;
import com.alsato.boost.junkclean.cache.MemoryJunkSupport;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.JunkGroupIndex;
import com.alsato.boost.junkclean.model.ScanProgress;
import com.alsato.boost.junkclean.model.item.ApkJunkItem;
import com.alsato.boost.junkclean.model.item.CacheJunkItem;
import com.alsato.boost.junkclean.model.item.JunkItem;
import com.alsato.boost.junkclean.model.item.KeyedJunkItem;
import com.alsato.boost.junkclean.model.item.MultiPathJunkItem;
import com.alsato.boost.junkclean.model.item.PathsJunkItem;
import com.alsato.boost.junkclean.ui.adapter.JunkExpandableAdapter;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.alsato.boost.junkclean.ui.view.JunkCategoryView;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkItemAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RequiresPresenter(ScanJunkPresenter.class)
public class ScanJunkActivity extends BaseCleanLibActivity<ScanJunkContract.Presenter>
        implements ScanJunkContract.View2 {

    private static final ThLogger logger = ThLogger.forClass(ScanJunkActivity.class);
    /**
     * The three display stages run in this order. scanState starts at 0, so the first setScanState
     * call with any of them always takes effect.
     */
    private static final int SCAN_STATE_PREPARE = 1;
    private static final int SCAN_STATE_SHOW_PROGRESS = 2;
    private static final int SCAN_STATE_SHOW_RESULT = 3;
    private int scanState;
    /**
     * Elapsed-realtime stamp taken when permission is granted, used to report how long the scan
     * took.
     */
    private long scanStartTime;

    private View preparingView;
    private View scanView;

    private LinearLayout scanListLayout;
    private JunkCategoryView cacheItem;
    private JunkCategoryView adItem;
    private JunkCategoryView apkItem;
    private JunkCategoryView memoryItem;
    private JunkCategoryView residualFilesItem;
    private JunkCategoryView moreItem;

    private ThinkRecyclerView junkRecyclerView;
    private TextView sizeText;
    private TextView sizeUnitText;
    private Button cleanButton;

    //is auto scan clean
    private boolean autoScanClean = false;

    //JunkAdapter
    JunkExpandableAdapter junkAdapter;

    /**
     * Carries the delayed switch to the result stage; its pending callbacks are cleared in
     * onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_scan_junk);

        // When set, the result stage starts cleaning the pre-checked items by itself instead of
        // waiting for the Clean button.
        autoScanClean = getIntent().getBooleanExtra("is_auto_scan_clean", false);


        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_junk_clean)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).apply();

        preparingView = findViewById(R.id.rl_preparing);
        scanView = findViewById(R.id.v_scan);

        sizeText = findViewById(R.id.tv_size);
        sizeUnitText = findViewById(R.id.tv_size_unit);
        junkRecyclerView = findViewById(R.id.rv_junk);
        junkRecyclerView.setHasFixedSize(true);
        junkRecyclerView.setItemAnimator(new ThinkItemAnimator());
        junkRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        cleanButton = findViewById(R.id.btn_clean);
        cleanButton.setVisibility(View.VISIBLE);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter exists only after showScanResults, so a tap before results arrive
                // does nothing. Otherwise the checked set is handed over as a JunkGroupIndex and
                // this screen closes.
                if (junkAdapter != null) {
                    Set<JunkItem> checkedJunks = junkAdapter.checkedItems;
                    CleanJunkActivity.startWithJunkItems(ScanJunkActivity.this,
                            new JunkGroupIndex(checkedJunks));
                    finish();
                }
            }
        });

        scanListLayout = findViewById(R.id.ll_scan_list);
        String cacheTitle = getString(R.string.item_title_cache_junk);
        cacheItem = new JunkCategoryView(this);
        cacheItem.setTitleText(cacheTitle);
        cacheItem.setIcon(R.drawable.ic_vector_item_cache);
        scanListLayout.addView(cacheItem);

        String adTitle = getString(R.string.item_title_ad_junk);
        adItem = new JunkCategoryView(this);
        adItem.setTitleText(adTitle);
        adItem.setIcon(R.drawable.ic_vector_item_ad);
        scanListLayout.addView(adItem);

        String apkTitle = getString(R.string.item_title_obsolete_apk);
        apkItem = new JunkCategoryView(this);
        apkItem.setTitleText(apkTitle);
        apkItem.setIcon(R.drawable.ic_vector_item_apk);
        scanListLayout.addView(apkItem);

        // The memory row exists only where memory junk is supported. Elsewhere memoryItem stays
        // null and showScanProgress skips it. Rows appear in the order they are added.
        if (MemoryJunkSupport.isSupported()) {
            String memoryTitle = getString(R.string.item_title_memory_junk);
            memoryItem = new JunkCategoryView(this);
            memoryItem.setTitleText(memoryTitle);
            memoryItem.setIcon(R.drawable.ic_vector_item_memory);
            scanListLayout.addView(memoryItem);
        }

        String residualFilesTitle = getString(R.string.item_title_residual_files);
        residualFilesItem = new JunkCategoryView(this);
        residualFilesItem.setTitleText(residualFilesTitle);
        residualFilesItem.setIcon(R.drawable.ic_vector_item_residual_file);
        scanListLayout.addView(residualFilesItem);

        String moreTitle = getString(R.string.item_title_clean_more);
        moreItem = new JunkCategoryView(this);
        moreItem.setTitleText(moreTitle);
        moreItem.setIcon(R.drawable.ic_vector_item_more);
        scanListLayout.addView(moreItem);

        // Permission is requested only on first creation, so a recreated activity does not start a
        // new scan from here.
        if (savedInstance == null) {
            presenterHolder.getPresenter().requestStoragePermission();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void updateCleanButton(long cleanJunkSize) {
        // A checked size of zero or less disables the button and restores its plain label, so an
        // empty selection cannot be cleaned. A positive size, for example 5,242,880 bytes, is
        // formatted into the button text.
        if (cleanJunkSize > 0) {
            cleanButton.setEnabled(true);
            String cleanButtonText = getString(R.string.btn_junk_clean_size,
                    UrlEncoder.formatFileSize(cleanJunkSize));
            cleanButton.setText(cleanButtonText);
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(R.string.clean);
        }
    }

    @Override
    public void showScanFinished() {
        // A finishing activity skips both the state change and the result collection.
        if (isFinishing()) {
            return;
        }

        // Leaving the preparing stage stops the animation and shows the category rows while the
        // presenter gathers results for showScanResults.
        setScanState(ScanJunkActivity.SCAN_STATE_SHOW_PROGRESS);
        presenterHolder.getPresenter().collectScanResults();
    }

    @Override
    public void showScanProgress(SparseArray<ScanProgress> arr) {
        // Late progress updates are ignored so they cannot redraw rows under the result R.layout.
        if (scanState == SCAN_STATE_SHOW_RESULT) {
            logger.debug("Scan already finished, avoid show scan status");
            return;
        }

        // Cache
        ScanProgress cacheScanInfo = arr.get(0);

        // Ad
        ScanProgress adScanInfo = arr.get(1);

        // Obsolete apk
        ScanProgress obsoleteApkScanInfo = arr.get(2);

        // Memory
        ScanProgress memoryScanInfo = arr.get(3);

        // more
        ScanProgress moreScanInfo = arr.get(5);

        // Residual files
        ScanProgress residualFilesScanInfo = arr.get(4);

        // Each category key, 0 to 5 as read above, maps to one row. A missing entry shows as 0
        // bytes with the row still in progress.
        final long cacheJunkSize = cacheScanInfo != null ? cacheScanInfo.foundSize.get() : 0;
        // A category counts as finished only when its state equals 2.
        final boolean isCacheJunkFinished = cacheScanInfo != null && cacheScanInfo.state == 2;
        updateItemView(cacheJunkSize, cacheItem, isCacheJunkFinished);

        final long adJunkSize = adScanInfo != null ? adScanInfo.foundSize.get() : 0;
        final boolean isAdJunkFinished = adScanInfo != null && adScanInfo.state == 2;
        updateItemView(adJunkSize, adItem, isAdJunkFinished);

        final long apkJunkSize = obsoleteApkScanInfo != null ? obsoleteApkScanInfo.foundSize.get() : 0;
        final boolean isApkJunkFinished = obsoleteApkScanInfo != null && obsoleteApkScanInfo.state == 2;
        updateItemView(apkJunkSize, apkItem, isApkJunkFinished);

        // memoryItem is null when memory junk is unsupported, so any memory entry is not drawn as
        // a row.
        if (memoryItem != null) {
            final long memoryJunkSize = memoryScanInfo != null ? memoryScanInfo.foundSize.get() : 0;
            final boolean isMemoryJunkFinished = memoryScanInfo != null && memoryScanInfo.state == 2;
            updateItemView(memoryJunkSize, memoryItem, isMemoryJunkFinished);
        }

        final long moreJunkSize = moreScanInfo != null ? moreScanInfo.foundSize.get() : 0;
        final boolean isMoreJunkFinished = moreScanInfo != null && moreScanInfo.state == 2;
        updateItemView(moreJunkSize, moreItem, isMoreJunkFinished);

        final long residualFilesSize = residualFilesScanInfo != null ? residualFilesScanInfo.foundSize.get() : 0;
        final boolean isResidualFilesFinished = residualFilesScanInfo != null && residualFilesScanInfo.state == 2;
        updateItemView(residualFilesSize, residualFilesItem, isResidualFilesFinished);

        long cleanedSize = 0;
        // The header total sums every entry in the array, not only the drawn rows. For example,
        // cache 10 MB and ad 2 MB with nothing else give a header of 12 MB.
        for (int i = 0, size = arr.size(); i < size; i++) {
            ScanProgress info = arr.valueAt(i);
            cleanedSize += info.foundSize.get();
        }

        showTotalSize(cleanedSize);
    }

    private void showTotalSize(long cleanedSize) {
        // The formatted size comes back as a value and unit pair, shown in two separate text
        // views.
        Pair<String, String> pair = UiUtils.formatFileSize(cleanedSize);
        sizeText.setText(pair.first);
        sizeUnitText.setText(pair.second);
    }

    private static void updateItemView(long cleanedSize, JunkCategoryView item,
                                       boolean isIsFinished) {
        item.setSizeText(UrlEncoder.formatFileSize(cleanedSize));
        // A finished category swaps its spinner for the complete sign. An unfinished one shows the
        // spinner, so a row goes back to spinning if a later update reports it unfinished.
        if (isIsFinished) {
            item.completeSignView.setVisibility(View.VISIBLE);
            item.progressBar.setVisibility(View.GONE);

        } else {
            item.completeSignView.setVisibility(View.GONE);
            item.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showScanResults(final List<JunkCategory> categories, final Set<JunkItem> preCheckedJunks) {
        // Two cases lead to the no-junk screen: no categories at all, or categories whose sizes
        // add up to zero or less, for example two categories of 0 bytes each.
        if (CollectionUtils.isEmpty(categories)) {
            // No junks
            CleanJunkActivity.startWithoutCleaning(ScanJunkActivity.this);
            finish();
            return;
        }

        long totalJunkSize = 0;
        for (JunkCategory category : categories) {
            totalJunkSize += category.totalSize;
        }
        if (totalJunkSize <= 0) {
            // No junks
            CleanJunkActivity.startWithoutCleaning(ScanJunkActivity.this);
            finish();
            return;
        }

        // The adapter starts with the presenter's pre-checked items. Its checkedItems set is what
        // both the Clean button and auto clean hand over.
        junkAdapter = new JunkExpandableAdapter(categories, preCheckedJunks);
        junkAdapter.listener = new JunkExpandableAdapter.JunkSelectionListener() {
            @Override
            public void onCheckedItemsChanged(Set<JunkItem> preCheckedItems) {
                // The selected size is recomputed from scratch on each change, so the button text
                // follows every check and uncheck.
                long checkedJunkSize = 0;
                for (JunkItem item : preCheckedItems) {
                    checkedJunkSize = checkedJunkSize + item.size.get();
                }
                updateCleanButton(checkedJunkSize);
            }

            @Override
            public boolean onChildLongClick(JunkItem item) {
                // This is the flag toggled on the developer screen. When it is off, returning
                // false leaves the long click unconsumed.
                if (JunkCleanPrefs.isShowJunkPathsEnabled(ScanJunkActivity.this)) {
                    CheckPathsDebugDialogFragment.newInstance(item).showDialog(ScanJunkActivity.this,
                            "CheckPathsDebugDialogFragment");

                    // Consume long click.
                    return true;
                }

                // Not consume long click.
                return false;
            }
        };
        junkRecyclerView.setAdapter(junkAdapter);

        // Show total size
        showTotalSize(totalJunkSize);

        // The button starts from the pre-checked selection before the user touches anything.
        long checkedJunkSize = 0;
        for (JunkItem item : preCheckedJunks) {
            checkedJunkSize += item.size.get();
        }
        updateCleanButton(checkedJunkSize);

        // The switch to the result stage is delayed by 200 ms after the adapter is set. onDestroy
        // removes this callback, so it does not run on a destroyed activity.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        setScanState(SCAN_STATE_SHOW_RESULT);
                        //Auto Clean
                        if (autoScanClean) {
                            // Auto clean hands over the current checked set, which is the
                            // pre-checked set unless the user changed it within the delay, and
                            // then closes this screen.
                            if (junkAdapter != null) {
                                Set<JunkItem> checkedJunks = junkAdapter.checkedItems;

                                CleanJunkActivity.startWithJunkItems(ScanJunkActivity.this, new JunkGroupIndex(checkedJunks));
                                finish();
                            }
                        }
                    }
                },

                200);


        // Analytics
        long scanUsedTime = SystemClock.elapsedRealtime() - scanStartTime;
        // The scan time runs from the permission grant to the arrival of results and is reported
        // as a formatted duration range.
        String formattedTime = DateHelper.formatDurationRange(scanUsedTime);
        AnalyticsManager.getInstance().sendEvent("scan_junk", new AnalyticsManager.ParamBuilder()
                .put("scan_junk_used_time", formattedTime)
                .params);
    }

    @Override
    public void onPermissionResult(boolean isGrant) {
        // A denial closes the screen without scanning.
        if (isGrant) {
            scanStartTime = SystemClock.elapsedRealtime();
            setScanState(SCAN_STATE_PREPARE);
            presenterHolder.getPresenter().startScan();
        } else {
            finish();
        }
    }

    private void setScanState(int state) {
        // Repeated calls with the current state return early, so the animation is not restarted
        // and views are not reset.
        if (this.scanState == state) {
            return;
        }

        this.scanState = state;

        if (this.scanState == SCAN_STATE_PREPARE) {
            preparingView.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.GONE);

            // Start scan animation
            ScanAnimationView animationView = preparingView.findViewById(R.id.preparing_scan_view);
            animationView.startAnimation();

        } else if (this.scanState == SCAN_STATE_SHOW_PROGRESS) {
            // Stop scan animation
            ScanAnimationView animationView = preparingView.findViewById(R.id.preparing_scan_view);
            animationView.stopAnimation();

            preparingView.setVisibility(View.GONE);
            scanView.setVisibility(View.VISIBLE);
            scanListLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the button and list in the layout, so revealing them in the result
            // stage does not shift the surrounding views.
            cleanButton.setVisibility(View.INVISIBLE);
            junkRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            // The result stage shows the list and Clean button, and hides the category rows while
            // keeping their space.
            preparingView.setVisibility(View.GONE);
            scanView.setVisibility(View.VISIBLE);
            scanListLayout.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.VISIBLE);
            junkRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getContext() {
        // The presenter contract asks for a context, and the activity supplies itself.
        return this;
    }

    public static final class CheckPathsDebugDialogFragment extends ThemedDialogFragment {
        /**
         * Picks the path list by the item's type. An ApkJunkItem contributes its single apk path,
         * and a type matching none of the checks leaves the new empty list.
         */
        public static CheckPathsDebugDialogFragment newInstance(JunkItem item) {
            List<String> pathList = new ArrayList<>();
            if (item instanceof PathsJunkItem) {
                pathList = ((PathsJunkItem) item).paths;
            } else if (item instanceof ApkJunkItem) {
                pathList = new ArrayList<>();
                pathList.add(((ApkJunkItem) item).apkPath);
            } else if (item instanceof KeyedJunkItem) {
                pathList = ((KeyedJunkItem) item).paths;
            } else if (item instanceof MultiPathJunkItem) {
                pathList = ((MultiPathJunkItem) item).paths;
            } else if (item instanceof CacheJunkItem) {
                pathList = ((CacheJunkItem) item).paths;
            }
            Bundle args = new Bundle();
            // The cast requires each paths list to be an ArrayList at run time.
            args.putStringArrayList("paths", (ArrayList<String>) pathList);

            CheckPathsDebugDialogFragment fragment = new CheckPathsDebugDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            assert arguments != null;

            List<String> pathList = arguments.getStringArrayList("paths");

            String[] res;
            // An empty list is shown as a single "Empty path" entry so the dialog still has a row.
            if (CollectionUtils.isEmpty(pathList)) {
                res = new String[]{"Empty path"};
            } else {
                res = new String[pathList.size()];
                // toArray fills the pre-sized array in list order.
                pathList.toArray(res);
            }

            Builder builder = new Builder(getContext());
            builder.title = "Paths";

            return builder.setItems(res).create();
        }
    }
}
