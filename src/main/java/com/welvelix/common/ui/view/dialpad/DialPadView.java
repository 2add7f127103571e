/*
 * Builds a 4 x 3 numeric keypad from DialPadCell children and reports the code of the tapped key
 * to an OnDialPadListener. populate must run first. It creates the ten digit entries, optionally
 * shuffles them, inserts two caller-supplied entries and turns each entry into a themed cell.
 * onMeasure fixes the pad's aspect ratio and gives every cell the same exact size, and onLayout
 * places the cells row by row in list order. Cells whose code is -1 get no listeners.
 */
package com.welvelix.common.ui.view.dialpad;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvelix.common.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialPadView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    private static final String[] DIGIT_LABELS = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
    };

    private static final String[] LETTER_LABELS = {
            null, "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "+"
    };

    private static final int[] DIGIT_VALUES = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 0
    };

    private int cellWidth;
    private int cellHeight;
    /**
     * Holds either no cells or exactly twelve in grid order row * 3 + col; onLayout relies on that
     * count.
     */
    private List<DialPadCell> cells = new ArrayList<>(12);
    private boolean tactileFeedback = false;

    public OnDialPadListener listener;

    public DialPadView(Context context) {
        super(context);
    }

    public DialPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialPadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void populate(DialPadTheme theme, DialPadEntry addition1, DialPadEntry addition2, boolean isNeedShuffle) {
        // Removing the previous cells first means a second populate call replaces the keys instead
        // of adding twelve more.
        if (cells != null && !cells.isEmpty()) {
            for (DialPadCell cell : cells) {
                removeView(cell);
            }
            cells.clear();
        }
        Context context = getContext();

        List<DialPadEntry> entries = new ArrayList<>(12);
        for (int i = 0; i < 10; i++) {
            DialPadEntry entry = DialPadEntry.of(DIGIT_LABELS[i], LETTER_LABELS[i], DIGIT_VALUES[i]);
            if (isNeedShuffle) {
                // Random sort keys plus the sort below put the ten digits in a random order;
                // without shuffling they stay 1 to 9, then 0.
                entry.sortKey = Math.random();
            }
            entries.add(entry);
        }
        if (isNeedShuffle) {
            Collections.sort(entries);
        }

        // Add additional entries
        entries.add(9, addition1);
        entries.add(11, addition2);

        // Generate views and add
        for (int i = 0; i < 12; i++) {
            DialPadCell cell = new DialPadCell(context);
            cell.setTheme(theme);
            DialPadEntry entry = entries.get(i);
            cell.setCode(entry.code);
            // A non-zero icon resource shows an icon instead of a title; the subtitle is still set
            // whenever the theme shows subtitles.
            if (entry.iconRes != 0) {
                if (cell.icon == null) {
                    cell.icon = new ImageView(cell.getContext());
                    cell.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (entry.tinted) {
                        cell.icon.setColorFilter(ContextCompat.getColor(cell.getContext(), R.color.white));
                    }
                    cell.addView(cell.icon);
                }
                cell.icon.setImageResource(entry.iconRes);
            } else {
                cell.setTitle(entry.title);
            }
            if (theme.showSubtitle) {
                cell.setSubtitle(entry.subtitle);
            }

            // Code -1 marks a placeholder such as DialPadEntry.empty(); its cell gets no listeners
            // and so never reaches onClick.
            if (entry.code != -1) {
                cell.setOnClickListener(this);
                cell.setOnTouchListener(this);
            }

            cells.add(cell);
            addView(cell);
        }
    }

    public void setOnDialPadListener(OnDialPadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the same division as onMeasure, so the cell sizes follow the final size even if it
        // differs from the measured one.
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 4;
    }

    /**
     * EXACTLY and AT_MOST return the spec size, so the pad never goes past its limit. UNSPECIFIED
     * returns def.
     */
    private static int measureSize(int spec, int def) {
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.AT_MOST:
                return size;
        }
        return def;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minW = getSuggestedMinimumWidth();
        int minH = getSuggestedMinimumHeight();

        int w = measureSize(widthMeasureSpec, minW);
        int h = measureSize(heightMeasureSpec, minH);
        // Caps the width at 1.1 times the height, then derives the height from the width, giving
        // about 1.1 : 1. For example 1080 x 1200 gives w = min(1080, 1320) = 1080 and h = 981, so
        // with no padding each cell is 360 x 245.
        w = (int) Math.min(w, h * 1.1);
        h = (int) (w / 1.1);

        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 4;

        for (DialPadCell cell : cells) {
            cell.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (cells.isEmpty()) {
            return;
        }

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                // Index row * 3 + col maps list order to the grid, so cell 9 (addition1) lands
                // bottom left.
                DialPadCell cell = cells.get(row * 3 + col);
                cell.layout(col * cellWidth, row * cellHeight,
                        (col + 1) * cellWidth, (row + 1) * cellHeight);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedback) {
            // Both flags make the vibration play even when the system or this view has haptic
            // feedback turned off, so tactileFeedback alone decides.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING |
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            // The cast holds because only cells created in populate register this view as their
            // click listener.
            listener.onKeyPressed(((DialPadCell) v).getCode());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restores clickability only for cells with a real code, which keeps placeholders
        // inert; disabling clears it on every cell. The click listener set in populate stays
        // attached.
        if (enabled) {
            for (DialPadCell cell : cells) {
                if (cell.getCode() != -1) {
                    cell.setClickable(true);
                    cell.setOnTouchListener(this);
                }
            }
        } else {
            for (DialPadCell cell : cells) {
                cell.setClickable(false);
                cell.setOnTouchListener(null);
            }
        }
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Do nothing, just return false.
        return false;
    }

    public interface OnDialPadListener {

        void onKeyPressed(int code);
    }

    public static final class DialPadEntry implements Comparable<Object> {

        String title;
        String subtitle;
        int iconRes;
        boolean tinted;
        int code;

        /* package */ double sortKey;

        private DialPadEntry() {
        }

        /**
         * Never returns 0, so equal keys compare as smaller; the keys come from Math.random, which
         * makes equal keys unlikely.
         */
        @Override
        public final int compareTo(@NonNull Object o) {
            DialPadEntry other = (DialPadEntry) o;
            return sortKey > other.sortKey ? 1 : -1;
        }

        /**
         * Code -1 makes populate skip the listeners, and with no title or icon the key shows no
         * text.
         */
        public static DialPadEntry empty() {
            DialPadEntry ret = new DialPadEntry();
            ret.code = -1;
            return ret;
        }

        public static DialPadEntry of(String title, String subtitle, int code) {
            DialPadEntry ret = new DialPadEntry();
            ret.title = title;
            ret.subtitle = subtitle;
            ret.code = code;
            return ret;
        }

        /**
         * When tinted is true, populate puts a white color filter on the icon.
         */
        public static DialPadEntry ofIcon(int iconRes, boolean tinted, int code) {
            DialPadEntry ret = new DialPadEntry();
            ret.iconRes = iconRes;
            ret.tinted = tinted;
            ret.code = code;
            return ret;
        }
    }
}
