// Stand-in for baiiu DropDownMenu's DoubleListView (not served): two single-choice lists side by
// side; a left pick asks the listener for the right list, a right pick reports both items.
package com.baiiu.filter.typeview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baiiu.filter.adapter.SimpleTextAdapter;

import java.util.List;

public class DoubleListView<LEFTD, RIGHTD> extends LinearLayout {

    public interface OnLeftItemClickListener<LEFTD, RIGHTD> {
        List<RIGHTD> provideRightList(LEFTD leftItem, int position);
    }

    public interface OnRightItemClickListener<LEFTD, RIGHTD> {
        void onRightItemClick(LEFTD leftItem, RIGHTD rightItem);
    }

    private final ListView leftListView;
    private final ListView rightListView;
    private SimpleTextAdapter<LEFTD> leftAdapter;
    private SimpleTextAdapter<RIGHTD> rightAdapter;
    private OnLeftItemClickListener<LEFTD, RIGHTD> onLeftItemClickListener;
    private OnRightItemClickListener<LEFTD, RIGHTD> onRightItemClickListener;
    private int leftCheckedPosition = -1;

    public DoubleListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        leftListView = new ListView(context);
        rightListView = new ListView(context);
        leftListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rightListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        addView(leftListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(rightListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftCheckedPosition = position;
                LEFTD item = leftAdapter.getItem(position);
                if (onLeftItemClickListener != null) {
                    setRightList(onLeftItemClickListener.provideRightList(item, position), -1);
                }
            }
        });
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onRightItemClickListener == null) {
                    return;
                }
                LEFTD leftItem = leftCheckedPosition >= 0 && leftCheckedPosition < leftAdapter.getCount()
                        ? leftAdapter.getItem(leftCheckedPosition) : null;
                onRightItemClickListener.onRightItemClick(leftItem, rightAdapter.getItem(position));
            }
        });
    }

    public DoubleListView<LEFTD, RIGHTD> leftAdapter(SimpleTextAdapter<LEFTD> adapter) {
        leftAdapter = adapter;
        leftListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> rightAdapter(SimpleTextAdapter<RIGHTD> adapter) {
        rightAdapter = adapter;
        rightListView.setAdapter(adapter);
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onLeftItemClickListener(OnLeftItemClickListener<LEFTD, RIGHTD> listener) {
        onLeftItemClickListener = listener;
        return this;
    }

    public DoubleListView<LEFTD, RIGHTD> onRightItemClickListener(OnRightItemClickListener<LEFTD, RIGHTD> listener) {
        onRightItemClickListener = listener;
        return this;
    }

    /**
     * Shows the left list with the item at checkedPosition checked (-1: none).
     */
    public void setLeftList(List<LEFTD> list, int checkedPosition) {
        leftAdapter.setList(list);
        leftListView.clearChoices();
        leftCheckedPosition = checkedPosition < leftAdapter.getCount() ? checkedPosition : -1;
        if (leftCheckedPosition >= 0) {
            leftListView.setItemChecked(leftCheckedPosition, true);
        }
    }

    /**
     * Shows the right list with the item at checkedPosition checked (-1: none).
     */
    public void setRightList(List<RIGHTD> list, int checkedPosition) {
        rightAdapter.setList(list);
        rightListView.clearChoices();
        if (checkedPosition >= 0 && checkedPosition < rightAdapter.getCount()) {
            rightListView.setItemChecked(checkedPosition, true);
        }
    }

    public ListView getLeftListView() {
        return leftListView;
    }
}
