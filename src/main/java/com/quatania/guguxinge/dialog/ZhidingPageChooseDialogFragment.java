package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

/**
 * Page picker of the specified-race tables: lists pages 1 to pages. A tap closes the dialog,
 * stores the zero-based index in page and passes this fragment to clickListener, which reads the
 * index through getPage().
 */
public class ZhidingPageChooseDialogFragment extends CBSDialogFragment {
    private int pages = 0;
    private int page;
    private DialogFragmentClickListener clickListener;

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setClickListener(DialogFragmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Returns 0 until a row is tapped, which is also the index of the first page.
     */
    public int getPage() {
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.dialog_list_choose, container, false);
        // Tapping the background closes the dialog without calling clickListener.
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhidingPageChooseDialogFragment.this.dismiss();
            }
        });
        RecyclerView rvList = (RecyclerView) rootView.findViewById(R.id.list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(new MyAdapter());
        return rootView;
    }

    private class MyAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            return new PageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, final int position) {
            // The label is one-based: position 0 shows "第1页".
            holder.textView.setText("第" + (position + 1) + "页");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZhidingPageChooseDialogFragment.this.dismiss();
                    // page is set before the callback, so getPage() inside onClick returns the
                    // tapped index.
                    ZhidingPageChooseDialogFragment.this.page = position;
                    if (clickListener != null) {
                        clickListener.onClick(ZhidingPageChooseDialogFragment.this);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages;
        }
    }

    private class PageHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }
}
