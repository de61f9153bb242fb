package com.quatania.guguxinge.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the views given to addHeaderView at the top of the list, in the order they were added, and
 * the content items after them. Subclasses work with content indexes only: content index is
 * adapter position minus the number of headers.
 */
public abstract class AdvancedAdapter extends RecyclerView.Adapter {
    /**
     * Header item types are this value plus the header index. Content view types must stay below
     * it; the subclasses use small values such as -2, -1 and 0.
     */
    private static final int TYPE_HEADER_BASE = 100000;

    private List<View> headerViews = new ArrayList<>();

    /**
     * A null view is ignored.
     */
    public void addHeaderView(View view) {
        if (view != null) {
            headerViews.add(view);
        }
    }

    private boolean isHeaderView(int position) {
        return position < headerViews.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerIndex = viewType - TYPE_HEADER_BASE;
        if (headerIndex >= 0 && headerIndex < headerViews.size()) {
            return new SingleViewHolder(headerViews.get(headerIndex));
        }
        return onCreateAdvanceViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows hold views their owner fills itself, so only content rows are bound. With
        // one header, adapter position 3 binds content index 2.
        if (!isHeaderView(position)) {
            onBindAdvanceViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (isHeaderView(position)) {
            return TYPE_HEADER_BASE + position;
        }
        return getAdvanceViewType(position - headerViews.size());
    }

    @Override
    public final int getItemCount() {
        return headerViews.size() + getAdvanceCount();
    }

    /**
     * View type of the content item at index. Defaults to 0.
     */
    protected int getAdvanceViewType(int index) {
        return 0;
    }

    /**
     * return real content item count
     */
    protected abstract int getAdvanceCount();

    protected abstract RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int index);

    private static class SingleViewHolder extends RecyclerView.ViewHolder {
        public SingleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
