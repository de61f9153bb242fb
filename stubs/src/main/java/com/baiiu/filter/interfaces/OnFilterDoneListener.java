// Stand-in for baiiu DropDownMenu (not served): told when a filter menu is done.
package com.baiiu.filter.interfaces;

public interface OnFilterDoneListener {
    void onFilterDone(int position, String positionTitle, String urlValue);
}
