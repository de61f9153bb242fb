/*
 * Runs an organizer search screen with two panels: a three-column grid of recent search terms and
 * a result list, only one of which is visible at a time. Typing, the delete icon, the submit text,
 * the Enter key and taps on history entries all route into search(), which records the term, swaps
 * to the loading result panel and calls loadData(). The response handler fills organizer_lists,
 * which MyAdapter renders. An empty response becomes a single placeholder row. History lives in
 * histroy_lists, reloaded from a RuntimeCache by showHistory() and written back by search(), so
 * showHistory() must run once (it does at the end of onCreate) before the first search.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class WatchOrganizerSearchActivity extends CBSActivity {

    /**
     * Grid of past search terms, shown inside searchView.
     */
    private RecyclerView history_grid;
    private HistoryAdapter historyAdapter;
    /**
     * Result panel; it is shown while a search is loading or has results, and hidden whenever the
     * history panel is shown.
     */
    private LoadingFrameLayout resultView;
    private LinearLayout searchView;
    private EditText searchEditText;
    private ImageView deleteView;
    private TextView submitView;
    /**
     * In-memory copy of the cached history, newest first and capped at nine entries by search();
     * HistoryAdapter reads it directly.
     */
    private List<String> histroy_lists = new ArrayList<>();
    private RuntimeCache runtimeCache;

    /**
     * The first %s takes the server host and the second the raw search term; {uid} is not a format
     * specifier, so String.format leaves it in the URL as written.
     */
    private String url = "%s/user/api/v1/watchedorganizers?userid={uid}&key=%s";
    /**
     * Rows for MyAdapter, either real organizers or one placeholder whose view type is -1.
     */
    private List<Organizer> organizer_lists = new ArrayList<>();

    private RecyclerView organizer_rv;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_search);

        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchView = (LinearLayout) findViewById(R.id.searchView);
        resultView = (LoadingFrameLayout) findViewById(R.id.resultView);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.searchTextView);

        // RuntimeCache instance under the "watch_organizer_history" name; the list itself is
        // stored under the SearchHistoryCache class key.
        resultView.setLoadingAnimation(null);
        runtimeCache = new RuntimeCache(this, "watch_organizer_history");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field returns to the history panel. The delete icon is made
                // INVISIBLE rather than GONE, so it still holds its space in the layout.
                if (s.toString().equals("")) {
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                } else {
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits the trimmed text and consumes the key; search() ignores an empty
                // string, so Enter on a blank field does nothing visible.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String searchContent = searchEditText.getText().toString().trim();
                    search(searchContent);
                    return true;
                }
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") below also triggers afterTextChanged, which calls showHistory()
                // again and hides the delete icon, so this path refreshes the history twice.
                showHistory();
                submitView.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchContent = searchEditText.getText().toString().trim();
                search(searchContent);
            }
        });

        //历史记录
        history_grid = (RecyclerView) findViewById(R.id.history_grid);
        // Three columns, so a full history of nine terms fills three rows.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        history_grid.setLayoutManager(manager);
        history_grid.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        history_grid.setAdapter(historyAdapter);

        //结果
        organizer_rv = (RecyclerView) findViewById(R.id.organizer_rv);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        organizer_rv.setLayoutManager(manager1);
        adapter = new MyAdapter();
        organizer_rv.setAdapter(adapter);
        // Loads the cached history into histroy_lists before any search can modify and re-save it.
        showHistory();
    }

    /**
     * Moves the term to the front of the history without duplicates and caps the list. It persists
     * a copy, shows the loading panel, starts the request, clears old results and hides the soft
     * keyboard. Empty input is ignored entirely.
     */
    private void search(final String searchContent) {
        if (!searchContent.equals("")) {
            if (histroy_lists.size() == 0) {
                histroy_lists.add(searchContent);
            } else {
                // Removing by value drops an earlier occurrence, so repeating a search moves that
                // term to the front instead of listing it twice.
                if (histroy_lists.contains(searchContent)) {
                    histroy_lists.remove(searchContent);
                }
                histroy_lists.add(0, searchContent);
                // The cap is applied after insertion. With nine entries, adding a tenth gives size
                // 10, and index 9 (the oldest) is removed, so at most nine terms are kept.
                if (histroy_lists.size() >= 10) {
                    histroy_lists.remove(9);
                }
            }
            // A new ArrayList is stored, so later edits to histroy_lists do not change the cached
            // object until the next save.
            runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histroy_lists));
            searchView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.startLoading();

            loadData(searchContent);

            // Empties the previous search's rows so stale results are not shown while the new
            // request is pending.
            organizer_lists.clear();
            adapter.notifyDataSetChanged();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }


    /**
     * Switches back to the history panel and rebuilds histroy_lists from the cache. A missing
     * cache entry (null) leaves the list empty. The cast is unchecked, and it depends on search()
     * having stored a List<String>.
     */
    private void showHistory() {
        resultView.stopLoading();
        resultView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        histroy_lists.clear();
        List<String> tmp = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (tmp != null) {
            histroy_lists.addAll(tmp);
        }
        historyAdapter.notifyDataSetChanged();
    }

    //关闭键盘
    public void closeAllKeybord(Activity mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            HistoryHolder historyHolder = new HistoryHolder(v);
            return historyHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            historyHolder.historyView.setText(histroy_lists.get(position));
            // The term is kept as the row's tag so the shared historyitemClick listener can read
            // which entry was tapped.
            historyHolder.itemView.setTag(histroy_lists.get(position));
        }

        @Override
        public int getItemCount() {
            return histroy_lists.size();
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView historyView;

        public HistoryHolder(View itemView) {
            super(itemView);
            historyView = (TextView) itemView.findViewById(R.id.name);
            // historyitemClick is a field initialized when the activity is constructed, so it is
            // already set by the time holders are created.
            itemView.setOnClickListener(historyitemClick);
        }
    }

    //历史记录
    private View.OnClickListener historyitemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String content = (String) v.getTag();
                search(content);
                searchEditText.setText(content);
                searchEditText.setSelection(content.length());
            }
        }
    };

    /**
     * Builds the request URL from the server host and the term, decodes the JSON body as a
     * List<Organizer>, and sends it through the shared HTTP client. The handler below stops the
     * loading animation on every outcome.
     */
    private void loadData(String content) {
        Request request = new CBSUserUIRequest(this, String.format(url, Global
                .getServerHost(), content));
        GsonDecoder gsonDecoder = new GsonDecoder(new TypeToken<List<Organizer>>
                () {
        }.getType());
        request.setDecoder(gsonDecoder);
        request.setResponseHandler(new SimpleResponseHandler<List<Organizer>>() {
            @Override
            public void onSuccess(List<Organizer> organizers) {
                // 成功
                resultView.stopLoading();

                organizer_lists.clear();
                // An empty list is turned into one Organizer with view type -1, so the adapter
                // shows the "nothing found" row instead of a blank list.
                if (organizers.size() == 0) {
                    Organizer none = new Organizer();
                    none.setViewType(-1);
                    organizer_lists.add(none);
                } else {
                    organizer_lists.addAll(organizers);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                // The failure body is parsed as an ErrorResponse, and its message is shown as a
                // toast; the result list keeps whatever it held, which search() has already
                // cleared.
                Gson gson = new Gson();
                ErrorResponse response = gson.fromJson(content, ErrorResponse.class);
                Toast.show(response.getErrorMsg());
                resultView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception ex) {
                super.onException(request, ex);
                Toast.show("获取数据失败");
                resultView.stopLoading();
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Renders organizer_lists with two row kinds, chosen by each Organizer's view type. View type
     * 0 uses the organizer layout and ContentHolder. Any other value, such as the -1 placeholder,
     * uses the empty-result layout and NoneHolder.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.item_organizar_search, parent, false);
                return new ContentHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder class always matches this row, because getItemViewType and the check here
            // both read the same getViewType() value.
            Organizer organizer = organizer_lists.get(position);
            if (organizer.getViewType() == 0) {
                ContentHolder contentHolder = (ContentHolder) holder;
                contentHolder.nameView.setText(organizer.getNickName());
                // The recommend label appears only for organizers whose superior flag equals
                // OrganizerSuperiorType.Superior.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    contentHolder.recommendView.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.recommendView.setVisibility(View.GONE);
                }
                // Six loft and club subtype values each map to their own tag icon; any other
                // subtype value falls through to the association icon.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType
                        .Loft_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType
                        .Loft_Spring_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType
                        .Club_Spring.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType
                        .Club_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType
                        .Club_Spring_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                // The Organizer object is stored as the tag so itemClick can open its home page.
                contentHolder.itemView.setTag(organizer);
            } else {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_search_none_organizer);
                noneHolder.descView.setText("抱歉，没有找到相关主办方");
            }

        }


        @Override
        public int getItemViewType(int position) {
            // Returning the model's own view type lets onCreateViewHolder pick the layout without
            // a separate lookup.
            return organizer_lists.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return organizer_lists.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView recommendView, subTypeView;

        public ContentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_organizersearch_name);
            recommendView = (ImageView) itemView.findViewById(R.id.item_organizersearch_label_recommend);
            subTypeView = (ImageView) itemView.findViewById(R.id.item_organizersearch_subtype);
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * The placeholder row gets no click listener, so tapping "nothing found" does nothing.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    //主办方
    private View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Organizer organizer = (Organizer) v.getTag();
                Intent intent = new Intent(WatchOrganizerSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", organizer.getId());
                startActivity(intent);
            }
        }
    };
}
