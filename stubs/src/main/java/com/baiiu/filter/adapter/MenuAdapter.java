// Stand-in for baiiu DropDownMenu (not served): gives the menu its tab count, tab titles, and the
// view (with its bottom margin) that each tab opens.
package com.baiiu.filter.adapter;

import android.view.View;
import android.widget.FrameLayout;

public interface MenuAdapter {
    int getMenuCount();

    String getMenuTitle(int position);

    int getBottomMargin(int position);

    View getView(int position, FrameLayout parentContainer);
}
