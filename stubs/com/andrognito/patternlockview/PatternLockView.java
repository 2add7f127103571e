// Stand-in for PatternLockView 1.0.0 (com.andrognito.patternlockview), which no registry here serves.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots; the user draws a pattern by touching dots one after another. The
 * listeners hear the start, each added dot, the finished pattern and the clearing.
 */
public class PatternLockView extends View {

    public interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    public static final class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Dot && ((Dot) o).row == row && ((Dot) o).column == column;
        }

        @Override
        public int hashCode() {
            return getId();
        }
    }

    private final int dotCount = 3;
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewMode = PatternViewMode.CORRECT;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private boolean inputEnabled = true;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void removePatternLockListener(PatternLockViewListener listener) {
        listeners.remove(listener);
    }

    public int getDotCount() {
        return dotCount;
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onCleared();
        }
    }

    public void setViewMode(int patternViewMode) {
        viewMode = patternViewMode;
        invalidate();
    }

    public int getPatternViewMode() {
        return viewMode;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public boolean isInStealthMode() {
        return inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public boolean isTactileFeedbackEnabled() {
        return tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    private Dot dotAt(float x, float y) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) * dotCount / width);
        int row = (int) ((y - getPaddingTop()) * dotCount / height);
        if (row < 0 || row >= dotCount || column < 0 || column >= dotCount) {
            return null;
        }
        return new Dot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                    l.onStarted();
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addDotAt(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    List<Dot> done = new ArrayList<>(pattern);
                    for (PatternLockViewListener l : new ArrayList<>(listeners)) {
                        l.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return false;
        }
    }

    private void addDotAt(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || pattern.contains(dot)) {
            return;
        }
        pattern.add(dot);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        invalidate();
        List<Dot> progress = new ArrayList<>(pattern);
        for (PatternLockViewListener l : new ArrayList<>(listeners)) {
            l.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = (float) getWidth() / dotCount;
        float cellH = (float) getHeight() / dotCount;
        float radius = Math.min(cellW, cellH) / 8f;
        int color = viewMode == PatternViewMode.WRONG ? Color.RED : Color.WHITE;
        for (int r = 0; r < dotCount; r++) {
            for (int c = 0; c < dotCount; c++) {
                boolean selected = !inStealthMode && pattern.contains(new Dot(r, c));
                paint.setColor(selected ? color : Color.LTGRAY);
                canvas.drawCircle((c + 0.5f) * cellW, (r + 0.5f) * cellH, radius, paint);
            }
        }
        if (!inStealthMode) {
            paint.setColor(color);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine((a.column + 0.5f) * cellW, (a.row + 0.5f) * cellH,
                        (b.column + 0.5f) * cellW, (b.row + 0.5f) * cellH, paint);
            }
        }
    }
}
