package com.android.launcher3;

/**
 * What a view showing an item's icon hears from the background icon loader.
 */
public final class IconView {
    private IconView() {
    }

    /** Told when the icon of an item has been reloaded. */
    public interface OnTagChangedListener {
        void onIconDataChanged(ItemInfoBase itemInfo);
    }

    /** A pending icon load; cancel drops its result. */
    public interface IconLoadHandle {
        void cancel();
    }
}
