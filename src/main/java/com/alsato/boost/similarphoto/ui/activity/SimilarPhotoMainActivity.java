/*
 * Runs the similar-photo cleaning screen as the view side of a presenter. On first creation it
 * asks the presenter to check permissions, starts a scan once they are granted, and then shows
 * scan progress, photo groups, deletion progress and results as the presenter calls back into it.
 * SimilarPhotoAdapter holds the groups and the selection, and its listener drives the clean button
 * label and the per-group actions. Every deletion goes through ConfirmCleanPhotosDialog, which
 * reads the selection back from this activity's adapter and passes it to the presenter's
 * deletePhotos. After a deletion, a chain of delayed posts plays a success animation and then
 * opens the task result screen.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsato.boost.res.R;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.model.StringPair;
import com.alsato.boost.common.taskresult.model.TaskResultCardConfig;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.common.util.DateHelper;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.similarphoto.model.PhotoGroup;
import com.alsato.boost.similarphoto.model.PhotoItem;
import com.alsato.boost.similarphoto.ui.adapter.SimilarPhotoAdapter;
import com.alsato.boost.similarphoto.ui.contract.SimilarPhotoContract;
import com.alsato.boost.similarphoto.ui.presenter.SimilarPhotoMainPresenter;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.UrlEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The SimilarPhotoContract.View methods below are the entry points the presenter uses; they update
 * the shared views and the adapter in place.
 */
