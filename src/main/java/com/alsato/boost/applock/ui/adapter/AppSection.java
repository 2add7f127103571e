/*
 * Holds a titled group of apps for the lock list, where a null list counts as zero rows.
 */
package com.alsato.boost.applock.ui.adapter;

import com.alsato.boost.applock.model.PackageItem;

import java.util.List;

public final class AppSection extends ListItemBase {
    public List<PackageItem> apps;

    @Override
    public final int getItemCount2() {
        return this.apps != null ? this.apps.size() : 0;
    }
}
