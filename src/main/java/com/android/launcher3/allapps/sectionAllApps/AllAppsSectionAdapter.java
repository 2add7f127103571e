package com.android.launcher3.allapps.sectionAllApps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.AppInfo;

import dcmobile.welvelix.launcher.R;

import java.util.List;

/**
 * The main adapter for all the sections in all apps.
 */
public final class AllAppsSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public View.OnFocusChangeListener focusChangeListener;
    private final Launcher launcher;
    private final LayoutInflater inflater;
    private final SectionedAppsList apps;

    private int columnCount;


    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;

    public AllAppsSectionAdapter(Launcher launcher, SectionedAppsList apps,
                            View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.inflater = LayoutInflater.from(launcher);
        this.apps = apps;

        // One column fewer than allAppsNumCols, and never below 1: 5 gives 4, and 1 gives 1.
        columnCount = Math.max(1, launcher.getDeviceProfile().allAppsNumCols - 1);
        // Ids are plain positions, so they shift whenever sections are inserted or removed.
        setHasStableIds(true);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from SectionItem.viewType. Any value other than 1024 or 64 throws.
        switch (viewType) {
            case 1024:
                return new ItemViewHolder(
                        inflater.inflate(R.layout.c3, parent, false));
            case 64:
                return new ItemViewHolder(
                        inflater.inflate(R.layout.c1, parent, false));
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only type 1024 is bound. Type 64 holders keep their inflated content.
        if (holder.getItemViewType() == 1024) {
            GridLayout sectionAppsLayout = holder.itemView.findViewById(R.id.u8);
            TextView sectionNameTextView = holder.itemView.findViewById(R.id.qx);

            SectionedAppsList.SectionItem info = apps.sectionItems.get(position);
            List<AppInfo> data = info.appInfos;
            // Recycled holders are cleared so icons never carry over from another section. The
            // column count is re-read on each bind so profile changes apply.
            sectionAppsLayout.removeAllViews();
            columnCount = Math.max(1, launcher.getDeviceProfile().allAppsNumCols - 1);
            sectionAppsLayout.setColumnCount(columnCount);
            for (AppInfo index : data) {
                BubbleTextView textView = (BubbleTextView) inflater.inflate(R.layout.c0, null, false);
                textView.applyFromAppInfo(index);
                textView.setOnClickListener(clickListener);
                textView.setOnLongClickListener(longClickListener);
                textView.setLongPressTimeout(ViewConfiguration.get(launcher).getLongPressTimeout());
                textView.setOnFocusChangeListener(focusChangeListener);
                textView.setAccessibilityDelegate(launcher.accessibilityDelegate);
                sectionAppsLayout.addView(textView,
                        new ViewGroup.LayoutParams(getCellSize().x, getCellSize().y));
            }

            if (info.sectionName.equals("\u2299")) {
                int imageFixSize = Utilities.pxFromDp(17f,
                        launcher.getResources().getDisplayMetrics());
                Drawable drawable = launcher.getResources().getDrawable(R.drawable.fm);
                drawable.setBounds(0, 0, imageFixSize, imageFixSize);
                sectionNameTextView.setCompoundDrawables(null, drawable, null, null);
                sectionNameTextView.setText(null);
            } else {
                sectionNameTextView.setCompoundDrawables(null, null, null, null);
                sectionNameTextView.setText(info.sectionName);
            }
        }
    }

    private Point getCellSize() {
        return launcher.getDeviceProfile().getCellSize();
    }

    @Override
    public int getItemCount() {
        return apps.sectionItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return apps.sectionItems.get(position).viewType;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemViewHolder(View view) {
            super(view);
        }
    }

}
