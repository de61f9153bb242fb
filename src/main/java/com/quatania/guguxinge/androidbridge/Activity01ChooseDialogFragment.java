/*
 * Shows a dialog with a title and a vertical list of selector items. The caller sets the items,
 * title and click listener before the dialog builds its view. Tapping a row dismisses the dialog
 * and then hands that row's item to the listener. Tapping the background view dismisses the dialog
 * without a choice.
 */
package com.quatania.guguxinge.androidbridge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

import java.util.ArrayList;
import java.util.List;

public class Activity01ChooseDialogFragment extends CBSDialogFragment {

    /**
     * Starts as an empty list, so the adapter shows zero rows if setItem is never called. setItem
     * keeps the caller's own list rather than a copy, so later changes to it appear when rows are
     * rebound.
     */
    private List<Activity01WebSeletorItem> items = new ArrayList<>();
    /**
     * Must be set before any row is tapped, because the row click calls it without a null check.
     */
    private itemClickListener clickListener;
    private MyAdapter adapter;
    private TextView titleView;
    private String title;

    public void setClickListener(itemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItem(List<Activity01WebSeletorItem> items) {
        this.items = items;
    }

    /**
     * The title is read only in onCreateView, so it must be set before the dialog is shown to take
     * effect.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity01_dialog_list_choose, container, false);
        view.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    public interface itemClickListener {
        void onClick(Activity01WebSeletorItem item);
    }

    private class MyAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the host activity's inflater, so rows can only be created while the fragment is
            // attached.
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            return new PageHolder(view);
        }

        @Override
        public void onBindViewHolder(final PageHolder holder, final int position) {
            final Activity01WebSeletorItem item = items.get(position);
            holder.textView.setText(item.getItemname());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener acts after
                    // the list is already closing.
                    dismiss();
                    clickListener.onClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class PageHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public PageHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }
}
