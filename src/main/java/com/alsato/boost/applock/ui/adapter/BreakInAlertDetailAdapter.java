/*
 * Shows break-in alerts from AlertData, each row with a tip naming the app, a relative time, the
 * captured photo and the app's icon. When hasMore is set, one extra "check more" row follows the
 * alerts. That row uses view type 1 and alert rows use type 0. Taps go to AlertDetailListener: an
 * alert row passes its LockAppInfo, and the last row calls onCheckMoreClicked.
 */
package com.alsato.boost.applock.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.model.LockAppInfo;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.common.ui.UiUtils;
import com.alsato.boost.common.util.CollectionUtils;
import com.alsato.boost.lib.R;

import java.io.File;
import java.util.List;

public final class BreakInAlertDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AlertDetailListener listener;
    public BreakInAlertDetailAdapter.AlertData alertData;
    private Activity activity;

    public BreakInAlertDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 1 is only returned for the trailing check-more row.
        if (i == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_break_in_check_more, viewGroup, false);
            return new CheckMoreViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_break_in_alert_detail, viewGroup, false);
            return new AlertDetailViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The check-more row has no data to bind.
        if (viewHolder instanceof AlertDetailViewHolder) {
            AlertDetailViewHolder alertDetailViewHolder = (AlertDetailViewHolder) viewHolder;
            LockAppInfo lockAppInfo = (LockAppInfo) this.alertData.alerts.get(i);
            String appName = lockAppInfo.appName;
            // An empty app name falls back to the literal "app" in the tip.
            if (TextUtils.isEmpty(appName)) {
                appName = "app";
            }

            // The tip string is formatted with the app name, then rendered as HTML so its markup
            // shows as styled text.
            alertDetailViewHolder.descView.setText(Html.fromHtml(this.activity.getString(R.string.break_in_alert_tip, new Object[]{appName})));
            String relativeDateTime = UiUtils.formatRelativeDateTime(this.activity, lockAppInfo.timestamp);
            alertDetailViewHolder.timeView.setText(relativeDateTime);
            Glide.with(this.activity).load(new File(lockAppInfo.photoPath)).into(alertDetailViewHolder.photoView);
            // A PackageItem built from the package name serves as the Glide model for the app
            // icon.
            Glide.with(this.activity).load((Object) (new PackageItem(lockAppInfo.packageName))).into(alertDetailViewHolder.appIconView);
        }
    }

    @Override
    public final int getItemCount() {
        if (this.alertData == null) {
            return 0;
        } else if (CollectionUtils.isEmpty(this.alertData.alerts)) {
            return 0;
        } else {
            // One extra row for the "check more" item
            return this.alertData.hasMore ? this.alertData.alerts.size() + 1 : this.alertData.alerts.size();
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // Only called for positions below getItemCount, which is zero when alertData is null, so
        // alertData is set whenever this runs.
        return this.alertData.hasMore && i == this.getItemCount() - 1 ? 1 : 0;
    }

    public interface AlertDetailListener {
        void onCheckMoreClicked();

        void onAlertClicked(LockAppInfo lockAppInfo);
    }

    private final class AlertDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView appIconView;
        ImageView photoView;
        TextView descView;
        TextView timeView;

        AlertDetailViewHolder(View itemView) {
            super(itemView);
            this.appIconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            this.photoView = (ImageView) itemView.findViewById(R.id.riv_break_in_alert);
            this.descView = (TextView) itemView.findViewById(R.id.tv_desc);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = this.getAdapterPosition();
            if (BreakInAlertDetailAdapter.this.listener != null) {
                AlertDetailListener listener = BreakInAlertDetailAdapter.this.listener;
                // Alert rows always come before the check-more row, so the position indexes alerts
                // directly.
                LockAppInfo alertInfo = BreakInAlertDetailAdapter.this.alertData.alerts.get(position);
                listener.onAlertClicked(alertInfo);
            }
        }
    }

    /**
     * A null or empty alerts list shows no rows, even when hasMore is true.
     */
    public static final class AlertData {
        public List<LockAppInfo> alerts;
        public boolean hasMore = false;
    }

    private final class CheckMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (BreakInAlertDetailAdapter.this.listener != null) {
                BreakInAlertDetailAdapter.this.listener.onCheckMoreClicked();
            }
        }
    }
}
