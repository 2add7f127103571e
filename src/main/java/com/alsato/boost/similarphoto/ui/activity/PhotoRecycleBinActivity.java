/*
 * Shows the photos held in a recycle bin as a three-column grid of day groups, and lets the user
 * select photos to restore or to delete permanently. onCreate wires the title bar, grid and
 * buttons, disables both buttons and then asks the presenter to reload. showPhotos receives the
 * groups, builds a fresh adapter around them, toggles each group, shows the empty view when there
 * is nothing, refreshes the buttons and closes any open progress dialog. Restore goes straight to
 * the presenter, while delete first passes through a confirmation dialog fragment that reads the
 * activity's adapter selection when confirmed. Progress dialogs live in the fragment manager under
 * fixed tags, so the show, result and completed callbacks all reach the same dialog.
 */
package com.alsato.boost.similarphoto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.common.util.DateHelper;
import com.alsato.boost.resources.R;
import com.alsato.boost.similarphoto.model.DaysLeftGroup;
import com.alsato.boost.similarphoto.model.RecycledPhotoRecord;
import com.alsato.boost.similarphoto.ui.adapter.RecycledPhotoAdapter;
import com.alsato.boost.similarphoto.ui.contract.PhotoRecycleBinContract;
import com.alsato.boost.similarphoto.ui.presenter.PhotoRecycleBinPresenter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.ThinkItemAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

/**
 * The presenter named here supplies getPresenter(), which the buttons and the
 * confirm dialog call.
 */
