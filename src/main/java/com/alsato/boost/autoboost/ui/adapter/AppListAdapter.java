/*
 * Horizontal row of app icons for the suggestion prompt. The caller assigns the public apps list
 * and calls notifyDataSetChanged. Each row inflates list_item_auto_boost_app and loads its icon
 * through Glide from the AppProcess at that position.
 */
package com.alsato.boost.autoboost.ui.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alsato.boost.phoneboost.model.AppProcess;
import com.alsato.boost.res.R;

import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter {
    public List<AppProcess> apps;
    private Activity activity;

    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        AppViewHolder(View convertView) {
            super(convertView);
            icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
        }
    }

    public AppListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // A list that has not been set yet shows as an empty row rather than failing.
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_auto_boost_app, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        AppProcess app = apps.get(position);
        // The AppProcess itself is handed to Glide as the model, and requests are tied to the
        // activity's lifecycle through Glide.with.
        Glide.with(activity).load(app).into(appViewHolder.icon);
    }
}
