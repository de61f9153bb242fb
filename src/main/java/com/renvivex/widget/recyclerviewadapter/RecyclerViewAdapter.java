/*
 * Wraps a subclass's content rows in a RecyclerView adapter that puts a header row at position 0.
 * When there is no content, it also puts an empty-placeholder row at position 1. Adapter positions
 * are shifted down by one before they reach the abstract content methods, so subclasses see
 * content indexes that start at 0. The overridden adapter methods are final, so subclasses plug in
 * only through getContentCount, getContentViewType and the two content holder methods.
 */
package com.renvivex.widget.recyclerviewadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * item type: header
     */
    protected static final int TYPE_HEADER = -1;

    /**
     * item type: empty
     */
    protected static final int TYPE_EMPTY = -2;

    /**
     * Each holder is built once in its setter and handed back as is by onCreateViewHolder whenever
     * its row type is requested; while unset, a fresh blank View fills that row.
     */
    private SingleViewHolder headerViewHolder = null;
    private SingleViewHolder emptyViewHolder = null;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_HEADER) {
            // header view
            holder = headerViewHolder != null ? headerViewHolder : new SingleViewHolder(new View(parent.getContext()));
        } else if (viewType == TYPE_EMPTY) {
            // empty view
            holder = emptyViewHolder != null ? emptyViewHolder : new SingleViewHolder(new View(parent.getContext()));
        } else {
            holder = onCreateContentViewHolder(parent, viewType);
        }
        return holder;
    }

    public void setHeaderView(View view) {
        // A null view is ignored, so a header that is already set cannot be cleared through this
        // setter.
        if (view != null) {
            headerViewHolder = new SingleViewHolder(view);
        }
    }

    public View getHeaderView() {
        return headerViewHolder != null ? headerViewHolder.itemView : null;
    }

    public View getEmptyView() {
        return emptyViewHolder != null ? emptyViewHolder.itemView : null;
    }

    public void setEmptyView(View view) {
        if (view != null) {
            emptyViewHolder = new SingleViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        if (type != TYPE_HEADER && type != TYPE_EMPTY) {
            // Adapter position 1 is content index 0; header and empty rows have nothing to bind.
            onBindContentViewHolder(holder, position - 1);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER;
        } else if (isEmptyView(position)) {
            return TYPE_EMPTY;
        }

        return getContentViewType(position - 1);
    }

    @Override
    public final int getItemCount() {
        int count = getContentCount();
        // Three content items give 4 rows (header plus 3); zero items give 2 rows (header plus the
        // empty row).
        return getContentCount() == 0 ? count + 2 : count + 1;
    }

    public void notifyContentChanged(int index) {
        // Content index 2 maps to adapter position 3 because of the header row.
        notifyItemChanged(index + 1);
    }

    public boolean isHeaderView(int position) {
        return position == 0;
    }

    public boolean isEmptyView(int position) {
        // The empty row exists only while there is no content, and then sits right after the
        // header.
        return getContentCount() == 0 && position == 1;
    }

    /**
     * return real content item count
     */
    public abstract int getContentCount();

    /**
     * Default single content type 0; values returned here must not be -1 or -2, or the row would
     * be routed to the header or empty holders.
     */
    protected int getContentViewType(int index) {
        return 0;
    };

    protected abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int type);

    protected abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int index);

    private class SingleViewHolder extends RecyclerView.ViewHolder {
        public SingleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
