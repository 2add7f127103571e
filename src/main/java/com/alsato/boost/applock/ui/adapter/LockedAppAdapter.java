/*
 * RecyclerView adapter that binds AppEntry objects to rows showing an icon, the label and a toggle
 * that mirrors isLocked. A row click never changes isLocked itself: it calls onItemDeselected for
 * a locked app and onItemSelected otherwise. The listener must then update the entry and refresh
 * the adapter. Callers assign apps and listener directly.
 */
package com.alsato.boost.applock.ui.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsato.boost.applock.model.AppEntry;
import com.alsato.boost.applock.model.PackageItem;
import com.alsato.boost.resources.R;
import com.welvelix.common.ui.thinklist.ThinkToggleButton;

import java.util.List;

/**
 * 继承RecyclerView.Adapter，展示应用列表及其锁定状态
 */
public final class LockedAppAdapter extends RecyclerView.Adapter
{
	/**
	 * May be null, which getItemCount treats as an empty list.
	 */
	public List<AppEntry> apps;
	/**
	 * When null, row clicks are ignored.
	 */
	public SelectionListener listener;

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_disguise_applock, parent, false);
		return new LockedAppViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		LockedAppViewHolder lockedAppViewHolder = (LockedAppViewHolder) holder;
		Context context = lockedAppViewHolder.itemView.getContext();
		AppEntry appEntry = this.apps.get(position);
		lockedAppViewHolder.nameView.setText(appEntry.getLabel(context));
		// Every bind sets the toggle explicitly because recycled holders keep the previous row's
		// state.
		if (appEntry.isLocked)
		{
			lockedAppViewHolder.selectToggle.setToggleOn();
		}
		else
		{
			lockedAppViewHolder.selectToggle.setToggleOff();
		}
		// The icon is loaded by Glide from a PackageItem built from the entry's package name.
		Glide.with(context)
				.load(new PackageItem(appEntry.packageName))
				.into(lockedAppViewHolder.iconView);
	}

	@Override
	public int getItemCount()
	{
		return apps == null ? 0 : apps.size();
	}

	public interface SelectionListener
	{
		void onItemSelected(AppEntry appEntry);

		void onItemDeselected(AppEntry appEntry);
	}

	public final class LockedAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ImageView iconView;
		TextView nameView;
		ThinkToggleButton selectToggle;

		LockedAppViewHolder(View itemView)
		{
			super(itemView);

			this.iconView = itemView.findViewById(R.id.iv_icon);
			this.nameView = itemView.findViewById(R.id.tv_name);
			this.selectToggle = itemView.findViewById(R.id.cb_select);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// Uses the holder's current adapter position so the click resolves against the list as
			// it is now.
			int position = getAdapterPosition();
			AppEntry app = LockedAppAdapter.this.apps.get(position);

			if (listener != null)
			{
				// The choice follows the state before the click: a locked app asks to be unlocked,
				// an unlocked one to be locked.
				if (app.isLocked)
				{
					listener.onItemDeselected(app);
				}
				else
				{
					listener.onItemSelected(app);
				}
			}
		}
	}
}
