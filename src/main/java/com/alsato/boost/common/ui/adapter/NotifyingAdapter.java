package com.alsato.boost.common.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter that ignores refresh requests until it is enabled and notifies a listener on changes.
 */
public abstract class NotifyingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * This is matched by identity, so subclasses can spot a partial refresh among the payloads in
     * onBindViewHolder.
     */
    private static final Object changePayload = new Object();

    public boolean enabled = false;

    public NotifyingAdapter.OnChangeListener listener;

    protected final void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * Refreshes all items if the adapter is enabled and {@link #shouldRefreshAll()} returns true.
     */
    public final void refreshAll() {
        // Refreshes requested before enable() are dropped, not queued.
        if (!enabled) {
            return;
        }

        boolean shouldRefresh = shouldRefreshAll();
        if (shouldRefresh) {
            notifyDataSetChanged();
            notifyListener();
        }
    }

    public final void refreshItem(int position) {
        if (!enabled) {
            return;
        }

        boolean shouldRefresh = shouldRefreshItem(position);
        if (shouldRefresh) {
            notifyItemChanged(position, changePayload);
            notifyListener();
        }
    }

    /**
     * Enables refreshing; until then refresh calls do nothing.
     */
    public final void enable() {
        // Only the first call notifies the listener.
        if (enabled) {
            return;
        }
        enabled = true;
        notifyListener();
    }

    /**
     * Returns true only if refreshItem produced one of the payloads.
     */
    protected static boolean containsChangePayload(List<Object> payloads) {
        for (Object payload : payloads) {
            if (payload == changePayload) {
                return true;
            }
        }

        return false;
    }

    protected abstract boolean shouldRefreshAll();

    protected abstract boolean shouldRefreshItem(int position);

    public interface OnChangeListener {
        void onChanged();
    }
}
