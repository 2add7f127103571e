/*
 * Lists recorded break-in alerts and lets the user open one, delete one by long press, or enter an
 * edit mode to select several and delete them. The presenter loads and changes the alert cursor
 * and reports back through the onCursor callbacks. Those callbacks swap the cursor into the
 * adapter, refresh the list and control whether the edit menu item is shown. The adapter's
 * selectedAlerts map, keyed by alert id with file paths as values, is shared state that the
 * adapter listener, the select-all checkbox, the delete dialogs and setEditMode all read or reset.
 * Edit mode hides the normal title bar and shows a separate edit bar.
 */
package com.alsato.boost.applock.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.applock.db.BreakInAlertRecord;
import com.alsato.boost.applock.ui.adapter.BreakInAlertAdapter;
import com.alsato.boost.applock.ui.presenter.BreakInAlertListPresenter;
import com.alsato.boost.applock.ui.view2.AlertListContract;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.res.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.dialog.ThemedDialogFragment;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.ui.view.PartialCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RequiresPresenter(value = BreakInAlertListPresenter.class)
public class BreakInAlertListActivity extends LockableActivity<AlertListContract.Presenter>
        implements AlertListContract.View2 {
    static final ThLogger logger = ThLogger.forClass(BreakInAlertListActivity.class);
    /**
     * Tint for the delete icon while nothing is selected; once any alert is selected the icon is
     * tinted white, and its clickability follows the same rule.
     */
    static int disabledIconColor = Color.parseColor("#92BAF7");
    TextView selectedCountView;
    ImageView deleteImageView;
    PartialCheckBox selectAllCheckBox;

    BreakInAlertAdapter adapter;

    private ViewGroup editTitleBar;
    private TitleBar titleBar;
    private TitleBar.ButtonItem editMenuItem;

    /**
     * Confirms deleting a single long-pressed alert. The position, alert id and photo path travel
     * in the fragment arguments, so the positive button can pass them to the presenter's
     * onAlertClicked without reading any other activity state.
     */
    public static final class DeleteOneAlertDialogFragment extends ThemedDialogFragment<BreakInAlertListActivity> {
        public static DeleteOneAlertDialogFragment newInstance(int position, long alertId, String photoPath) {
            DeleteOneAlertDialogFragment fragment = new DeleteOneAlertDialogFragment();

            Bundle arguments = new Bundle();
            arguments.putLong("alert_id", alertId);
            arguments.putInt("position", position);
            arguments.putString("photo_path", photoPath);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity());
            builder.setTitle(R.string.confirm);
            builder.messageResId = R.string.dialog_content_confirm_delete_break_in_alert;
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle arguments = getArguments();
                    assert arguments != null;
                    // Missing keys fall back to id 0 and position 0, and a missing photo path
                    // falls back to null.
                    long alertId = arguments.getLong("alert_id", 0);
                    int position = arguments.getInt("position", 0);
                    String photoPath = arguments.getString("photo_path");
                    BreakInAlertListActivity activity = (BreakInAlertListActivity) getActivity();
                    activity.getPresenter().onAlertClicked(alertId, photoPath, position);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }

    /**
     * Confirms deleting the current multi-selection; it is opened from the edit bar's delete icon.
     */
    public static final class DeleteAllAlertsDialogFragment extends ThemedDialogFragment<BreakInAlertListActivity> {
        public static DeleteAllAlertsDialogFragment newInstance() {
            return new DeleteAllAlertsDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Builder builder = new Builder(getActivity());
            builder.setTitle(R.string.confirm);
            builder.messageResId = R.string.dialog_content_confirm_clear_break_in_alerts;
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BreakInAlertListActivity activity = (BreakInAlertListActivity) getActivity();
                    // A full selection becomes a single clear of all alerts rather than an
                    // id-by-id delete. For example, with 5 rows and all 5 selected, clearAlerts
                    // runs, while 3 selected out of 5 sends that 3-entry map to deleteAlerts.
                    if (activity.adapter.selectedAlerts.size() == activity.adapter.getItemCount()) {
                        activity.getPresenter().clearAlerts();
                    } else {
                        activity.getPresenter().deleteAlerts(activity.adapter.selectedAlerts);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_break_in_alert_list_edit);

        // The edit item starts hidden and is shown by onCursorLoaded only when the loaded cursor
        // has rows; the settings item is always listed.
        List<TitleBar.ButtonItem> titleBarMenu = new ArrayList<>();
        editMenuItem = new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_edit),
                new TitleBar.TextSpec(R.string.edit), new TitleBar.ItemActionListener() {
            @Override
            public void onAction() {
                setEditMode(true);
            }
        });
        editMenuItem.visibleInMenu = false;
        titleBarMenu.add(editMenuItem);
        titleBarMenu.add(new TitleBar.ButtonItem(
                new TitleBar.IconSpec(R.drawable.ic_vector_settting),
                new TitleBar.TextSpec(R.string.setting),
                new TitleBar.ItemActionListener() {
                    @Override
                    public void onAction() {
                        Intent intent = new Intent(BreakInAlertListActivity.this, BreakInAlertSettingActivity.class);
                        startActivity(intent);
                    }
                }));


        titleBar = findViewById(R.id.title_bar);
        titleBar.getConfigure()
                .setButtonItems(titleBarMenu)
                .setTitle(TitleBar.TitleMode.View, R.string.title_break_in_alerts)
                .setBackButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .apply();

        ThinkRecyclerView recyclerView = findViewById(R.id.trv_break_in_alerts);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findViewById(R.id.ll_empty_view));
        adapter = new BreakInAlertAdapter();
        recyclerView.setAdapter(adapter);
        // Handles adapter callbacks: a tap opens the detail screen, a long press asks to delete
        // one alert, and a selection change updates the edit bar's count, delete icon and
        // select-all box.
        adapter.listener = new BreakInAlertAdapter.AlertListener() {
            @Override
            public void onItemClick(int position) {
                BreakInAlertRecord.AppLockRecord record = adapter.getRecord(position);
                if (record != null) {
                    // The detail screen receives only the record's timestamp, photo path and
                    // package name, not its id.
                    Intent intent = new Intent(BreakInAlertListActivity.this, BreakInAlertDetailActivity.class);
                    intent.putExtra("time", record.timestamp);
                    intent.putExtra("photo_path", record.photoPath);
                    intent.putExtra("package_name", record.packageName);
                    startActivity(intent);
                } else {
                    logger.error("BreakInEvent get from adapter is null.");
                }
            }

            @Override
            public void onItemLongClick(long alertId, int position) {
                BreakInAlertRecord.AppLockRecord record = adapter.getRecord(position);
                if (record != null) {
                    ThemedDialogFragment<BreakInAlertListActivity> fragment =
                            DeleteOneAlertDialogFragment.newInstance(position, alertId, record.photoPath);
                    showDialog(fragment, "DeleteOneAlertConfirmDialogFragment");
                } else {
                    logger.error("BreakInEvent get from adapter is null.");
                }
            }

            @Override
            public void onSelectionChanged(Map<Long, String> alerts) {
                // An empty selection clears the count text and makes the delete icon unclickable
                // until something is selected again.
                if (CollectionUtils.isEmpty(alerts)) {
                    selectedCountView.setText("");
                    deleteImageView.setColorFilter(disabledIconColor);
                    deleteImageView.setClickable(false);
                } else {
                    deleteImageView.setColorFilter(Color.WHITE);
                    deleteImageView.setClickable(true);
                    selectedCountView.setText(getString(R.string.title_selected_count, alerts.size()));
                }

                // Check state 1 is checked, 2 is unchecked
                if (alerts.size() == adapter.getItemCount()) {
                    // Selecting every row marks the box checked; for example, 4 selected of 4 rows
                    // gives state 1, and 3 of 4 gives state 2.
                    selectAllCheckBox.setCheckState(1);
                } else {
                    selectAllCheckBox.setCheckState(2);
                }
            }
        };

        // The edit bar's close button leaves edit mode, which also drops the selection.
        editTitleBar = findViewById(R.id.rl_edit_title_bar);
        findViewById(R.id.iv_turn_off_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEditMode(false);
            }
        });

        deleteImageView = findViewById(R.id.iv_delete);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemedDialogFragment<BreakInAlertListActivity> fragment = DeleteAllAlertsDialogFragment.newInstance();
                showDialog(fragment, "DeleteConfirmDialogFragment");
            }
        });

        selectedCountView = findViewById(R.id.tv_selected_count);
        selectAllCheckBox = findViewById(R.id.cb_select);
        // The box starts unchecked (state 2), matching the empty selection.
        selectAllCheckBox.setCheckState(2);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box toggles between two states. When checked, it empties the selection. When
                // unchecked, it walks the adapter's cursor from the first row to the last and maps
                // each alert id to its file path. Either way the list is redrawn and the listener
                // recomputes the count, the delete icon and the box state. Any other state value
                // leaves the selection untouched.
                int checkState = selectAllCheckBox.getCheckState();

                if (checkState == 1) {
                    // Clear the whole selection
                    adapter.selectedAlerts.clear();
                    adapter.notifyDataSetChanged();
                    if (adapter.listener != null) {
                        adapter.listener.onSelectionChanged(adapter.selectedAlerts);
                    }
                    checkState = 2;
                } else if (checkState == 2) {
                    // Select every alert in the cursor
                    if (adapter.cursorData.moveToFirst()) {
                        do {
                            adapter.selectedAlerts.put(adapter.cursorData.getAlertId(), adapter.cursorData.getFilePath());
                        } while (adapter.cursorData.moveToNext());
                    }
                    adapter.notifyDataSetChanged();
                    if (adapter.listener != null) {
                        adapter.listener.onSelectionChanged(adapter.selectedAlerts);
                    }
                    checkState = 1;
                }
                selectAllCheckBox.setCheckState(checkState);
            }
        });

        // Loading is requested last, after the adapter, listener and edit-bar views exist, because
        // the presenter's cursor callbacks use them.
        getPresenter().loadAlerts();
    }

    @Override
    protected void onDestroy() {
        // Detaches the cursor from the adapter before the activity is torn down.
        adapter.swapCursor(null);
        super.onDestroy();
    }

    /**
     * Every switch, on or off, clears the selection and fires onSelectionChanged, so the count
     * text, delete icon and select-all box are reset along with the list. onBackPressed reads the
     * selectionMode flag set here.
     */
    private void setEditMode(boolean isEdit) {
        adapter.selectedAlerts.clear();
        adapter.selectionMode = isEdit;
        adapter.notifyDataSetChanged();
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged(adapter.selectedAlerts);
        }
        if (isEdit) {
            titleBar.setVisibility(View.GONE);
            editTitleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            editTitleBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();

        // Only the initial load can make the edit item visible.
        editMenuItem.visibleInMenu = adapter.getItemCount() > 0;
        titleBar.refresh();
    }

    @Override
    public void onCursorUpdated(Cursor cursor) {
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();

        // Updates and removals can only hide the edit item, when the cursor becomes empty; a
        // non-empty cursor leaves its visibility as it was.
        if (cursor.getCount() <= 0 && editMenuItem != null) {
            editMenuItem.visibleInMenu = false;
            titleBar.refresh();
        }

        // Any data change ends edit mode, so a selection made against the old cursor is discarded.
        setEditMode(false);
    }

    @Override
    public void onCursorReset() {
        adapter.swapCursor(null);
        adapter.notifyDataSetChanged();

        if (editMenuItem != null) {
            editMenuItem.visibleInMenu = false;
            titleBar.refresh();
        }

        setEditMode(false);
    }

    @Override
    public void onCursorItemRemoved(Cursor cursor, int position) {
        adapter.swapCursor(cursor);
        // Only the removed row is animated out instead of the whole list being refreshed; the
        // edit-mode exit below still resets the selection.
        adapter.notifyItemRemoved(position);

        if (cursor.getCount() <= 0 && editMenuItem != null) {
            editMenuItem.visibleInMenu = false;
            titleBar.refresh();
        }

        setEditMode(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a press outside edit mode closes the screen.
        if (adapter.selectionMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
