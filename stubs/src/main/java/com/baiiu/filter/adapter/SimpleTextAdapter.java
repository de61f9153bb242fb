// Stand-in for baiiu DropDownMenu's SimpleTextAdapter (not served): a list adapter that shows
// each item's text (from provideText) in a FilterCheckedTextView, blue when checked.
package com.baiiu.filter.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleTextAdapter<T> extends BaseAdapter {

    protected final Context context;
    private List<T> list;

    public SimpleTextAdapter(List<T> list, Context context) {
        this.context = context;
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public abstract String provideText(T t);

    /**
     * Called once for each new item view, to style it.
     */
    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterCheckedTextView view = (FilterCheckedTextView) convertView;
        if (view == null) {
            view = new FilterCheckedTextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            view.setPadding(UIUtil.dp(context, 15), UIUtil.dp(context, 12), UIUtil.dp(context, 15), UIUtil.dp(context, 12));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{Color.rgb(0x58, 0x8e, 0xcb), Color.rgb(0x33, 0x33, 0x33)}));
            initView(view);
            initCheckedTextView(view);
        }
        view.setText(provideText(getItem(position)));
        return view;
    }

    /**
     * Hook for subclasses that add to every new item view before initCheckedTextView runs.
     */
    void initView(FilterCheckedTextView view) {
    }
}
