/*
 * Base class for TipView content: subclasses supply the item count, view types and bound view
 * holders, and notifyDataSetChanged tells every registered Observer, such as a TipView, to
 * rebuild.
 */
package com.renvivex.widget.tipview;

import android.view.ViewGroup;

import java.util.Observable;

public abstract class Adapter extends Observable {
    private TipView tipView = null;

    public abstract int getItemCount();

    public int getItemViewType(int index) {
        return 0;
    }

    public abstract ViewHolder onCreateViewHolder(ViewGroup vg, int viewType);

    public abstract void onBindViewHolder(ViewHolder vh, int index);

    void setTipView(TipView tipView) {
        this.tipView = tipView;
    }

    public final void notifyDataSetChanged() {
        // Observable.notifyObservers does nothing unless the changed flag is set first.
        setChanged();
        notifyObservers();
    }
}
