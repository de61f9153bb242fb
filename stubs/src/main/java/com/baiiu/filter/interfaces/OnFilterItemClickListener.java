// Stand-in for baiiu DropDownMenu (not served): told the item picked in a single list.
package com.baiiu.filter.interfaces;

public interface OnFilterItemClickListener<T> {
    void onItemClick(T item);
}
