/*
 * Lists break-in alert records read from a database cursor wrapped in BreakInAlertCursor, each row
 * showing a photo, a relative time and a description chosen by locking type. In selection mode
 * every row shows a checkbox. A tap toggles the alert in selectedAlerts, which maps alert id to
 * photo path, and the whole map is reported to the listener. Outside selection mode, taps and long
 * taps go to the listener with the row position. swapCursor closes the old cursor, wraps the new
 * one and clears the selection.
 */
package com.alsato.boost.applock.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.db.BreakInAlertCursor;
import com.alsato.boost.applock.db.BreakInAlertRecord;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.lib.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ui.view.ThCheckBox;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BreakInAlertAdapter extends RecyclerView.Adapter implements ThinkRecyclerView.EmptyChecker {
    private static final ThLogger LOG = ThLogger.forClass(BreakInAlertAdapter.class);
    public AlertListener listener;
    /**
     * Read at bind and click time, so the RecyclerView must be rebound after this changes for the
     * checkboxes to show or hide.
     */
    public boolean selectionMode = false;
    /**
     * Keyed by alert id with the photo file path as value, and emptied whenever the cursor is
     * swapped.
     */
    public Map<Long, String> selectedAlerts = new HashMap<>();
    /**
     * Starts as a wrapper around no cursor, so swapCursor's first comparison has an object to
     * call.
     */
    public BreakInAlertCursor cursorData = new BreakInAlertCursor(null);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AlertViewHolder alertViewHolder = (AlertViewHolder) viewHolder;
        // The cursor is shared by all rows, so the id and path are copied into the holder before
        // later binds move the cursor.
        this.cursorData.moveToPosition(i);
        alertViewHolder.alertId = this.cursorData.getAlertId();
        alertViewHolder.filePath = this.cursorData.getFilePath();
        Glide.with(alertViewHolder.itemView.getContext()).load(new File(alertViewHolder.filePath)).into(alertViewHolder.photoView);
        Context context = alertViewHolder.itemView.getContext();
        alertViewHolder.timeView.setText(UiUtils.formatRelativeDateTime(context, this.cursorData.getTime()));
        int lockingType = this.cursorData.getLockingType();
        // Type 1 shows the pattern text and type 2 shows the PIN text with the attempted code. Any
        // other value is only logged, and the description view is not set.
        switch (lockingType) {
            case 1:
                alertViewHolder.descView.setText(R.string.break_in_alert_attempt_code_pattern);
                break;
            case 2:
                alertViewHolder.descView.setText(context.getString(R.string.break_in_alert_attempt_code_pin, new Object[]{this.cursorData.getAttemptCode()}));
                break;
            default:
                LOG.error("Unknown locking type: " + lockingType);
                break;
        }
        if (this.selectionMode) {
            alertViewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox state is looked up by alert id, so it survives view recycling.
            alertViewHolder.checkBox.setChecked(this.selectedAlerts.containsKey(alertViewHolder.alertId));
        } else {
            alertViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.cursorData == null ? 0 : this.cursorData.getCount();
    }

    /**
     * Moves the shared cursor to position i and reads the record there, returning null when there
     * is no cursor wrapper.
     */
    public final BreakInAlertRecord.AppLockRecord getRecord(int i) {
        if (this.cursorData == null) {
            return null;
        } else {
            this.cursorData.moveToPosition(i);
            return this.cursorData.getRecord();
        }
    }

    @Override
    public final boolean isEmpty() {
        return this.getItemCount() <= 0;
    }

    public final void swapCursor(Cursor cursor) {
        // Passing the cursor already held does nothing and keeps the selection.
        if (this.cursorData.getCursor() != cursor) {
            if (this.cursorData != null) {
                this.cursorData.close();
            }

            this.cursorData = new BreakInAlertCursor(cursor);
            // Old ids may not exist in the new data, so the selection is cleared and the listener
            // is told with the now empty map.
            this.selectedAlerts.clear();
            if (this.listener != null) {
                this.listener.onSelectionChanged(this.selectedAlerts);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AlertViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_edit_break_in_alert, viewGroup, false));
    }

    public final class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView photoView;
        TextView timeView;
        TextView descView;
        ThCheckBox checkBox;
        public long alertId;
        public String filePath;

        public AlertViewHolder(View view) {
            super(view);
            this.alertId = 0L;
            this.photoView = (ImageView) view.findViewById(R.id.iv_break_in_alert);
            this.timeView = (TextView) view.findViewById(R.id.tv_time);
            this.descView = (TextView) view.findViewById(R.id.tv_error_desc);
            this.checkBox = (ThCheckBox) view.findViewById(R.id.cb_select);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int adapterPosition = this.getAdapterPosition();
            if (BreakInAlertAdapter.this.listener != null) {
                // In selection mode a click toggles the item instead of opening it
                if (BreakInAlertAdapter.this.selectionMode) {
                    // The new state is the opposite of the box's current checked field.
                    boolean checked = !this.checkBox.checked;
                    this.checkBox.setChecked(checked);
                    if (checked) {
                        BreakInAlertAdapter.this.selectedAlerts.put(this.alertId, this.filePath);
                    } else {
                        BreakInAlertAdapter.this.selectedAlerts.remove(this.alertId);
                    }

                    // Rebinding the row makes the checkbox match the map, and the listener then
                    // receives the live map rather than a copy.
                    BreakInAlertAdapter.this.notifyItemChanged(adapterPosition);
                    BreakInAlertAdapter.this.listener.onSelectionChanged(BreakInAlertAdapter.this.selectedAlerts);
                } else {
                    AlertListener alertListener = BreakInAlertAdapter.this.listener;
                    long alertId = this.alertId;
                    alertListener.onItemClick(adapterPosition);
                }

            }
        }

        @Override
        public final boolean onLongClick(View view) {
            int adapterPosition = this.getAdapterPosition();
            // Long taps are ignored in selection mode.
            if (BreakInAlertAdapter.this.listener != null && !BreakInAlertAdapter.this.selectionMode) {
                AlertListener alertListener = BreakInAlertAdapter.this.listener;
                long alertId = this.alertId;
                alertListener.onItemLongClick(alertId, adapterPosition);
            }

            // Returning true consumes the long tap, so no click follows it.
            return true;
        }
    }

    public interface AlertListener {
        void onItemClick(int position);

        void onItemLongClick(long alertId, int position);

        void onSelectionChanged(Map<Long, String> selectedAlerts);
    }
}
