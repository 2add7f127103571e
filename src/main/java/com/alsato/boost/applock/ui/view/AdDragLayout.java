/*
 * A two-page horizontal pager used as a drag area: page 0 is 83% of the pager's width and page 1
 * is full width, each centring a 300dp-wide frame. Only page 1's frame is handed to the listener
 * through onPageInflated for content to be placed in it. Scroll progress between pages goes to
 * onOffsetChanged, letting the listener follow how far the pager has moved. setupPager runs from
 * every constructor, so padding, margin, adapter and scroll listener exist before any page is
 * created.
 */
package com.alsato.boost.applock.ui.view;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welvelix.common.ui.view.ViewPagerFixed;
import com.welvelix.common.util.DensityUtils;

public class AdDragLayout extends ViewPagerFixed {
    private AdDragLayoutListener listener;
    /**
     * Only scroll progress is used; v is the fraction moved past page i, so halfway from page 0 to
     * page 1 reports 0.5.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int i) {
        }

        @Override
        public final void onPageScrolled(int i, float v, int offsetPixels) {
            if (AdDragLayout.this.listener != null) {
                AdDragLayout.this.listener.onOffsetChanged(v);
            }
        }

        @Override
        public final void onPageScrollStateChanged(int i) {
        }
    };

    public AdDragLayout(Context context) {
        super(context);
        this.setupPager();
    }

    public AdDragLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setupPager();
    }

    public void setAdDragLayoutListener(AdDragLayoutListener listener) {
        this.listener = listener;
    }

    private void setupPager() {
        // A 1px side padding with clipToPadding off lets pages draw into the padding area, and the
        // 1px page margin separates neighbouring pages.
        this.setPadding(1, 0, 1, 0);
        this.setPageMargin(1);
        this.setClipToPadding(false);
        this.setAdapter(new PageAdapter());
        this.addOnPageChangeListener(this.pageChangeListener);
    }

    public interface AdDragLayoutListener {
        void onOffsetChanged(float f) ;

        void onPageInflated(ViewGroup viewGroup);
    }

    private final class PageAdapter extends PagerAdapter {
        PageAdapter() {
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Gravity 17 is Gravity.CENTER, and -1/-2 are MATCH_PARENT/WRAP_CONTENT, so the fixed
            // 300dp frame sits centred in a page-sized row.
            LinearLayout row = new LinearLayout(container.getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            row.setGravity(17);
            container.addView(row);
            FrameLayout item = new FrameLayout(container.getContext());
            item.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(container.getContext(), 300.0F), -2));
            row.addView(item);
            // A listener set after page 1 was created is not told about it; if page 1 is destroyed
            // and re-instantiated, the listener receives the new frame.
            if (position == 1 && AdDragLayout.this.listener != null) {
                AdDragLayout.this.listener.onPageInflated(item);
            }
            return row;
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            return "";
        }

        @Override
        public final float getPageWidth(int position) {
            // The width is a fraction of the pager: 0.83 for page 0 leaves 17% of the viewport
            // showing the start of page 1.
            if (position == 0) {
                return 0.83f;
            }
            return 1.0f;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the row itself as the key, so identity comparison matches a
            // page to its view.
            return view == object;
        }
    }
}
