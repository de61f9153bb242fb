/*
 * Contract that a scrollable grid panel uses to build and bind cells by row and column. It mirrors
 * the RecyclerView adapter hooks, but with two-dimensional positions.
 */
package com.quatania.guguxinge.ui.ScrollablePanel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PanelAdapter {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType);
    public abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int row,int col);

    public abstract int getRowCount();
    public abstract int getColumnCount();

    /**
     * Default single view type 0; subclasses override this to give different cells different
     * holders.
     */
    public int getItemViewType(int row, int col) {
        return 0;
    };
}
