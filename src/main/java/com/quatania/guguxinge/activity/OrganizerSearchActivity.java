/*
 * Lets the user search organizers by keyword, keeping a short list of recent keywords and showing
 * either that history panel or the search results. Typing, the keyboard's enter key, the submit
 * button and taps on history entries all end in search(), which records the keyword, switches to
 * the result panel and sends the request through loadData(). Clearing the text or tapping the
 * field switches back through showHistory(), which reloads the history list from runtimeCache.
 * histroy_lists and organizer_lists back the two adapters, so each change to them is followed by a
 * notifyDataSetChanged call. The history lives only in runtimeCache between visits.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class OrganizerSearchActivity extends CBSActivity {

    private EditText searchEditText;
    private LinearLayout searchView;
    private LoadingFrameLayout resultView;
    private RecyclerView history_grid;
    private HistoryAdapter historyAdapter;
    /**
     * In-memory copy of the saved keywords, newest first; showHistory() refills it from
     * runtimeCache and search() writes it back after each change.
     */
    private List<String> histroy_lists = new ArrayList<>();
    private RuntimeCache runtimeCache;
    private ImageView deleteView;
    private TextView submitView;
    private RecyclerView organizer_rv;
    private MyAdapter adapter;
    /**
     * Request template: the first %s takes the server host and the second the URL-encoded keyword.
     */
    private String url = "%s/user/api/v1/organizers?key=%s";
    /**
     * Backing list for MyAdapter; holds either the organizers returned by the server or a single
     * placeholder entry when the result is empty.
     */
    private List<Organizer> organizer_lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_search);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchView=(LinearLayout)findViewById(R.id.searchView);
        resultView=(LoadingFrameLayout)findViewById(R.id.resultView);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.searchTextView);
        // Switches both panels to their starting state before any search has run.
        resultView.setLoadingAnimation(null);
        // History is stored under the "organizer_history" cache name, keyed by
        // SearchHistoryCache.class in search() and showHistory().
        runtimeCache = new RuntimeCache(this, "organizer_history");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // An empty field returns to the history panel and hides both buttons; any other
                // text only makes the submit and clear buttons visible and leaves the current
                // panel as it is.
                String keyword = s.toString();
                if (keyword.equals("")) {
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so
                    // the text field does not shift as the icon appears.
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
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The keyword is trimmed, so input made only of spaces becomes "" and search()
                    // ignores it.
                    String searchstring = searchEditText.getText().toString().trim();
                    search(searchstring);
                    // Returning true consumes the enter key so the EditText does not insert a line
                    // break.
                    return true;
                }
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") below also fires afterTextChanged with an empty string, which hides
                // the clear icon and calls showHistory() a second time.
                showHistory();
                submitView.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchstring = searchEditText.getText().toString().trim();
                search(searchstring);
            }
        });
        history_grid = (RecyclerView) findViewById(R.id.history_grid);
        // History entries are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        history_grid.setLayoutManager(gridLayoutManager);
        history_grid.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        history_grid.setAdapter(historyAdapter);

        organizer_rv = (RecyclerView) findViewById(R.id.organizer_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        organizer_rv.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        organizer_rv.setAdapter(adapter);
        // The history panel is the first thing shown, with the keyboard raised so the user can
        // type straight away.
        showHistory();
        KeyboardUtils.showKeyboard(searchEditText);
    }

    /**
     * Does nothing for an empty keyword; otherwise updates and saves the history, shows the result
     * panel in its loading state, sends the request and hides the keyboard.
     */
    private void search(String searchstring) {
        if (!searchstring.equals("")) {
            if (histroy_lists.size() == 0) {
                histroy_lists.add(searchstring);
            } else {
                if (histroy_lists.contains(searchstring)) {
                    histroy_lists.remove(searchstring);
                }
                histroy_lists.add(0, searchstring);
                if (histroy_lists.size() >= 10) {
                    histroy_lists.remove(9);
                }
            }
            // A new ArrayList is stored so the cached value is a separate list from histroy_lists,
            // which showHistory() later clears and refills.
            runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histroy_lists));
            searchView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.startLoading();
            //获取搜索结果
            loadData(searchstring);
            // Empties the previous results so the old list is not shown under the loading
            // indicator; onSuccess clears the list again before adding the new ones.
            organizer_lists.clear();
            adapter.notifyDataSetChanged();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //隐藏键盘
            }
        }
    }

    /**
     * Stops any loading indicator, swaps to the history panel and reloads the keyword list from
     * the cache; a null cache value, meaning nothing has been saved yet, leaves the list empty.
     */
    private void showHistory() {
        resultView.stopLoading();
        resultView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        histroy_lists.clear();
        List<String> value = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (value != null) {
            histroy_lists.addAll(value);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 关闭所有键盘
     */
    public void closeAllKeybord(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Builds the request from the url template; Uri.encode makes the keyword safe as a query
     * value, so "a b" is sent as "a%20b". GsonDecoder turns the response body into a List of
     * Organizer.
     */
    private void loadData(String searchstring) {
        CBSUserRequest request = new CBSUserRequest(String.format(
                url, Global.getServerHost(), Uri.encode(searchstring)));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Organizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Organizer>>() {
            @Override
            public void onSuccess(List<Organizer> object) {
                resultView.stopLoading();
                organizer_lists.clear();
                // An empty result is shown as one placeholder Organizer with view type -1, which
                // MyAdapter renders with NoneHolder and the "no organizer found" message.
                if (object.size() == 0) {
                    Organizer organizer = new Organizer();
                    organizer.setViewType(-1);
                    organizer_lists.add(organizer);
                } else {
                    organizer_lists.addAll(object);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                resultView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
                Toast.show("获取数据失败");
                resultView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Field initializers run when the activity object is built, before onCreate, so the holders
     * created later can already attach this listener and itemClick.
     */
    private View.OnClickListener historyitemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the keyword that HistoryAdapter set on the item view when it was bound.
            if (v.getTag() != null) {
                String searchstring = (String) v.getTag();
                search(searchstring);
                // Non-empty text makes afterTextChanged show the submit and clear buttons without
                // returning to the history panel; the selection puts the cursor after the last
                // character.
                searchEditText.setText(searchstring);
                searchEditText.setSelection(searchstring.length());
            }
        }
    };

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = OrganizerSearchActivity.this.getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            return new HistoryHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            historyHolder.historyView.setText(histroy_lists.get(position));
            // The keyword is stored as the view tag so historyitemClick can read it back on tap.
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
            itemView.setOnClickListener(historyitemClick);
        }
    }

    /**
     * Holder for the "nothing found" row, filled in by MyAdapter's onBindViewHolder.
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

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // View type 0 is a real organizer row; any other value, including the -1 placeholder,
            // gets the empty-result layout.
            if (viewType == 0) {
                View inflate = OrganizerSearchActivity.this.getLayoutInflater().inflate(R.layout.item_organizar_search, parent, false);
                holder = new ContentHolder(inflate);
            } else {
                View inflate = OrganizerSearchActivity.this.getLayoutInflater().inflate(R.layout.item_none, parent, false);
                holder = new NoneHolder(inflate);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Organizer organizer = organizer_lists.get(position);
            if (organizer.getViewType() == 0) {
                ContentHolder contentHolder = (ContentHolder) holder;
                contentHolder.nameView.setText(organizer.getNickName());
                // Both branches set the visibility because holders are recycled, so a badge left
                // visible by an earlier row must be hidden again.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    contentHolder.recommendView.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.recommendView.setVisibility(View.GONE);
                }
                // Six subtype values each map to their own tag image; any other subtype value
                // falls through to the association tag.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    contentHolder.subTypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // The tag lets itemClick find which organizer was tapped; NoneHolder rows attach
                // no click listener.
                contentHolder.itemView.setTag(organizer);
            } else {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_search_none_organizer);
                noneHolder.descView.setText("抱歉，没有找到相关主办方");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the type stored on each Organizer, so the placeholder from onSuccess picks the
            // empty-result layout.
            Organizer organizerItem = organizer_lists.get(position);
            return organizerItem.getViewType();
        }

        @Override
        public int getItemCount() {
            return organizer_lists.size();
        }
    }


    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView recommendView;
        private ImageView subTypeView;

        public ContentHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_organizersearch_name);
            recommendView = (ImageView) itemView.findViewById(R.id.item_organizersearch_label_recommend);
            subTypeView = (ImageView) itemView.findViewById(R.id.item_organizersearch_subtype);
            itemView.setOnClickListener(itemClick);
        }
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Organizer organizer = (Organizer) v.getTag();
                // Opens the organizer's home page, passing the organizer id as the "userid" extra.
                Intent intent = new Intent(OrganizerSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", organizer.getId());
                startActivity(intent);
            }
        }
    };
}
