// Stand-in for GestureLock (not served): a depth x depth grid of blocks from the adapter; dragging
// over blocks selects them (reported one by one) and lifting the finger compares the selection
// with the adapter's correct gesture, reports the result and counts misses up to the adapter's
// boundary.
package com.sevenheaven.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GestureLock extends ViewGroup {

    public interface GestureLockAdapter {
        int getDepth();

        int[] getCorrectGestures();

        int getUnmatchedBoundary();

        int getBlockGapSize();

        GestureLockView getGestureLockViewInstance(Context context, int index);
    }

    public interface OnGestureEventListener {
        void onBlockSelected(int id);

        void onGestureEvent(boolean matched);

        void onUnmatchedExceedBoundary();
    }

    private GestureLockAdapter adapter;
    private OnGestureEventListener onGestureEventListener;
    private int depth;
    private int[] correctGestures = new int[0];
    private int unmatchedBoundary;
    private int blockGapSize;
    private int unmatchedCount;
    /** Block ids in the order they were selected. */
    private final List<Integer> selected = new ArrayList<>();
    private boolean touching;
    private float fingerX;
    private float fingerY;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLock(Context context) {
        this(context, null);
    }

    public GestureLock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        setWillNotDraw(false);
    }

    public void setAdapter(GestureLockAdapter adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void setOnGestureEventListener(OnGestureEventListener listener) {
        onGestureEventListener = listener;
    }

    /**
     * Reads the adapter again (grid depth, gap, correct gesture, miss boundary) and rebuilds the
     * blocks; the current selection is dropped.
     */
    public void notifyDataChanged() {
        removeAllViews();
        selected.clear();
        if (adapter == null) {
            return;
        }
        depth = adapter.getDepth();
        blockGapSize = adapter.getBlockGapSize();
        int[] gestures = adapter.getCorrectGestures();
        correctGestures = gestures == null ? new int[0] : gestures;
        unmatchedBoundary = adapter.getUnmatchedBoundary();
        for (int i = 0; i < depth * depth; i++) {
            addView(adapter.getGestureLockViewInstance(getContext(), i));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Drops the current selection and puts every block back to normal.
     */
    public void clear() {
        selected.clear();
        touching = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((GestureLockView) getChildAt(i)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_NORMAL);
        }
        invalidate();
    }

    public void resetUnmatchedCount() {
        unmatchedCount = 0;
    }

    private int getBlockSize() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        return depth > 0 ? Math.max(0, (size - blockGapSize * (depth - 1)) / depth) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int block = getBlockSize();
        int gridSize = block * depth + blockGapSize * Math.max(0, depth - 1);
        int left0 = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - gridSize) / 2;
        int top0 = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - gridSize) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = left0 + (i % depth) * (block + blockGapSize);
            int top = top0 + (i / depth) * (block + blockGapSize);
            child.measure(MeasureSpec.makeMeasureSpec(block, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(block, MeasureSpec.EXACTLY));
            child.layout(left, top, left + block, top + block);
        }
    }

    /**
     * The id of the block whose circle holds the point, or -1.
     */
    private int blockAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float cx = (child.getLeft() + child.getRight()) / 2f;
            float cy = (child.getTop() + child.getBottom()) / 2f;
            float radius = child.getWidth() / 2f;
            if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                touching = true;
                // fall through: the touched block counts as selected
            case MotionEvent.ACTION_MOVE: {
                fingerX = event.getX();
                fingerY = event.getY();
                int id = blockAt(fingerX, fingerY);
                if (id >= 0 && !selected.contains(id)) {
                    selected.add(id);
                    ((GestureLockView) getChildAt(id)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_SELECTED);
                    if (onGestureEventListener != null) {
                        onGestureEventListener.onBlockSelected(id);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                touching = false;
                if (!selected.isEmpty()) {
                    finishGesture();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clear();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void finishGesture() {
        int[] drawn = new int[selected.size()];
        for (int i = 0; i < drawn.length; i++) {
            drawn[i] = selected.get(i);
        }
        boolean matched = Arrays.equals(drawn, correctGestures);
        if (!matched) {
            unmatchedCount++;
            for (int id : selected) {
                ((GestureLockView) getChildAt(id)).setLockerState(GestureLockView.LockerState.LOCKER_STATE_ERROR);
            }
        }
        if (onGestureEventListener != null) {
            onGestureEventListener.onGestureEvent(matched);
            if (!matched && unmatchedCount >= unmatchedBoundary) {
                onGestureEventListener.onUnmatchedExceedBoundary();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected.isEmpty()) {
            return;
        }
        boolean error = ((GestureLockView) getChildAt(selected.get(0))).getLockerState()
                == GestureLockView.LockerState.LOCKER_STATE_ERROR;
        linePaint.setColor(error ? Color.rgb(0xf2, 0x40, 0x40) : Color.rgb(0x42, 0x8d, 0xe1));
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < selected.size(); i++) {
            View child = getChildAt(selected.get(i));
            float x = (child.getLeft() + child.getRight()) / 2f;
            float y = (child.getTop() + child.getBottom()) / 2f;
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, linePaint);
            }
            lastX = x;
            lastY = y;
        }
        if (touching) {
            canvas.drawLine(lastX, lastY, fingerX, fingerY, linePaint);
        }
    }
}
