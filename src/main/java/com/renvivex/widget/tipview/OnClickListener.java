package com.renvivex.widget.tipview;

import android.view.View;

/**
 * Click callback for TipView, given the adapter index of the item on screen.
 */
public interface OnClickListener {
    /**
     * Called when a view item has been clicked.
     *
     * @param v        The view that was clicked.
     * @param position The position of the view in the adapter.
     */
    void onClick(View v, int position);
}
