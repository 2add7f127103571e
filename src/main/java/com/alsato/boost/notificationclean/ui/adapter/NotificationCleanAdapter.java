/*
 * Shows junk notifications read from a database cursor in a RecyclerView, optionally headed by a
 * guide row at position 0. The offset field skips leading cursor rows, and toDataIndex maps
 * adapter positions to cursor rows by removing one for a visible guide and adding the offset. Taps
 * arrive through the view holder and swipes through onItemSwiped from NotificationSwipeCallback.
 * Both resolve the row's notification id and package name from the cursor and pass them to
 * ActionListener. The single cursor is shared by every method, so each one moves it to its row
 * before reading, and setCursor closes the cursor it replaces.
 */
package com.alsato.boost.notificationclean.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.notificationclean.db.JunkNotificationCursor;
import com.alsato.boost.notificationclean.filter.NotificationCleanPrefs;
import com.alsato.boost.notificationclean.model.JunkNotificationInfo;
import com.alsato.boost.res.R;
import com.welvelix.common.ui.view.ThinkRecyclerView;

public final class NotificationCleanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        NotificationSwipeCallback.SwipeListener, ThinkRecyclerView.EmptyChecker {
    public ActionListener listener;
    private Activity activity;
    private JunkNotificationCursor cursor;
    /**
     * Number of leading cursor rows skipped. It is added to every data index, so with offset 2 the
     * first data row reads cursor row 2.
     */
    public int offset = 0;

    private boolean showGuide;
    /**
     * When true, getItemViewType and toDataIndex treat position 0 as a data row even while
     * showGuide is set.
     */
    private boolean guideHidden = false;

    @Override
    public final void onItemSwiped(int position) {
        if (listener != null) {
            // Swiping the guide row reports a guide click, while swiping a data row reports that
            // row's notification through onItemClick.
            if (getItemViewType(position) == 1) {
                // Guide
                listener.onGuideClick();
            } else {
                position = toDataIndex(position);
                if (position >= 0) {
                    // The cursor is shared with binding and id lookups, so it must be moved to
                    // this row before reading.
                    cursor.moveToPosition(position);
                    int notificationId = cursor.getNotificationId();
                    listener.onItemClick(notificationId, cursor.getPackageName());
                }
            }
        }
    }

    @Override
    public final boolean isEmpty() {
        // The guide row is counted, so a shown guide with no notifications does not count as
        // empty.
        return getItemCount() <= 0;
    }

    public final void setShowGuide(boolean show) {
        // Skipping repeated values keeps the insert and remove notifications matched to real
        // changes in getItemCount.
        if (showGuide == show) {
            return;
        }
        showGuide = show;

        if (showGuide) {
            // Row 0 is inserted or removed, and data rows shift by one because getItemCount and
            // toDataIndex change with the flag.
            notifyItemInserted(0);
        } else {
            notifyItemRemoved(0);
        }
    }

    public final void setCursor(JunkNotificationCursor cursor) {
        // Setting the current cursor again returns early so that it is not closed while still in
        // use.
        if (this.cursor == cursor) {
            return;
        }

        if (this.cursor != null) {
            // The adapter owns the cursor it holds and closes the old one on replacement.
            this.cursor.close();
        }

        this.cursor = cursor;
    }

    public NotificationCleanAdapter(Activity activity) {
        this.activity = activity;
        // Stable ids come from getItemId: a hash of the package and notification id for data rows,
        // and a hash of a stored preference value for the guide.
        setHasStableIds(true);
    }

