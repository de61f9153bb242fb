/*
 * Shows a scrolling list of strings in a dialog and reports the chosen row. The setters only store
 * values in fields. Title and the button flag are read once in onCreateView, so they must be set
 * before the dialog is shown. The adapter reads items each time it counts or binds rows, and both
 * listeners are read when a tap happens. A row tap dismisses the dialog before calling
 * itemClickListener, while the optional button leaves closing to matchClickListener.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists strings under a title. A tap closes the dialog and passes the tapped text and its index
 * to the itemClickListener. setButton(true) shows a button under the list that calls the
 * matchClickListener, which closes the dialog itself.
 */
public class StringChooseDialogFragment extends CBSDialogFragment {

    public interface itemClickListener {
        void onClick(String item, int index);
    }

    public interface matchClickListener {
        void onClick(CBSDialogFragment dialog);
    }

    /**
     * Starts empty, so the list shows no rows if setItems is never called; setItems keeps the
     * caller's list by reference and does not refresh a list already on screen.
     */
    private List<? extends CharSequence> items = new ArrayList<>();
    private String title;
    private boolean button = false;
    private itemClickListener clickListener;
    private matchClickListener onMatchClickListener;

    public void setItems(List<? extends CharSequence> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public void setClickListener(itemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setMatchClickListener(matchClickListener onMatchClickListener) {
        this.onMatchClickListener = onMatchClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.string_choose_dialog_fragment, container, false);
        // Tapping the background closes the dialog without calling a listener.
        rootView.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringChooseDialogFragment.this.dismiss();
            }
        });
        TextView titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        // A null or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        TextView buttonView = (TextView) rootView.findViewById(R.id.dialog_button);
        // GONE rather than INVISIBLE, so a hidden button takes no space below the list.
        buttonView.setVisibility(button ? View.VISIBLE : View.GONE);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button tap does nothing and the dialog stays open.
                if (onMatchClickListener != null) {
                    onMatchClickListener.onClick(StringChooseDialogFragment.this);
                }
            }
        });
        RecyclerView rvList = (RecyclerView) rootView.findViewById(R.id.list);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter has no copy of its own; it reads the outer items field on every count and
        // bind.
        rvList.setAdapter(new MyAdapter());
        return rootView;
    }

    private class MyAdapter extends RecyclerView.Adapter<ItemHolder> {
        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the row the RecyclerView's
            // layout params and leaves attaching the row to the RecyclerView.
            View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_page_choose, parent, false);
            return new ItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
            // item and position are captured when the row is bound, so a tap reports the values
            // from that binding.
            final CharSequence item = items.get(position);
            holder.textView.setText(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener does not
                    // need to close it.
                    StringChooseDialogFragment.this.dismiss();
                    if (clickListener != null) {
                        // toString drops any styling a CharSequence such as spanned text carries;
                        // a null entry is passed as null instead of the text "null".
                        clickListener.onClick(item == null ? null : item.toString(), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list passed to setItems counts as zero rows instead of throwing.
            return items == null ? 0 : items.size();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.page);
        }
    }
}
