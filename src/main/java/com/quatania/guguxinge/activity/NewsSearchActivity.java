/*
 * Runs a keyword news search screen with two panes: a search-history grid and a result list.
 * Clicking or clearing the field shows the history pane. Pressing Enter or the submit text calls
 * search(), which moves the key to the front of the history, saves the history to RuntimeCache,
 * switches to the result pane and calls loadData() with the current tab type. Changing the radio
 * tab updates currentType and requests again with the last key. Results replace the shared lists
 * field; an empty reply becomes a single placeholder row that shows a "nothing found" message.
 */
package com.quatania.guguxinge.activity;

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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.type.NewsType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchActivity extends CBSActivity {

    private EditText newssearchEditText;
    private LinearLayout searchView;
    private LoadingFrameLayout resultView;
    private RadioGroup news_tab;
    private ImageView deleteView;
    private TextView submitView;
    private RecyclerView history_grid;
    private HistoryAdapter historyAdapter;
    private RuntimeCache runtimeCache;
    /**
     * Backing list for HistoryAdapter, most recent key first; showHistory reloads it from the
     * cache and search reorders it.
     */
    private List<String> histroy_lists = new ArrayList<>();
    private RecyclerView newsinfo_list;
    private MyAdapter adapter;
    /**
     * Filled in order with the server host, the search key and the integer type value.
     */
    private String url = "%s/news/api/v1/news?key=%s&type=%d";
    /**
     * Rows for MyAdapter: either the fetched News items or one placeholder News whose view type is
     * -1.
     */
    private List<News> lists = new ArrayList<>();
    /**
     * Type sent with every request; it changes only through the tab listener.
     */
    private int currentType = NewsType.Europe.getValue();
    /**
     * Set only by search() with a non-empty key, and reused when the tab changes.
     */
    private String currentKey;//搜索的关键字
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        newssearchEditText=(EditText)findViewById(R.id.newssearchEditText);
        searchView=(LinearLayout)findViewById(R.id.searchView);
        resultView=(LoadingFrameLayout) findViewById(R.id.resultView);
        news_tab=(RadioGroup)findViewById(R.id.news_tab);
        deleteView=(ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView)findViewById(R.id.searchTextView);
        resultView.setLoadingAnimation(null);
        // History is stored under the SearchHistoryCache class key in this cache; showHistory
        // reads it and search writes it.
        runtimeCache=new RuntimeCache(this,"news_history");
        newssearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory();
            }
        });
        newssearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field returns to the history pane and hides submit; delete uses
                // INVISIBLE rather than GONE, so its space in the layout is kept.
                if (editable.toString().equals("")) {
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                } else {
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        newssearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Returning true consumes the Enter key, so it runs the search instead of being
                // handled as text input.
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String key = newssearchEditText.getText().toString().trim();
                    search(key);
                    return true;
                }
                return false;
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") below also triggers afterTextChanged, which repeats showHistory and
                // hides both buttons for the empty text.
                showHistory();
                submitView.setVisibility(View.GONE);
                newssearchEditText.setText("");
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = newssearchEditText.getText().toString().trim();
                search(key);
            }
        });

        history_grid=(RecyclerView)findViewById(R.id.history_grid);
        // History keys are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        history_grid.setLayoutManager(gridLayoutManager);
        history_grid.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        history_grid.setAdapter(historyAdapter);

        newsinfo_list=(RecyclerView)findViewById(R.id.newsinfo_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        newsinfo_list.setLayoutManager(linearLayoutManager);
        adapter = new MyAdapter();
        newsinfo_list.setAdapter(adapter);

        // Each tab sets currentType and calls loadData with the last key; onSuccess then replaces
        // the rows already in the result pane.
        news_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.news_tab_news:
                        currentType = NewsType.News.getValue();
                        loadData(currentKey);//重新请求数据
                        break;
                    case R.id.news_tab_Europe:
                        currentType = NewsType.Europe.getValue();
                        loadData(currentKey);//重新请求数据
                        break;
                    case R.id.news_tab_wiki:
                        currentType = NewsType.Wiki.getValue();
                        loadData(currentKey);//重新请求数据
                        break;
                }
            }
        });
        // The screen starts on the history pane, filled from whatever the cache already holds.
        showHistory();
    }


    /**
     * 提交搜索操作
     * @param key 搜索的关键字
     */
    private void search(String key) {
        // Blank keys (after trim by callers) are ignored entirely, so neither history nor results
        // change.
        if(!key.equals("")){
            currentKey = key;
            //更新搜索历史
            if(histroy_lists.size()==0){
                histroy_lists.add(key);
            }else{
                // A repeated key is moved, not duplicated: with [a, b, c], searching b gives [a,
                // c] and then [b, a, c].
                if (histroy_lists.contains(key)) {
                    histroy_lists.remove(key);
                }
                histroy_lists.add(0, key);
                // The check runs after the insert, so a tenth entry drops index 9: nine entries
                // plus a new key become ten, and then nine again. The list therefore holds at most
                // nine keys.
                if(histroy_lists.size()>=10){
                    histroy_lists.remove(9);
                }
            }
            // A new ArrayList is passed, not the live histroy_lists, which later searches keep
            // changing.
            runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histroy_lists));
            searchView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            // The loading state shown here is ended by stopLoading in every response callback of
            // loadData.
            resultView.startLoading();
            loadData(key);//请求数据
            // Previous results are emptied so they are not shown alongside the new loading state;
            // onSuccess refills the list.
            lists.clear();
            adapter.notifyDataSetChanged();
            // Hides the soft keyboard so the results are visible.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(NewsSearchActivity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    /**
     * Stops loading, swaps back to the history pane and rebuilds histroy_lists from the cache. If
     * nothing has been stored yet, the grid stays empty.
     */
    private void showHistory() {
        resultView.stopLoading();
        resultView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        histroy_lists.clear();
        // The cached object is cast unchecked to List<String>; search always stores an
        // ArrayList<String> under this key.
        List<String> temp = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (temp != null) {
            histroy_lists.addAll(temp);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * item点击事件
     */
    private View.OnClickListener historyitemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the key string set in HistoryAdapter.onBindViewHolder.
            if(v.getTag()!=null){
                String key = (String)v.getTag();
                search(key);
                // Putting the key into the field runs afterTextChanged with non-empty text, which
                // shows submit and delete; the cursor is then placed at the end.
                newssearchEditText.setText(key);
                newssearchEditText.setSelection(key.length());
            }
        }
    };
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only content rows carry a News tag and this listener; placeholder rows use
            // NoneHolder, which sets no click handler.
            if(view.getTag()!=null){
                Intent intent = new Intent(NewsSearchActivity.this,NewsDiscussionListActivity.class);
                // The news id is sent under the extra name "subjectId".
                intent.putExtra("subjectId", ((News)view.getTag()).getId());
                startActivity(intent);
            }
        }
    };

    private class HistoryHolder extends RecyclerView.ViewHolder {

        private TextView historyView;

        public HistoryHolder(View itemView) {
            super(itemView);
            historyView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(historyitemClick);
        }
    }

    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, viewGroup, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            HistoryHolder holder = (HistoryHolder) viewHolder;
            // The same string is used as the label and as the tag that historyitemClick reads
            // back.
            holder.historyView.setText(histroy_lists.get(i));
            holder.itemView.setTag(histroy_lists.get(i));
        }


        @Override
        public int getItemCount() {
            return histroy_lists.size();
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
           View view;
           RecyclerView.ViewHolder holder = null;
            // View type 0 inflates a news row; any other value, including the -1 placeholder,
            // inflates the empty-result row.
            if(viewType==0){
                view = getLayoutInflater().inflate(R.layout.item_newsinfo, viewGroup, false);
                holder = new ContentHolder(view);
            }else{
                view = getLayoutInflater().inflate(R.layout.item_none, viewGroup, false);
                holder = new NoneHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
            // getItemViewType returns the same getViewtype() value, so the holder cast below
            // matches the holder built in onCreateViewHolder.
            News news = lists.get(pos);
            if(news.getViewtype() == 0){
                ContentHolder holder = (ContentHolder) viewHolder;
                holder.titleView.setText(news.getTitle());
                // The timestamp is shown as, for example, 2020-01-05 14:30.
                holder.timeView.setText(F.Date.format(news.getTimestamp(),"yyyy-MM-dd HH:mm"));
                holder.commentcountView.setText(""+news.getCommentcount());
                // The collect count is the size of the newstars list, not a stored number.
                holder.collectView.setText(""+news.getNewstars().size());
                holder.readcountView.setText(""+news.getReadcount());
                CBSGlide.with(NewsSearchActivity.this).load(QiniuPath.getQiniuPath(news.getImage())).into(holder.coverImageView);
                holder.itemView.setTag(news);
            }else if(news.getViewtype() == -1){
                NoneHolder holder = (NoneHolder) viewHolder;
                // The message is chosen from currentType when the row is bound, so it follows the
                // tab that is currently active.
                if(currentType == NewsType.News.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_news);
                    holder.descView.setText("抱歉，没有找到相关新闻");
                }else if(currentType == NewsType.Europe.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_special);
                    holder.descView.setText("抱歉，没有找到相关交鸽狂欢季");
                }else if(currentType == NewsType.Wiki.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_wiki);
                    holder.descView.setText("抱歉，没有找到相关百科内容");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row kind comes from the News object itself, so the placeholder only needs
            // setViewtype(-1).
            return lists.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }
    }

    private class ContentHolder extends RecyclerView.ViewHolder {

        private ImageView coverImageView;
        private TextView titleView;
        private TextView timeView;
        private TextView commentcountView;
        private TextView collectView;
        private TextView readcountView;


        public ContentHolder(View itemView) {
            super(itemView);
            // Looked up as RoundImageView and stored as ImageView; Glide loads the cover into it.
            coverImageView = (RoundImageView)itemView.findViewById(R.id.coverImageView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            commentcountView = (TextView) itemView.findViewById(R.id.commentcountView);
            collectView = (TextView) itemView.findViewById(R.id.collectView);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            readcountView = (TextView) itemView.findViewById(R.id.readcountView);
            itemView.setOnClickListener(itemClick);
        }
    }


    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView ;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Builds the URL from the host, the key and currentType, decodes the JSON reply as a
     * List<News> through Gson, and sends it with the shared HTTP client.
     */
    private void loadData(String searchKey) {
        Request request = new CBSUserRequest(String.format(url,Global.getServerHost(),searchKey,currentType));
        // The anonymous TypeToken subclass keeps the generic List<News> type, which Gson needs to
        // build News elements.
        request.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {

            @Override
            public void onSuccess(List<News> newsList) {
                resultView.stopLoading();
                lists.clear();
                // An empty reply is turned into one placeholder News with view type -1, so the
                // list shows the "nothing found" row and never appears blank.
                if(newsList.size()==0){
                    News news = new News();
                    news.setViewtype(-1);
                    lists.add(news);
                }else{
                    lists.addAll(newsList);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The failure body is parsed as an ErrorResponse JSON object, and its message is
                // shown as a toast.
                com.renvivex.ui.toast.Toast.show(new Gson().fromJson(response, ErrorResponse.class).getErrorMsg());
                resultView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                // Runs the base handling first, then shows a generic "failed to get data" toast
                // and ends the loading state.
                super.onException(request, e);
                com.renvivex.ui.toast.Toast.show("获取数据失败");
                resultView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

}
