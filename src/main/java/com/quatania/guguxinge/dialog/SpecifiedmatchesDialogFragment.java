/*
 * Shows a list of SpecifiedMatch items in a no-title dialog. The caller sets the list, the current
 * label and the listener before showing. The adapter reads those fields each time it binds a row,
 * comparing each row's label with current to mark the selection. Closing is left to the listener
 * on a row tap, and happens directly on a background tap.
 */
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
import com.quatania.guguxinge.entry.SpecifiedMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the specified races as "title (fee)". The row whose label equals the text given to
 * setCurrent is shown selected. A tap passes the tapped race to onConfirmListener, which closes
 * the dialog itself.
 */
public class SpecifiedmatchesDialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog, SpecifiedMatch specifiedMatch);
    }

    /**
     * Starts as an empty list, but setData can replace it with null; getItemCount then reports no
     * rows.
     */
    private List<SpecifiedMatch> data = new ArrayList<>();
    /**
     * Null, or a text matching no label, leaves every row unselected, since equals never matches
     * null.
     */
    private String current;
    private OnConfirmListener onConfirmListener;

    public void setData(List<SpecifiedMatch> data) {
        // The adapter reads this field whenever it binds or counts rows. No notify call follows,
        // so a later change reaches the screen only when rows are rebound.
        this.data = data;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the MyDialogFrame style sets the frame.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.specifiedmatches_dialog_fragment, container, false);
        // Tapping the background closes the dialog without calling onConfirmListener.
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecifiedmatchesDialogFragment.this.dismiss();
            }
        });
        RecyclerView rvList = (RecyclerView) rootView.findViewById(R.id.list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setAdapter(new MyAdapter());
        return rootView;
    }

    /**
     * The same "title (fee)" label the caller builds for its own select view, so setCurrent can
     * be compared with it.
     */
    private static String label(SpecifiedMatch specifiedMatch) {
        // For the title Spring race and a fee of 200 the label is "Spring race (200)"; %s prints a
        // null title or fee as "null".
        return String.format("%s (%s)", specifiedMatch.getSpecifiedruletitle(), specifiedMatch.getEntryfee());
    }

    private class MyAdapter extends RecyclerView.Adapter<MatchHolder> {
        @NonNull
        @Override
        public MatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the hosting activity's inflater, so the dialog must be attached when
            // rows are created.
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            return new MatchHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MatchHolder holder, int position) {
            final SpecifiedMatch specifiedMatch = data.get(position);
            String text = label(specifiedMatch);
            holder.textView.setText(text);
            // The selection is recomputed on every bind, so a recycled row never keeps a stale
            // selected state.
            holder.textView.setSelected(text.equals(current));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing and the dialog stays open.
                    if (onConfirmListener != null) {
                        onConfirmListener.onConfirm(SpecifiedmatchesDialogFragment.this, specifiedMatch);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }
    }

    private class MatchHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public MatchHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }
}
