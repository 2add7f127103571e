/*
 * Lists ringtones with an extra none row at position 0, so adapter position p shows
 * ringtones.get(p - 1). The check icon marks the row whose adapter position equals
 * selectedPosition. Row taps reach listener with the adapter position and the matching item.
 */
package com.alsato.boost.chargemonitor.ui.adapter;

import android.content.Context;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.chargemonitor.model.RingtoneItem;
import com.alsato.boost.res.R;

import java.util.List;

public final class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRingtoneSelectedListener {
        void onRingtoneSelected(int position, RingtoneItem selectedItem);
    }

    private Context context;
    /**
     * Set by the caller; while it is null, only the none row is counted and binding returns early.
     */
    public List<RingtoneItem> ringtones;
    /**
     * Holds an adapter position that counts the none row, so 1 is the first ringtone; the default
     * of -1 checks no row.
     */
    public int selectedPosition = -1;
    public OnRingtoneSelectedListener listener;

    public RingtoneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_ringtone, parent, false);
        return new RingtoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (ringtones == null) {
            return;
        }

        RingtoneViewHolder ringtoneItemHolder = (RingtoneViewHolder) holder;
        if (position == 0) {
            ringtoneItemHolder.nameView.setText(context.getString(R.string.none));
            ringtoneItemHolder.icon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        } else {
            RingtoneItem item = ringtones.get(position - 1);
            ringtoneItemHolder.nameView.setText(item.name);
            ringtoneItemHolder.icon.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the list size because of the none row, so three ringtones
        // give four rows.
        return ringtones != null ? (ringtones.size() + 1) : 1;
    }

    private final class RingtoneViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView icon;
        TextView nameView;

        public RingtoneViewHolder(final View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_check);
            nameView = itemView.findViewById(R.id.tv_file_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when there is no listener or no list, or when the holder is no
            // longer bound to a position.
            int position = getAdapterPosition();
            if (listener != null && ringtones != null && position != RecyclerView.NO_POSITION) {
                RingtoneItem item;
                // Position 0 is the "none" entry.
                if (position <= 0) {
                    item = new RingtoneItem();
                    item.uri = Uri.parse("content://none");
                    item.name = context.getString(R.string.none);
                } else {
                    item = ringtones.get(position - 1);
                }
                listener.onRingtoneSelected(position, item);
            }
        }
    }
}
