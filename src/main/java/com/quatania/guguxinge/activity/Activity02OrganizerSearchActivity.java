/*
 * Lets the user search organizers by keyword, keeps recent keywords in a RuntimeCache, and shows
 * them as a three-column grid whenever the search box is empty. Two panels share the screen:
 * searchView holds the history grid and resultView holds the result list, and showHistory and
 * search switch between them. A search moves the keyword to the front of histroy_lists, writes
 * that list to the cache, clears the old results and sends a request whose response fills
 * organizer_lists for MyAdapter. Tapping a history cell reruns that keyword, and tapping a result
 * row opens that organizer's home screen with its id.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.Activity02Organizer;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Activity02OrganizerSearchActivity extends CBSActivity
{
    private EditText searchEditText;
    private ImageView deleteView;
    private TextView submitView;
    private RecyclerView organizer_rv;
    private RecyclerView history_grid;
    private LoadingFrameLayout resultView;
    private LinearLayout searchView;
    private RuntimeCache runtimeCache;
    private HistoryAdapter historyAdapter;
    /**
     * In-memory search history, newest first. showHistory reloads it from runtimeCache, search
     * edits it and writes it back, and HistoryAdapter reads it directly, so it must be notified
     * after each change.
     */
    private List<String> histroy_lists = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * String.format fills this with the server host first and then the URL-encoded keyword.
     */
    private String url = "%s/activity02/api/v1/activity02organizers?key=%s";
    /**
     * Rows of the result list, replaced as a whole by each successful response and cleared when a
     * new search starts.
     */
    private List<Activity02Organizer> organizer_lists = new ArrayList<>();
    /**
     * Shared by every history cell, whose tag is the keyword set in onBindViewHolder. The search
     * runs before setText. setText then fires afterTextChanged, which with non-empty text shows
     * the submit and delete buttons, and the cursor is moved to the end of the keyword.
     */
    private View.OnClickListener historyitemClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                String keyword = (String) v.getTag();
                search(keyword);
                searchEditText.setText(keyword);
                searchEditText.setSelection(keyword.length());
            }
        }
    };
    /**
     * Used only by ContentHolder rows. The tag is the Activity02Organizer bound to that row, and
     * its id is passed on as the "userid" extra.
     */
    private View.OnClickListener nameClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getTag() != null)
            {
                Activity02Organizer organizer = (Activity02Organizer) v.getTag();
                Intent intent = new Intent(Activity02OrganizerSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", organizer.getId());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity02_organizer_search);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchView = (LinearLayout) findViewById(R.id.searchView);
        resultView = (LoadingFrameLayout) findViewById(R.id.resultView);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.searchTextView);
        resultView.setLoadingAnimation(null);
        runtimeCache = new RuntimeCache(this, "activity02_organizer_history");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity02OrganizerSearchActivity.this.finish();
            }
        });
        // Tapping the box brings the history panel back even when it still holds text, and the
        // text is left as it is.
        searchEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHistory();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Emptying the box, whether by typing or by the delete button's setText(""),
                // returns to the history panel and hides both buttons. Any text shows both buttons
                // again.
                if (s.toString().equals(""))
                {
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Key code 66 searches the trimmed text and consumes the event. Every other key
                // returns false, so the EditText handles it as usual.
                if (keyCode == 66)
                {
                    String keyword = searchEditText.getText().toString().trim();
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The setText("") below also fires afterTextChanged, which calls showHistory a
                // second time and hides the delete button.
                showHistory();
                submitView.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String keyword = searchEditText.getText().toString().trim();
                search(keyword);
            }
        });
        // History is laid out three cells to a row. The result list is vertical, and its empty
        // view shows placeholder text when no organizers are found.
        history_grid = (RecyclerView) findViewById(R.id.history_grid);
        history_grid.setLayoutManager(new GridLayoutManager(this, 3));
        history_grid.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        history_grid.setAdapter(historyAdapter);
        organizer_rv = (RecyclerView) findViewById(R.id.organizer_rv);
        organizer_rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        View emptyView = getLayoutInflater().inflate(R.layout.activity02_item_empty, organizer_rv, false);
        TextView contentView = emptyView.findViewById(R.id.desc);
        contentView.setText("暂无主办方");
        adapter.setEmptyView(emptyView);
        organizer_rv.setAdapter(adapter);
        // Loads the cached history into histroy_lists before any search can edit it, so the first
        // search adds to the stored history instead of replacing it.
        showHistory();
    }

    /**
     * Does nothing for an empty keyword. Otherwise it updates and stores the history, switches to
     * the result panel in its loading state, sends the request and hides the soft keyboard.
     */
    private void search(String keyword)
    {
        if (!keyword.equals(""))
        {
            if (histroy_lists.size() == 0)
            {
                histroy_lists.add(keyword);
            }
            else
            {
                // A repeated keyword is moved to the front rather than stored twice. When the
                // insert brings the list to ten, the entry at index 9 is dropped, so a list built
                // here stays at most nine: with nine stored keywords and a new one, the list
                // reaches ten, then the oldest is removed and nine remain.
                if (histroy_lists.contains(keyword))
                {
                    histroy_lists.remove(keyword);
                }
                histroy_lists.add(0, keyword);
                if (histroy_lists.size() >= 10)
                {
                    histroy_lists.remove(9);
                }
            }
            // A new ArrayList is handed over under the SearchHistoryCache key, so the object given
            // to the cache is separate from histroy_lists, which search keeps editing.
            runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<>(histroy_lists));
            searchView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            resultView.startLoading();
            loadData(keyword);
            // The old rows are cleared so the previous keyword's results do not appear under the
            // new search while it loads.
            organizer_lists.clear();
            adapter.notifyDataSetChanged();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Leaves any loading state, swaps in the history panel and rebuilds histroy_lists from the
     * cache. When getValue returns null, the list stays empty. The cast is unchecked, so the cache
     * must hold a List of String under this key.
     */
    private void showHistory()
    {
        resultView.stopLoading();
        resultView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        histroy_lists.clear();
        List<String> list = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (list != null)
        {
            histroy_lists.addAll(list);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard for the given activity through its decor view's window token, the
     * same call that search makes for this screen.
     */
    public void closeAllKeybord(Activity mContext)
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(mContext.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Binds each history keyword as both the cell text and the cell tag, which historyitemClick
     * reads. The item count follows histroy_lists directly.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            HistoryHolder viewHolder = (HistoryHolder) holder;
            viewHolder.historyView.setText(histroy_lists.get(position));
            viewHolder.itemView.setTag(histroy_lists.get(position));
        }

        @Override
        public int getItemCount()
        {
            return histroy_lists.size();
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder
    {
        private TextView historyView;

        public HistoryHolder(@NonNull View itemView)
        {
            super(itemView);
            historyView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(historyitemClick);
        }
    }

    /**
     * A content row of view type 1 is a region header, and any other type is an organizer row. The
     * type comes from each item's viewtype as decoded from the response, because this screen
     * inserts no header rows of its own.
     */
    private class MyAdapter extends RecyclerViewAdapter
    {
        @Nullable
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if (viewType == 1)
            {
                View view =
                        getLayoutInflater().inflate(R.layout.activity02_item_organizer_header, parent, false);
                return new RegionHolder(view);
            }
            else
            {
                View view = getLayoutInflater().inflate(R.layout.activity02_item_organizers, parent, false);
                return new ContentHolder(view);
            }
        }

        @Override
        protected void onBindContentViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            Activity02Organizer organizer = organizer_lists.get(position);
            if (organizer.getViewtype() == 1)
            {
                RegionHolder regionHolder = (RegionHolder) holder;
                regionHolder.regionView.setText(organizer.getRegion());
            }
            else
            {
                ContentHolder viewHolder = (ContentHolder) holder;
                viewHolder.nameView.setText(organizer.getOrganizername());
                // A resultuploadprocessed value of 1 gets one status label in blue. Any other
                // value gets the other label in dark text.
                if (organizer.getResultuploadprocessed() == 1)
                {
                    viewHolder.statusView.setText("已上传");
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                }
                else
                {
                    viewHolder.statusView.setText("未上传");
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
                }
                // Appending "" makes a String, so the String overload of setText is used for the
                // count.
                viewHolder.countView.setText(organizer.getParticipationcount() + "");
                viewHolder.itemView.setTag(organizer);
            }
        }

        @Override
        protected int getContentViewType(int position)
        {
            return organizer_lists.get(position).getViewtype();
        }

        @Override
        public int getContentCount()
        {
            return organizer_lists.size();
        }
    }

    private class RegionHolder extends RecyclerView.ViewHolder
    {
        private TextView regionView;

        public RegionHolder(View view)
        {
            super(view);
            regionView = view.findViewById(R.id.item_region);
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView statusView;
        private TextView countView;

        public ContentHolder(View view)
        {
            super(view);
            nameView = view.findViewById(R.id.item_name);
            statusView = view.findViewById(R.id.item_status);
            countView = view.findViewById(R.id.item_count);
            view.setOnClickListener(nameClick);
        }
    }

    /**
     * Encodes the keyword, builds the URL, decodes the JSON body as a list of Activity02Organizer,
     * and replaces the results on success. Every outcome stops the loading state. Failures leave
     * the cleared list as it is, and only an exception shows a toast.
     */
    private void loadData(String keyword)
    {
        // The keyword goes into the query string, so it is encoded first
        String encodedKeyword;
        try
        {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // If UTF-8 is reported as unsupported, the raw keyword is sent without encoding.
            encodedKeyword = keyword;
        }
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), encodedKeyword));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Organizer>>()
        {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Activity02Organizer>>()
        {
            @Override
            public void onSuccess(List<Activity02Organizer> organizerList)
            {
                resultView.stopLoading();
                organizer_lists.clear();
                organizer_lists.addAll(organizerList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String error)
            {
                resultView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception exception)
            {
                super.onException(request, exception);
                Toast.show("获取数据失败");
                resultView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }
}