    public final int getItemViewType(int position) {
        if (showGuide && position == 0 && !guideHidden) {
            return 1; // Guide
        } else {
            return 0;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Without the guide, position p reads cursor row p+offset. With the guide, row 0 is the
        // guide and position p reads row p+offset-1, so with offset 2 position 3 reads row 4. A
        // data row's id is the hash of "package/notificationId".
        if (!showGuide) {
            cursor.moveToPosition(position + offset);
            return (cursor.getPackageName() + "/" + cursor.getNotificationId()).hashCode();
        } else {
            if (position == 0) {
                // The top item is the guide
                return NotificationCleanPrefs.getInfoOpenSuccessHash(activity).hashCode();
            } else {
                cursor.moveToPosition(position + offset - 1);
                return (cursor.getPackageName() + "/" + cursor.getNotificationId()).hashCode();
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_junk_notification, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        JunkNotificationInfo info;

        if (getItemViewType(position) == 1) {
            // Guide
            holder.imageContainer.setVisibility(View.VISIBLE);
            Glide.with(activity).load(R.drawable.ic_vector_notification_clean_blue).into(holder.icon);
            Glide.with(activity).load(R.drawable.img_noti_clean_open_success_pic).into(holder.image);
            holder.title.setSingleLine(false);
            holder.title.setText(activity.getString(R.string.desc_title_open_noti_clean_success));
            holder.desc.setVisibility(View.GONE);
            holder.time.setText(UiUtils.formatRelativeDateTime(activity, System.currentTimeMillis()));
        } else {
            // Info notification
            cursor.moveToPosition(toDataIndex(position));
            info = cursor.getNotificationInfo();
            holder.image.setVisibility(View.GONE);
            holder.title.setSingleLine(true);
            Glide.with(activity).load(info).into(holder.icon);
            holder.title.setText(info.title);
            if (!TextUtils.isEmpty(info.description)) {
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(info.description);
            } else {
                holder.desc.setVisibility(View.GONE);
            }
            holder.time.setText(UiUtils.formatRelativeDateTime(activity, info.time));
        }

        // With one row or none the separator is hidden, and INVISIBLE keeps the row height
        // unchanged.
        if (getItemCount() <= 1) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Glide must not be used with a destroyed or finishing activity
        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            Glide.with(activity).clear(viewHolder.icon);
            // The picture is cleared only when its container is not GONE.
            if (viewHolder.imageContainer.getVisibility() != View.GONE) {
                Glide.with(activity).clear(viewHolder.image);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Counts cursor rows past the offset plus one for the guide, so 10 rows with offset 2 and
        // the guide shown give 9. With no cursor, only the guide can appear.
        if (cursor == null) {
            if (showGuide) {
                return 1;
            } else {
                return 0;
            }
        } else {
            if (!showGuide) {
                return cursor.getCount() - offset;
            } else {
                return cursor.getCount() - offset + 1;
            }
        }
    }

    /**
     * Maps an adapter position to a cursor row: subtract one for a visible guide, then add the
     * offset. With the guide shown and offset 2, position 1 gives row 2. The result can be
     * negative, and callers check for that.
     */
    private int toDataIndex(int position) {
        int index = position;
        if (showGuide && !guideHidden) {
            index--;
        }
        index += offset;
        return index;
    }

    private final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView time;
        ImageView image;
        View bottomLine;
        FrameLayout imageContainer;

        NotificationViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            title = view.findViewById(R.id.tv_title);
            desc = view.findViewById(R.id.tv_desc);
            time = view.findViewById(R.id.tv_time);
            image = view.findViewById(R.id.iv_image);
            bottomLine = view.findViewById(R.id.v_bot_line);
            imageContainer = view.findViewById(R.id.v_image);

            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            int pos = getAdapterPosition();
            // Taps with no position, past the end, or on the guide row are ignored, because the
            // guide has no cursor row.
            if (listener == null || pos < 0 || pos >= getItemCount() || NotificationCleanAdapter.this.getItemViewType(pos) == 1) {
                return;
            }

            pos = toDataIndex(pos);
            if (pos >= 0) {
                cursor.moveToPosition(pos);
                int notificationId = cursor.getNotificationId();
                String packageName = cursor.getPackageName();
                listener.onNotificationOpen(notificationId, packageName);
            }
        }
    }

    /**
     * onNotificationOpen follows a tap on a data row, onItemClick follows a swipe on one, and
     * onGuideClick follows a swipe on the guide.
     */
    public interface ActionListener {
        void onNotificationOpen(int notificationId, String packageName);

        void onItemClick(int notificationId, String packageName);

        void onGuideClick();
    }
}
