/*
 * Adds a one-way selection mode to a RecyclerView adapter. Toggles are ignored until
 * enableSelectionMode is called, and each accepted toggle triggers a partial rebind plus a
 * listener callback.
 */
package com.android.launcher3.setting.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    // Payload for partial rebinds that only refresh the selection state
    static final Object SELECTION_PAYLOAD = new Object();
    public SelectionListener listener;
    private boolean enabled = false;

    protected final void notifyListener() {
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public final void toggleItemAt(int position) {
        if (!enabled) {
            return;
        }
        // The subclass decides whether the position was valid; only then is the row rebound with
        // SELECTION_PAYLOAD and the listener told.
        if (toggleItemSelection(position)) {
            notifyItemChanged(position, SELECTION_PAYLOAD);
            notifyListener();
        }
    }

    public final void enableSelectionMode() {
        // Repeated calls do nothing, so the listener hears about entering selection mode once;
        // nothing here turns the mode back off.
        if (enabled) {
            return;
        }
        this.enabled = true;
        notifyListener();
    }

    protected abstract boolean toggleItemSelection(int i);

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
