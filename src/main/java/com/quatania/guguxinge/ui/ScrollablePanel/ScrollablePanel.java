/*
 * initView builds a header row (fixed first cell, horizontal list, fixed subtotal label) above a
 * vertical list of rows, and RowHolder builds each row the same way. Every horizontal list comes
 * from createHorizontalView, which adds it to horizontalViews and relays its horizontal scrolls to
 * the others; alignToHeader brings a newly bound row level with the header. Adapter row 0 and
 * column 0 are the fixed header row and first column, so the inner adapters shift positions by
 * one. Nothing but the header label shows until setPanelAdapter.
 */
package com.quatania.guguxinge.ui.ScrollablePanel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Table whose first row (header) and first column stay in place while the other cells scroll:
 * rows scroll vertically with their first cell, and every row scrolls horizontally together with
 * the header. Cells come from a PanelAdapter addressed by (row, column). With the subtotal column
 * visible (the default), each row ends with a fixed cell bound as column -1.
 */
public class ScrollablePanel extends FrameLayout {

    /**
     * Shared by the header's first cell and every row's first cell, so the scrolling parts start
     * at the same x.
     */
    private static final int FIRST_COLUMN_WIDTH_DP = 100;
    private static final int SUBTOTAL_COLUMN_WIDTH_DP = 60;

    /**
     * Null until setPanelAdapter; the inner adapters then report zero items, so none of their
     * create or bind calls reach it.
     */
    private PanelAdapter panelAdapter;
    private boolean subtotalVisible = true;

    private FrameLayout headerFirstView;
    private RecyclerView.ViewHolder headerFirstHolder;
    private RecyclerView headerRecyclerView;
    private TextView headerSubtotalView;
    private RecyclerView contentRecyclerView;
    private ColumnAdapter headerAdapter;
    private RowAdapter rowAdapter;

    /**
     * Every horizontal list (header and rows) that scrolls together.
     */
    private final List<RecyclerView> horizontalViews = new ArrayList<>();
    /**
     * Set while one list's scroll is copied to the others; their scrollBy fires their own
     * onScrolled, which returns early instead of copying back and looping.
     */
    private boolean syncing = false;

    public ScrollablePanel(Context context) {
        this(context, null);
    }

    public ScrollablePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollablePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(headerRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        headerFirstView = new FrameLayout(getContext());
        headerRow.addView(headerFirstView, new LinearLayout.LayoutParams(dp(FIRST_COLUMN_WIDTH_DP),
                LinearLayout.LayoutParams.MATCH_PARENT));

        headerRecyclerView = createHorizontalView();
        // Width 0 with weight 1 takes what the fixed cells leave, e.g. 200 dp on a 360 dp wide
        // panel with the subtotal shown, and 260 dp when it is GONE.
        headerRow.addView(headerRecyclerView, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        headerSubtotalView = new TextView(getContext());
        headerSubtotalView.setText("小计");
        headerSubtotalView.setGravity(Gravity.CENTER);
        headerSubtotalView.setTextColor(Color.parseColor("#333333"));
        headerSubtotalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerRow.addView(headerSubtotalView, new LinearLayout.LayoutParams(dp(SUBTOTAL_COLUMN_WIDTH_DP),
                LinearLayout.LayoutParams.MATCH_PARENT));

        contentRecyclerView = new RecyclerView(getContext());
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        root.addView(contentRecyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));
    }

