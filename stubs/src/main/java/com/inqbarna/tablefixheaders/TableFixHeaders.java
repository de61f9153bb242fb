// Stand-in for TableFixHeaders (not served): a table that lays out the adapter's cells with the
// header row (row -1) fixed at the top and the first column (column -1) fixed at the left; the
// body scrolls both ways by dragging, and cell views are reused by view type.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {

    private BaseTableAdapter adapter;
    private int scrollX;
    private int scrollY;
    /** widths[0] is column -1; heights[0] is row -1. */
    private int[] widths = new int[0];
    private int[] heights = new int[0];
    /** Cells on screen and their view types, in the same order. */
    private final List<View> cells = new ArrayList<>();
    private final List<Integer> cellTypes = new ArrayList<>();
    /** Views taken off screen, kept by view type for reuse. */
    private final SparseArray<List<View>> recycled = new SparseArray<>();
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TableFixHeaders(Context context) {
        this(context, null);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(BaseTableAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        scrollY = 0;
        recycleAll();
        recycled.clear();
        requestLayout();
        invalidate();
    }

    /**
     * Scrolls the table body to the given offsets in pixels, kept within the table's size.
     */
    @Override
    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
        requestLayout();
        invalidate();
    }

    private void readSizes() {
        int columns = adapter.getColumnCount();
        int rows = adapter.getRowCount();
        widths = new int[columns + 1];
        for (int c = -1; c < columns; c++) {
            widths[c + 1] = adapter.getWidth(c);
        }
        heights = new int[rows + 1];
        for (int r = -1; r < rows; r++) {
            heights[r + 1] = adapter.getHeight(r);
        }
    }

    private static int sum(int[] sizes) {
        int total = 0;
        for (int size : sizes) {
            total += size;
        }
        return total;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adapter != null) {
            readSizes();
            width = sum(widths);
            height = sum(heights);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        recycleAll();
        if (adapter == null) {
            return;
        }
        readSizes();
        int width = r - l;
        int height = b - t;
        int fixedWidth = widths[0];
        int fixedHeight = heights[0];
        scrollX = Math.max(0, Math.min(scrollX, sum(widths) - width));
        scrollY = Math.max(0, Math.min(scrollY, sum(heights) - height));

        int firstColumn = 0;
        int columnLeft = fixedWidth - scrollX;
        while (firstColumn + 1 < widths.length && columnLeft + widths[firstColumn + 1] <= fixedWidth) {
            columnLeft += widths[firstColumn + 1];
            firstColumn++;
        }
        int firstRow = 0;
        int rowTop = fixedHeight - scrollY;
        while (firstRow + 1 < heights.length && rowTop + heights[firstRow + 1] <= fixedHeight) {
            rowTop += heights[firstRow + 1];
            firstRow++;
        }

        // Body cells first, then the fixed column and header row, then the corner, so the fixed
        // parts are drawn over the scrolled body.
        int top = rowTop;
        for (int row = firstRow; row + 1 < heights.length && top < height; row++) {
            int left = columnLeft;
            for (int column = firstColumn; column + 1 < widths.length && left < width; column++) {
                addCell(row, column, left, top);
                left += widths[column + 1];
            }
            top += heights[row + 1];
        }
        top = rowTop;
        for (int row = firstRow; row + 1 < heights.length && top < height; row++) {
            addCell(row, -1, 0, top);
            top += heights[row + 1];
        }
        int left = columnLeft;
        for (int column = firstColumn; column + 1 < widths.length && left < width; column++) {
            addCell(-1, column, left, 0);
            left += widths[column + 1];
        }
        addCell(-1, -1, 0, 0);
    }

    private void addCell(int row, int column, int left, int top) {
        int type = adapter.getItemViewType(row, column);
        // In this stub, getViewTypeCount is never read, and a pool is made for each view type as
        // it is met; TableFixHeaders sizes its recycler from that count.
        List<View> pool = recycled.get(type);
        View convertView = pool != null && !pool.isEmpty() ? pool.remove(pool.size() - 1) : null;
        View view = adapter.getView(row, column, convertView, this);
        int cellWidth = widths[column + 1];
        int cellHeight = heights[row + 1];
        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(cellWidth, cellHeight);
        }
        addViewInLayout(view, -1, lp, true);
        view.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        view.layout(left, top, left + cellWidth, top + cellHeight);
        cells.add(view);
        cellTypes.add(type);
    }

    private void recycleAll() {
        for (int i = 0; i < cells.size(); i++) {
            int type = cellTypes.get(i);
            List<View> pool = recycled.get(type);
            if (pool == null) {
                pool = new ArrayList<>();
                recycled.put(type, pool);
            }
            pool.add(cells.get(i));
        }
        cells.clear();
        cellTypes.clear();
        removeAllViewsInLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(scrollX + (int) (lastX - ev.getX()), scrollY + (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            // In this stub, lifting the finger stops the body where it is, while TableFixHeaders
            // flings it on with the release velocity.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