@RequiresPresenter(SimilarPhotoMainPresenter.class)
public class SimilarPhotoMainActivity extends BaseCleanLibActivity<SimilarPhotoContract.Presenter> implements SimilarPhotoContract.View {
    private View preparingView;
    private ScanAnimationView scanAnimationView;
    private TextView preparingDescView;
    private ProgressBar loadingProgressBar;
    private View buttonBarView;
    /**
     * Left package-private so the nested confirm dialog can read the current selection through
     * this field.
     */
    SimilarPhotoAdapter photoAdapter;
    private View emptyView;
    private Button cleanButton;
    private long scanStartTime;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; the start of the success sequence is delayed through it.
     */
    private Handler handler = new Handler();
    CheckBox keepBestCheckBox;
    /**
     * The same config object is shared by showAds in onStart and by TaskResultActivity.start at
     * the end of the success sequence.
     */
    TaskResultCardConfig taskResultParams = new TaskResultCardConfig("SimilarPhotosTaskResultTopCard",
                                                                     "SimilarPhotosTaskResultEnterInterstitial",
                                                                     "SimilarPhotosTaskResultExitInterstitial");
    /**
     * True from the start of the success icon animation until 500 ms after it ends; onBackPressed
     * reads it.
     */
    boolean successAnimating = false;
    /**
     * successView, successTextView and successIconView form the overlay that showDeleteResult
     * fills and animates.
     */
    View successView;
    TextView successTextView;
    ImageView successIconView;
    /**
     * Receives adapter events: a group tap opens the image viewer, the group clean action opens a
     * confirmation dialog, and selection changes relabel the clean button.
     */
    private final SimilarPhotoAdapter.SelectionListener adapterListener = new SimilarPhotoAdapter.SelectionListener() {
        @Override
        public final void onGroupClick(int groupPosition, PhotoGroup group) {
            SimilarPhotoImageViewActivity.start(SimilarPhotoMainActivity.this, group, groupPosition);
        }

        @Override
        public final void onPhotoClick(int groupPosition, PhotoGroup onePhotoList) {
            // If the group has no selected photos, no dialog opens and the group clean action does
            // nothing.
            if (onePhotoList.selectedPhotos.isEmpty()) {
                // Nothing to do.
                return;
            }

            // Sums the bytes of the group's selected photos; for example, photos of 1,500,000 and
            // 2,500,000 bytes give 4,000,000, which the dialog shows next to the count 2.
            long size = 0;
            Set<PhotoItem> selectedPhotos = onePhotoList.selectedPhotos;
            for (PhotoItem photo : selectedPhotos) {
                size += photo.size;
            }

            // The group variant stores groupPosition so the dialog can fetch that group's
            // selection again when it is confirmed.
            ConfirmCleanPhotosDialog.newGroupInstance(selectedPhotos.size(), size, groupPosition)
                                    .showDialog(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
        }

        @Override
        public final void onSummaryChanged(int count, long selectedSize) {
            // With no selection the button goes back to the plain label, becomes disabled and the
            // keep-best box is unchecked. Otherwise the label combines the count with the total
            // size formatted by UrlEncoder.formatFileSize.
            if (count <= 0) {
                cleanButton.setText(R.string.clean);
                cleanButton.setEnabled(false);
                keepBestCheckBox.setChecked(false);
            } else {
                cleanButton.setText(getString(R.string.btn_clean_similar_photos,
                                              count,
                                              UrlEncoder.formatFileSize(selectedSize)));
                cleanButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_similar_photo_main);

        // The title bar gets one extra button that opens PhotoRecycleBinActivity; the back button
        // only finishes this activity.
        List<TitleBar.ButtonItem> items = new ArrayList<>();
        items.add(new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_recycle_bin),
                new TitleBar.TextSpec(R.string.recycle_bin),
                new TitleBar.ItemActionListener() {
                    @Override
                    public final void onAction() {
                        Intent intent = new Intent(SimilarPhotoMainActivity.this,
                                                   PhotoRecycleBinActivity.class);
                        startActivity(intent);
                    }
                }
        ));

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.title_similar_photos)
                .setButtonItems(items)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        finish();
                    }
                })
                .apply();

        preparingView = findViewById(R.id.rl_preparing);
        scanAnimationView = (ScanAnimationView) preparingView.findViewById(R.id.preparing_scan_view);
        preparingDescView = (TextView) preparingView.findViewById(R.id.tv_preparing_desc);

        ThinkRecyclerView recyclerView = (ThinkRecyclerView) findViewById(R.id.rv_photos);
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        // Three columns; the span lookup decides how much of a row each adapter position takes.
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // A photo cell takes 1 of the 3 spans; every non-photo position spans the full
                // row, so it always starts on a new line.
                if (photoAdapter.isPhotoItem(position)) {
                    // Return 1 grid
                    return 1;
                }

                // Return a whole row
                return manager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        photoAdapter = new SimilarPhotoAdapter(this);
        // The listener is a field on the adapter; clicks and selection summaries reach
        // adapterListener through it.
        photoAdapter.listener = adapterListener;
        recyclerView.setAdapter(photoAdapter);

        emptyView = findViewById(R.id.v_empty_view);
        // From the empty state the user can switch to junk scanning; this activity finishes so
        // back does not return to the empty result.
        emptyView.findViewById(R.id.tv_clean_other_junk)
                 .setOnClickListener(new View.OnClickListener() {
                     @Override
                     public final void onClick(View v) {
                         Intent intent = new Intent(SimilarPhotoMainActivity.this, ScanJunkActivity.class);
                         startActivity(intent);
                         finish();
                     }
                 });

        loadingProgressBar = (ProgressBar) findViewById(R.id.cpb_loading);
        loadingProgressBar.setIndeterminate(true);

        buttonBarView = findViewById(R.id.v_button_bar);
        keepBestCheckBox = (CheckBox) buttonBarView.findViewById(R.id.cb_keep_best);
        // A tap anywhere in the keep-best area toggles the box. It calls getItemCount2 when the
        // box becomes checked and getHeaderCount when it becomes unchecked, then redraws all rows
        // either way.
        buttonBarView.findViewById(R.id.v_keep_best_area)
                     .setOnClickListener(new View.OnClickListener() {
                         @Override
                         public final void onClick(View v) {
                             keepBestCheckBox.toggle();
                             if (keepBestCheckBox.isChecked()) {
                                 photoAdapter.getItemCount2();
                                 photoAdapter.notifyDataSetChanged();
                             } else {
                                 photoAdapter.getHeaderCount();
                                 photoAdapter.notifyDataSetChanged();
                             }
                         }
                     });

        cleanButton = (Button) buttonBarView.findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The set returned by updateItemCount is used as the whole current selection; its
                // size and summed bytes fill the confirmation dialog.
                Set<PhotoItem> selectedItems = photoAdapter.updateItemCount();

                long totalSize = 0;
                for (PhotoItem item : selectedItems) {
                    totalSize += item.size;
                }

                ConfirmCleanPhotosDialog.newInstance(selectedItems.size(), totalSize)
                                        .showDialog(SimilarPhotoMainActivity.this, "ConfirmCleanPhotosDialogFragment");
            }
        });

        successView = findViewById(R.id.rl_success);
        successTextView = (TextView) findViewById(R.id.tv_success);
        successIconView = (ImageView) findViewById(R.id.iv_ok);

        // The permission check runs only on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            getPresenter().checkPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, including returns from other screens.
        TaskResultActivity.showAds(this, taskResultParams);
    }

    @Override
    public void onBackPressed() {
        // Back presses are dropped while the success animation runs; otherwise normal back
        // handling applies.
        if (!successAnimating) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 27 redraw every row and recount the selection without being
        // passed to super; all other results go to the base class.
        if (requestCode == 27) {
            photoAdapter.notifyDataSetChanged();
            photoAdapter.updateSelectionCount();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void setPermissionGranted(boolean granted) {
        // A denied permission closes the screen; a granted one starts the scan through the
        // presenter.
        if (granted) {
            getPresenter().startScan();
        } else {
            finish();
        }
    }

    @Override
    public final void onScanStarted() {
        preparingView.setVisibility(View.VISIBLE);
        scanAnimationView.startAnimation();
        // Show the desc after 8 seconds delay
        preparingDescView.postDelayed(showDescRunnable, 8 * 1000);

        // The button bar stays hidden until a non-empty result arrives in showScanResult or
        // showDeleteResult.
        buttonBarView.setVisibility(View.GONE);

        scanStartTime = SystemClock.elapsedRealtime();

        // Add info item to show progress
        SimilarPhotoAdapter.HeaderInfo headerInfo = photoAdapter.new HeaderInfo();
        // The header starts in scanning mode with a value of 0, and the adapter is told to show
        // check boxes.
        headerInfo.scanning = true;
        headerInfo.scannedCount = 0;
        photoAdapter.setHeader(headerInfo);
        photoAdapter.showChecks = true;
    }

    @Override
    public final void onScanFinished() {
        // Stops the scan animation and cancels the pending description, so the text never appears
        // if the scan ends within 8 seconds.
        scanAnimationView.stopAnimation();
        preparingDescView.removeCallbacks(showDescRunnable);

        preparingView.setVisibility(View.GONE);
    }

    @Override
    public final void showScanProgress(int totalGroupCount, int groupCount) {
        // Update progress in the header
        int processItemCount = groupCount * 100 / totalGroupCount;
        // Each call replaces the header with a new HeaderInfo. scannedCount receives a truncated
        // percentage: 3 of 12 groups gives 300 / 12 = 25, and 1 of 3 gives 33. The total must be
        // positive, because integer division by zero throws ArithmeticException.
        SimilarPhotoAdapter.HeaderInfo headerInfo = photoAdapter.new HeaderInfo();
        headerInfo.scanning = true;
        headerInfo.scannedCount = processItemCount;
        photoAdapter.setHeader(headerInfo);
    }

    @Override
    public final void showPhotoGroups(List<PhotoGroup> photoGroups) {
        // Hides the spinner and loads the groups, but leaves the button bar and empty view alone;
        // only showScanResult reveals those.
        loadingProgressBar.setVisibility(View.GONE);

        photoAdapter.setGroups2(photoGroups);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDeleteFinished() {
        // Only redraws the list; the new groups and the empty view are handled in
        // showDeleteResult.
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Posted 8 seconds after a scan starts and cancelled by onScanFinished or showScanResult.
     */
    private final Runnable showDescRunnable = new Runnable() {
        @Override
        public final void run() {
            preparingDescView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public final void showScanResult(List<PhotoGroup> photoGroups, long cleanableSize) {
        // Repeats the teardown from onScanFinished, so the result screen is correct even if
        // onScanFinished was not called first.
        scanAnimationView.stopAnimation();
        preparingDescView.removeCallbacks(showDescRunnable);

        preparingView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);

        // For an empty result the adapter still gets the size for its result header, and the empty
        // view appears while the button bar stays hidden.
        if (photoGroups.isEmpty()) {
            // Nothing found, show empty view
            photoAdapter.showResult(cleanableSize);
            photoAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Show Result
            photoAdapter.setGroups2(photoGroups);
            photoAdapter.showResult(cleanableSize);

            // setChecked does not trigger the keep-best area's click listener, so the
            // getItemCount2 call that the listener makes for the checked state is made here before
            // the redraw.
            photoAdapter.getItemCount2();
            photoAdapter.notifyDataSetChanged();

            buttonBarView.setVisibility(View.VISIBLE);
            keepBestCheckBox.setChecked(true);
        }
    }

    @Override
    public final void showDeleteProgress(String madeCleanText, int totalCount) {
        // The maximum is the number of photos to delete. The fragment tag is shared with
        // showDeleteCount, which updates it, and showDeleteResult, which dismisses it.
        ProgressDialogFragment progressDialog = new ProgressDialogFragment.Builder(this)
                .setMessage(R.string.deleting)
                .setMax(totalCount)
                .buildFragment(madeCleanText);
        progressDialog.show(getSupportFragmentManager(), "clean_photos_progress_dialog");
    }

    @Override
    public final void showDeleteCount(int deletedCount) {
        ProgressDialogFragment progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                "clean_photos_progress_dialog");
        // The lookup returns null when no dialog with that tag is attached, and the progress
        // update is then skipped.
        if (progressDialog != null) {
            progressDialog.setProgress(deletedCount);
        }
    }

    @Override
    public final void showDeleteResult(List<PhotoGroup> photoGroups, long cleanedSize, final int deletedCount) {
        dismissDialogFragment("clean_photos_progress_dialog");

        // If no groups are left, the adapter gets null groups, the empty view appears and the
        // button bar hides. Otherwise the remaining groups are shown with the cleaned size.
        if (photoGroups.isEmpty()) {
            // Nothing left, show empty view
            photoAdapter.setGroups2(null);
            photoAdapter.showResult(cleanedSize);
            photoAdapter.notifyDataSetChanged();

            emptyView.setVisibility(View.VISIBLE);
            buttonBarView.setVisibility(View.GONE);
        } else {
            // Show Result
            photoAdapter.setGroups2(photoGroups);
            photoAdapter.showResult(cleanedSize);
            photoAdapter.notifyDataSetChanged();

            buttonBarView.setVisibility(View.VISIBLE);
        }

        // Success timeline: wait 500 ms, scale the icon from 0 to 1 over 500 ms, wait another 500
        // ms, then open the result screen and hide the overlay 1000 ms later, about 2.5 s after
        // this call.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Each delayed stage checks isFinishing, so no views are touched and no screen is
                // started once the activity is closing.
                if (isFinishing()) {
                    return;
                }

                successView.setVisibility(View.VISIBLE);
                successTextView.setText(getString(R.string.desc_clean_similar_photos_success,
                                                  deletedCount));
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        // The animated value goes from 0 to 1 and is applied to both axes, so the
                        // icon grows evenly from nothing to full size.
                        float scale = (Float) animation.getAnimatedValue();
                        successIconView.setScaleX(scale);
                        successIconView.setScaleY(scale);
                    }
                });
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                        successAnimating = true;
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // The flag is cleared before the finishing check, so back presses
                                // work again even when the rest of the stage is skipped.
                                successAnimating = false;

                                if (isFinishing()) {
                                    return;
                                }

                                // Show success result card
                                StringPair resultParams = new StringPair(getString(R.string.title_similar_photos),
                                                                         getString(R.string.desc_clean_similar_photos_success,
                                                                                   deletedCount));
                                // The result screen gets the title and success text, the shared
                                // config and the icon view; the value 8 is passed as given.
                                TaskResultActivity.start(SimilarPhotoMainActivity.this, 8, resultParams, taskResultParams, successIconView);

                                // Hides the success overlay one second after the result screen is
                                // launched.
                                successView.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        successView.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            }
                        }, 500);
                    }
                });
                animator.start();
            }
        }, 500);
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Clean similar photos confirm dialog.
     */
    public static final class ConfirmCleanPhotosDialog extends ThemedDialogFragment<SimilarPhotoMainActivity> {

        /**
         * Variant for the whole selection: clean_group is false, and only the count and size for
         * display are stored. Values go into the arguments Bundle so they survive re-creation of
         * the fragment.
         */
        public static ConfirmCleanPhotosDialog newInstance(int count, long totalSize) {
            ConfirmCleanPhotosDialog ccpd = new ConfirmCleanPhotosDialog();
            Bundle args = new Bundle();
            args.putBoolean("clean_group", false);
            args.putInt("count", count);
            args.putLong("size", totalSize);
            ccpd.setArguments(args);
            return ccpd;
        }

        /**
         * Variant for one group: clean_group is true, and group_position lets the confirm handler
         * select that group.
         */
        public static ConfirmCleanPhotosDialog newGroupInstance(int count, long totalSize, int groupPosition) {
            ConfirmCleanPhotosDialog ccpd = new ConfirmCleanPhotosDialog();
            Bundle args = new Bundle();
            args.putBoolean("clean_group", true);
            args.putInt("group_position", groupPosition);
            args.putInt("count", count);
            args.putLong("size", totalSize);
            ccpd.setArguments(args);
            return ccpd;
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The arguments hold only display values. The photos themselves are looked up again
            // from the adapter when the user confirms.
            final Bundle arguments = getArguments();
            assert arguments != null;
            int count = arguments.getInt("count");
            long totalSize = arguments.getLong("size");

            View customView = View.inflate(getContext(), R.layout.dialog_confirm_clean_similar_photos, null);
            TextView countTextView = (TextView) customView.findViewById(R.id.tv_selected_count_desc);
            TextView totalSizeTextView = (TextView) customView.findViewById(R.id.tv_total_size_desc);
            countTextView.setText(getString(R.string.desc_selected_photos_count, count));
            totalSizeTextView.setText(getString(R.string.desc_total_size_of_photos, UrlEncoder.formatFileSize(totalSize)));

            // Title, custom body and the two buttons are set on the builder; the body is attached
            // through its customView field.
            Builder builder = new Builder(getContext()).setTitle(R.string.dialog_title_confirm_to_clean);
            builder.customView = customView;
            return builder.setPositiveButton(
                    R.string.clean,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // getActivity can return null if the fragment is detached by the time
                            // of the click; in that case nothing is deleted.
                            SimilarPhotoMainActivity activity = (SimilarPhotoMainActivity) getActivity();
                            if (activity != null) {
                                // The group path asks the adapter for that position's selection.
                                // The other path uses updateItemCount, so both send the selection
                                // as it is at confirmation time.
                                if (arguments.getBoolean("clean_group")) {
                                    Set<PhotoItem> selectedPhotos = activity.photoAdapter.getGroupSelection(
                                            arguments.getInt("group_position"));
                                    activity.getPresenter().deletePhotos(selectedPhotos);
                                    // Logs one analytics event whose parameter is the selected
                                    // count passed through DateHelper.formatCountRange.
                                    AnalyticsManager.getInstance()
                                                    .sendEvent("clean_similar_photos",
                                                               AnalyticsManager.ParamBuilder.ofCount(
                                                                       DateHelper.formatCountRange(selectedPhotos.size())));
                                } else {
                                    // Execute delete
                                    Set<PhotoItem> selectedPhotos = activity.photoAdapter.updateItemCount();
                                    // Same deletion and event as the group path, but for the full
                                    // selection.
                                    activity.getPresenter().deletePhotos(selectedPhotos);
                                    AnalyticsManager.getInstance()
                                                    .sendEvent("clean_similar_photos",
                                                               AnalyticsManager.ParamBuilder.ofCount(
                                                                       DateHelper.formatCountRange(selectedPhotos.size())));
                                }
                            }
                        }
                    }
            ).setNegativeButton(R.string.cancel, null)
                                   .create();
        }
    }
}
