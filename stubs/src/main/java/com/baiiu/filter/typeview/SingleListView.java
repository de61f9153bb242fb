// Stand-in for baiiu DropDownMenu's SingleListView (not served): a single-choice list of the
// adapter's items that reports the tapped item.
package com.baiiu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;

import java.util.List;

public class SingleListView<T> extends ListView implements AdapterView.OnItemClickListener {

    private SimpleTextAdapter<T> adapter;
    private OnFilterItemClickListener<T> onItemClickListener;

    public SingleListView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setBackgroundColor(Color.WHITE);
        setOnItemClickListener(this);
    }

    public SingleListView<T> adapter(SimpleTextAdapter<T> adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
        return this;
    }

    public SingleListView<T> onItemClick(OnFilterItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Shows the list with the item at checkedPosition checked (-1: none).
     */
    public void setList(List<T> list, int checkedPosition) {
        adapter.setList(list);
        clearChoices();
        if (checkedPosition >= 0 && checkedPosition < adapter.getCount()) {
            setItemChecked(checkedPosition, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(adapter.getItem(position));
        }
    }
}