    private RecyclerView createHorizontalView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A dx of 0 covers vertical-only and layout callbacks, which need nothing copied.
                if (syncing || dx == 0) {
                    return;
                }
                syncing = true;
                for (RecyclerView other : horizontalViews) {
                    if (other != view) {
                        // Every list moves the same pixel distance, e.g. a row dragged 40 px
                        // scrolls the header and each other row 40 px; this keeps them together
                        // only while they start level and share column widths.
                        other.scrollBy(dx, 0);
                    }
                }
                syncing = false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new touch stops a fling still running in another list.
                    for (RecyclerView other : horizontalViews) {
                        if (other != view) {
                            other.stopScroll();
                        }
                    }
                }
                // Returning false leaves the touch to the list itself; the listener only observes
                // it.
                return false;
            }
        });
        // Entries leave the list only in setPanelAdapter.
        horizontalViews.add(recyclerView);
        return recyclerView;
    }

    public void setPanelAdapter(PanelAdapter panelAdapter) {
        this.panelAdapter = panelAdapter;
        // Rows of a former adapter are dropped with it; only the header list stays.
        horizontalViews.clear();
        horizontalViews.add(headerRecyclerView);
        headerAdapter = new ColumnAdapter();
        // Row 0 is the header; its columns from 1 on go in the header list, and (0, 0) goes in the
        // fixed cell bound by bindHeader.
        headerAdapter.row = 0;
        headerRecyclerView.setAdapter(headerAdapter);
        rowAdapter = new RowAdapter();
        contentRecyclerView.setAdapter(rowAdapter);
        bindHeader();
    }

    /**
     * Shows or hides the fixed subtotal column at the end of each row.
     */
    public void setSubtotalVisible(boolean subtotalVisible) {
        this.subtotalVisible = subtotalVisible;
        // The header label changes at once; rows pick up the flag when rebound, since
        // onBindViewHolder reads it.
        headerSubtotalView.setVisibility(subtotalVisible ? View.VISIBLE : View.GONE);
        if (rowAdapter != null) {
            rowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every cell from the adapter's current data.
     */
    public void notifyDataSetChanged() {
        if (panelAdapter == null) {
            return;
        }
        // Rebinds the header's first cell, the header columns and all rows; each row rebind also
        // refreshes its own column adapter.
        bindHeader();
        headerAdapter.notifyDataSetChanged();
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the table (not the panel itself) to the given offset from its top-left corner.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Before initView has built the lists, the panel scrolls as a plain view.
        if (contentRecyclerView == null) {
            super.scrollTo(x, y);
            return;
        }
        // Every list is first put back at its start, so x and y are absolute, not added to the
        // current offset.
        contentRecyclerView.stopScroll();
        ((LinearLayoutManager) contentRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        for (RecyclerView view : horizontalViews) {
            view.stopScroll();
            ((LinearLayoutManager) view.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        }
        if (x != 0 || y != 0) {
            final int dx = x;
            final int dy = y;
            // Posted so the relative scrolls run after the reset positions are laid out. E.g.
            // scrollTo(120, 300) moves the rows 300 px down and the header 120 px right, which the
            // sync listener copies to every row list.
            post(new Runnable() {
                @Override
                public void run() {
                    contentRecyclerView.scrollBy(0, dy);
                    headerRecyclerView.scrollBy(dx, 0);
                }
            });
        }
    }

    private void bindHeader() {
        if (panelAdapter == null) {
            return;
        }
        headerFirstHolder = bindFixedCell(headerFirstView, headerFirstHolder, 0, 0);
        headerSubtotalView.setVisibility(subtotalVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the fixed cell (row, column) into its container, creating the holder when there is none
     * or its view type changed.
     */
    private RecyclerView.ViewHolder bindFixedCell(FrameLayout container, RecyclerView.ViewHolder holder,
                                                  int row, int column) {
        int viewType = panelAdapter.getItemViewType(row, column);
        Object shownType = container.getTag();
        // The container's tag stores the shown view type. A missing tag, a missing holder or a
        // different type creates a new holder and replaces the old view, e.g. type 1 then type 2
        // builds a second holder.
        if (holder == null || !(shownType instanceof Integer) || (Integer) shownType != viewType) {
            holder = panelAdapter.onCreateViewHolder(container, viewType);
            container.removeAllViews();
            container.addView(holder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            container.setTag(viewType);
        }
        panelAdapter.onBindViewHolder(holder, row, column);
        return holder;
    }

    /**
     * Keeps a (re)bound row at the header's horizontal position.
     */
    private void alignToHeader(RecyclerView rowView) {
        LinearLayoutManager headerManager = (LinearLayoutManager) headerRecyclerView.getLayoutManager();
        int position = headerManager.findFirstVisibleItemPosition();
        // NO_POSITION when the header has no columns or is not laid out yet; the row is then left
        // where it is.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        View first = headerManager.findViewByPosition(position);
        // Left edge including decorations, usually 0 or negative; e.g. header item 3 at -25 px
        // puts the row's item 3 at -25 px too.
        int offset = first == null ? 0 : headerManager.getDecoratedLeft(first);
        ((LinearLayoutManager) rowView.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Cells of one row from column 1 on.
     */
    private class ColumnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Panel row whose cells this adapter shows; 0 for the header list.
         */
        int row;

        @Override
        public int getItemViewType(int position) {
            // Position p is column p + 1, since column 0 is the fixed first cell.
            return panelAdapter.getItemViewType(row, position + 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return panelAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            panelAdapter.onBindViewHolder(holder, row, position + 1);
        }

        @Override
        public int getItemCount() {
            // Column count minus the fixed column, never below 0; e.g. 5 columns give 4 scrolling
            // cells (columns 1 to 4). The subtotal cell, column -1, is not counted here.
            return panelAdapter == null ? 0 : Math.max(panelAdapter.getColumnCount() - 1, 0);
        }
    }

    /**
     * Rows from row 1 on: fixed first cell, the scrolling cells and the fixed subtotal cell.
     */
    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rowLayout = new LinearLayout(parent.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RowHolder(rowLayout);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // Row 0 is the header, so list position 0 shows row 1.
            int row = position + 1;
            holder.firstHolder = bindFixedCell(holder.firstView, holder.firstHolder, row, 0);
            if (subtotalVisible) {
                holder.subtotalView.setVisibility(View.VISIBLE);
                // Subtotal cells are bound with column -1; when hidden, their holder is kept but
                // not rebound.
                holder.subtotalHolder = bindFixedCell(holder.subtotalView, holder.subtotalHolder, row, -1);
            } else {
                holder.subtotalView.setVisibility(View.GONE);
            }
            // The row is set before the notify so the nested list binds the new row's cells.
            holder.columnAdapter.row = row;
            holder.columnAdapter.notifyDataSetChanged();
            // A recycled row list may keep the offset of the row it showed before; this brings it
            // back level with the header.
            alignToHeader(holder.rowView);
        }

        @Override
        public int getItemCount() {
            // Rows minus the header, never below 0; e.g. 1 row gives an empty list.
            return panelAdapter == null ? 0 : Math.max(panelAdapter.getRowCount() - 1, 0);
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {

        final FrameLayout firstView;
        final RecyclerView rowView;
        final FrameLayout subtotalView;
        final ColumnAdapter columnAdapter;
        RecyclerView.ViewHolder firstHolder;
        RecyclerView.ViewHolder subtotalHolder;

        /**
         * Built once per holder in the header row's order and widths, so the columns line up;
         * createHorizontalView registers the row list for syncing.
         */
        RowHolder(LinearLayout itemView) {
            super(itemView);
            firstView = new FrameLayout(itemView.getContext());
            itemView.addView(firstView, new LinearLayout.LayoutParams(dp(FIRST_COLUMN_WIDTH_DP),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            rowView = createHorizontalView();
            columnAdapter = new ColumnAdapter();
            rowView.setAdapter(columnAdapter);
            itemView.addView(rowView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            subtotalView = new FrameLayout(itemView.getContext());
            itemView.addView(subtotalView, new LinearLayout.LayoutParams(dp(SUBTOTAL_COLUMN_WIDTH_DP),
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
