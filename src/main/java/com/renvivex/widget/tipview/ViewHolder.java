package com.renvivex.widget.tipview;

import android.view.View;

/**
 * Holds the view of one TipView entry, made by Adapter.onCreateViewHolder.
 */
public abstract class ViewHolder {
    public final View itemView;

    public ViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