@RequiresPresenter(PhotoRecycleBinPresenter.class)
public class PhotoRecycleBinActivity extends BaseCleanLibActivity<PhotoRecycleBinContract.Presenter>
    implements PhotoRecycleBinContract.View {

    /**
     * Fragment tags for the two progress dialogs. Each show*Progress adds a dialog under its tag,
     * the matching show*Result and on*Completed find it by that tag, and showPhotos dismisses
     * both.
     */
    private static final String DELETE_PROGRESS_DIALOG_TAG = "delete_photos_progress_dialog";
    private static final String RESTORE_PROGRESS_DIALOG_TAG = "restore_photos_progress_dialog";

    private ThinkRecyclerView recycledPhotosView;
    private View emptyView;
    private Button deleteButton;
    private Button restoreButton;
    /**
     * Package-private so the confirm dialog can read the selection. It stays null until the first
     * showPhotos. The buttons stay disabled while it is null, so their click handlers only run
     * once it is set.
     */
    RecycledPhotoAdapter photoAdapter;
    /**
     * One listener instance is handed to every adapter that showPhotos creates. Selection changes
     * refresh the button state. A photo click opens the preview with the photo's uuid under
     * "recycled_photo_uuid", the same key RecycledPhotoPreviewActivity reads.
     */
    private final RecycledPhotoAdapter.Listener adapterCallback = new RecycledPhotoAdapter.Listener() {

        @Override
        public final void onSelectionChanged() {
            updateButtonsState();
        }

        @Override
        public final void onPhotoChecked(RecycledPhotoRecord photo) {
            Intent intent = new Intent(PhotoRecycleBinActivity.this, RecycledPhotoPreviewActivity.class);
            intent.putExtra("recycled_photo_uuid", photo.uuid);
            startActivity(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_recycle_bin);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.getConfigure()
            .setTitle(TitleBar.TitleMode.View, R.string.title_recycle_bin)
            .setBackButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            })
            .apply();

        recycledPhotosView = (ThinkRecyclerView) findViewById(R.id.trv_recycled_photos);
        recycledPhotosView.setHasFixedSize(true);

        recycledPhotosView.setItemAnimator(new ThinkItemAnimator());

        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        // Day header rows fill the whole row of 3 columns, and every photo takes one cell. The
        // lookup dereferences photoAdapter, which is set before the adapter is attached in
        // showPhotos.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                if (photoAdapter.isGroupItem(position)) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recycledPhotosView.setLayoutManager(manager);

        emptyView = findViewById(R.id.rl_empty_view);

        deleteButton = (Button) findViewById(R.id.btn_delete);
        restoreButton = (Button) findViewById(R.id.btn_restore);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selection, this only opens the confirmation. The delete request itself is
                // sent from the dialog's positive button.
                if (!CollectionUtils.isEmpty(photoAdapter.selectedPhotos)) {
                    ConfirmDeletePhotosPermanentlyDialogFragment.newInstance()
                            .showDialog(PhotoRecycleBinActivity.this, "ConfirmDeletePhotosPermanentlyDialogFragment");
                }
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set<RecycledPhotoRecord> photos = photoAdapter.selectedPhotos;
                // Restore needs no confirmation. Analytics records the selection size through
                // DateHelper.formatCountRange, not as the raw number.
                getPresenter().restorePhotos(photos);

                AnalyticsManager.getInstance().sendEvent(
                        "restore_similar_photos", AnalyticsManager.ParamBuilder.ofCount(DateHelper.formatCountRange(photos.size())));
            }
        });

        // photoAdapter is still null here, so both buttons start disabled.
        updateButtonsState();

        // Called last, because the reply path through showPhotos touches recycledPhotosView,
        // emptyView and both buttons, and those must already be looked up.
        getPresenter().reloadPhotos();
    }

    /**
     * Both buttons are always enabled or disabled together. For example, one selected photo
     * enables both, while zero selected photos or no adapter yet disables both.
     */
    private void updateButtonsState() {
        if (photoAdapter == null) {
            deleteButton.setEnabled(false);
            restoreButton.setEnabled(false);

        } else {
            boolean hasChecked = !CollectionUtils.isEmpty(photoAdapter.selectedPhotos);
            deleteButton.setEnabled(hasChecked);
            restoreButton.setEnabled(hasChecked);
        }
    }

    @Override
    public void showPhotos(List<DaysLeftGroup> groupList) {
        // Each call replaces the adapter. From then on, the buttons and the confirm dialog read
        // the selection of this new adapter, not the previous one.
        photoAdapter = new RecycledPhotoAdapter(groupList);
        photoAdapter.listener = adapterCallback;

        recycledPhotosView.setAdapter(photoAdapter);

        // Toggle the expanded state of every group, starting from the last one
        List groups = photoAdapter.getGroups();
        if (groups != null) {
            for (int i = groups.size() - 1; i >= 0; i--) {
                photoAdapter.toggleGroup((ExpandableGroup) groups.get(i));
            }
        }

        // The empty view is shown for a null or an empty group list, and hidden otherwise.
        emptyView.setVisibility(CollectionUtils.isEmpty(groupList) ? View.VISIBLE : View.GONE);

        updateButtonsState();

        // Dismissing both tags here closes the delete or restore progress dialog once the
        // refreshed list arrives, whichever operation ran.
        dismissDialogFragment(DELETE_PROGRESS_DIALOG_TAG);
        dismissDialogFragment(RESTORE_PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showDeleteProgress(String imagePath, int count) {
        // The dialog's maximum is the total count. showDeleteResult later moves its progress
        // toward that maximum.
        new ProgressDialogFragment.Builder(this)
                .setMessage(R.string.deleting)
                .setMax((long) count)
                .buildFragment(imagePath)
                .show(getSupportFragmentManager(), DELETE_PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showDeleteResult(int count) {
        // The lookup returns null if the dialog was never shown or has already been dismissed. In
        // that case the update is simply skipped.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(DELETE_PROGRESS_DIALOG_TAG);
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(count);
        }
    }

    @Override
    public void onDeleteCompleted() {
        dismissDialogFragment(DELETE_PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showRestoreProgress(String restoredPath, int count) {
        new ProgressDialogFragment.Builder(this)
                .setMessage(R.string.restoring)
                .setMax((long) count)
                .buildFragment(restoredPath)
                .show(getSupportFragmentManager(), RESTORE_PROGRESS_DIALOG_TAG);
    }

    @Override
    public void showRestoreResult(int count) {
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(RESTORE_PROGRESS_DIALOG_TAG);
        if (progressDialogFragment != null) {
            progressDialogFragment.setProgress(count);
        }
    }

    @Override
    public void onRestoreCompleted() {
        dismissDialogFragment(RESTORE_PROGRESS_DIALOG_TAG);
    }

    /**
     * Returns the activity itself as the Context the contract asks for.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Asks the user to confirm a permanent delete. Only the positive button acts: it sends the
     * host activity's current selection to the presenter's deletePhotos and logs the bucketed
     * count. Cancel has no listener attached.
     */
    public static final class ConfirmDeletePhotosPermanentlyDialogFragment extends ThemedDialogFragment<PhotoRecycleBinActivity> {
        public static ConfirmDeletePhotosPermanentlyDialogFragment newInstance() {
            return new ConfirmDeletePhotosPermanentlyDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getContext())
                    .setTitle(R.string.dialog_title_confirm_to_delete);
            // The message is assigned through the builder field, passed through Html.fromHtml so
            // any markup in the string resource is rendered.
            builder.message = Html.fromHtml(getString(R.string.dialog_msg_delete_permanently));
            return builder.setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The selection is read at click time from the hosting activity, so it
                            // reflects the state when the user confirms, not when the dialog
                            // opened.
                            PhotoRecycleBinActivity activity = (PhotoRecycleBinActivity) getActivity();

                            Set<RecycledPhotoRecord> photos = activity.photoAdapter.selectedPhotos;
                            activity.getPresenter().deletePhotos(photos);

                            AnalyticsManager.getInstance().sendEvent("delete_similar_photos_in_recycle_bin",
                                    AnalyticsManager.ParamBuilder.ofCount(DateHelper.formatCountRange(photos.size())));
                        }
                    })
                    .create();
        }
    }
}
