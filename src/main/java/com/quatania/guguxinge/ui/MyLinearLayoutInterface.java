/*
 * Adapter-style contract: a view, an item and a count for each position.
 */
package com.quatania.guguxinge.ui;

import android.view.View;

public interface MyLinearLayoutInterface {
    View getView(int position);
    int getCount();
    Object getItem(int position);
}
