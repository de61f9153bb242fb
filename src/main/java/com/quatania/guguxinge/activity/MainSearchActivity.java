/*
 * Runs the home search screen, which has two panels: a history panel of past keywords, and a
 * results panel with four tabs (organizers, moments, news, friends) that share one RecyclerView
 * and one pull-to-refresh layout. A search saves its keyword to a RuntimeCache-backed history,
 * swaps the panels and starts a refresh. The refresh delegate then calls the first-page loader for
 * currentType, and load-more calls the next-page loader. Each loader sends a Gson-decoded request
 * and fills that tab's list and adapter only if the tab is still selected when the reply arrives.
 * Row clicks open other activities using the entity stored in the clicked view's tag.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.adapter.ImageAdapter;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.LoaclUser;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchOrganizer;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboUser;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.KeyboardUtils;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索
 */

public class MainSearchActivity extends CBSActivity {
    private EditText searchEditText;
    private LinearLayout searchView;
    /**
     * searchView and resultView are the two panels; showHistory and search toggle them so that one
     * is visible and the other is gone.
     */
    private LinearLayout resultView;
    /**
     * Single refresh layout for every tab; its delegate reads currentType on each pull, so the
     * same gesture loads whichever tab is selected.
     */
    private BGARefreshLayout refreshView;
    private RadioGroup resultTab;
    /**
     * Each template takes the server host, the search key and a page number, in that order, and
     * fixes the page size at 20. First-page loads pass 0 and next-page loads pass pageNo + 1.
     */
    private String url_organizer = "%s/user/api/v1/organizers?key=%s&pageno=%d&pagesize=20";
    private String url_weibo = "%s/weibo/api/v1/weibos?key=%s&pageno=%d&pagesize=20";
    private String url_news = "%s/news/api/v1/news?key=%s&pageno=%d&pagesize=20";
    /**
     * The friends search puts the key into a nickname parameter and adds vague=1, but it fills the
     * same three placeholders in the same order as the other templates.
     */
    private String url_user = "%s/user/api/v1/nicknames?nickname=%s&vague=1&pageno=%d&pagesize=20";
    private RecyclerView history_grid;
    private RecyclerView result_list;
    private RuntimeCache runtimeCache;
    /**
     * Keywords shown in the history grid, newest first. showHistory rebuilds this list from the
     * cache, and search rewrites it.
     */
    private List<String> histroy_lists = new ArrayList<String>();
    /**
     * One result list per tab, read directly by that tab's adapter. A single element whose view
     * type is -1 stands for "no results".
     */
    private List<WatchOrganizer> organizerList = new ArrayList<WatchOrganizer>();
    private List<Weibo> weiboList = new ArrayList<Weibo>();
    private List<News> newsList = new ArrayList<News>();
    private List<LoaclUser> userList = new ArrayList<LoaclUser>();
    /**
     * Selected tab. Every response handler compares against it and drops a reply that belongs to a
     * tab the user has since left.
     */
    private searchType currentType = searchType.organizer;
    /**
     * Last submitted keyword. Every refresh and load-more reuses it until the next search replaces
     * it.
     */
    private String currentKey;
    private HistoryAdapter historyAdapter;
    /**
     * The four result adapters are created on each first-page success, so each stays null until
     * its tab has loaded once. HistoryAdapter is created in onCreate.
     */
    private NewsAdapter newsAdapter;
    private WeiboAdapter weiboAdapter;
    private OrganizerAdapter organizerAdapter;
    private UserAdapter userAdapter;
    /**
     * Index of the last page merged into the current tab's list. All four tabs share it; it is
     * reset to 0 on each first-page success and incremented only when a next page brings items.
     * Example: after the first page, pageNo is 0 and load-more asks for pageno=1; a non-empty
     * reply sets it to 1, so the next request asks for 2.
     */
    private int pageNo = 0;
    private ImageView deleteView;
    private TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_search);
        searchEditText = (EditText) findViewById(R.id.newssearchEditText);
        searchView = (LinearLayout) findViewById(R.id.searchView);
        resultView = (LinearLayout) findViewById(R.id.resultView);
        refreshView = (BGARefreshLayout) findViewById(R.id.refresh);
        resultTab = (RadioGroup) findViewById(R.id.main_search_tab);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.searchTextView);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // A pull-down gesture and a call to beginRefreshing both land here. Search and tab
        // switches both call beginRefreshing, so each of them ends in the first-page loader for
        // the current tab with currentKey.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                switch (currentType) {
                    case organizer:
                        loadOrganizerData(currentKey);
                        break;
                    case moments:
                        loadWeiboData(currentKey);
                        break;
                    case news:
                        loadNewsData(currentKey);
                        break;
                    case friends:
                        loadUserData(currentKey);
                        break;
                }
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Load-more dispatches the same way as refresh but uses the next-page loaders,
                // which append rather than replace.
                switch (currentType) {
                    case organizer:
                        loadOrganizerMore(currentKey);
                        break;
                    case moments:
                        loadWeiboMore(currentKey);
                        break;
                    case news:
                        loadNewsMore(currentKey);
                        break;
                    case friends:
                        loadUserMore(currentKey);
                        break;
                }
                // Returning true keeps the layout in its loading-more state. The next-page
                // handlers end that state with endLoadingMore on success, failure or exception for
                // the current tab, and the tab listener ends it when the user switches tabs.
                return true;
            }
        });
        // History is stored under the name "main_history" as a list of strings, using
        // SearchHistoryCache as the key.
        runtimeCache = new RuntimeCache(this, "main_history");
        // Tapping the field brings back the history panel even while results are shown, and it
        // keeps the typed text.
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

            // Typing alone never starts a search. When the field becomes empty the screen switches
            // back to history and hides the submit and delete buttons; any text shows both
            // buttons.
            @Override
            public void afterTextChanged(Editable s) {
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
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Enter submits the trimmed text, and returning true consumes the key so the field does
        // not handle Enter itself. search ignores an empty key, so Enter on blank text changes
        // nothing.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String key = searchEditText.getText().toString().trim();
                    search(key);
                    return true;
                }
                return false;
            }
        });
        // The clear button shows history first. setText("") then fires afterTextChanged, which
        // shows history again and also hides the delete button; this listener does not hide that
        // button itself.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistory();
                submitView.setVisibility(View.GONE);
                searchEditText.setText("");
            }
        });
        // The submit button behaves like Enter: it searches the trimmed text, and a blank result
        // is ignored by search.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = searchEditText.getText().toString().trim();
                search(key);
            }
        });
        // History appears as a three-column grid. Each cell's tag holds its keyword so that
        // historyitemClick can search it.
        history_grid = (RecyclerView) findViewById(R.id.history_grid);
        history_grid.setLayoutManager(new GridLayoutManager(this, 3));
        history_grid.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter = new HistoryAdapter();
        history_grid.setAdapter(historyAdapter);

        // One vertical list serves every tab. Its adapter is swapped on each tab change and on
        // each first-page load.
        result_list = (RecyclerView) findViewById(R.id.main_search_rv);
        result_list.setLayoutManager(new LinearLayoutManager(this));

        // Switching tabs first ends any refresh or load-more still running, because replies for
        // the old tab return early and never end the indicators themselves. It then empties the
        // new tab's list before attaching that tab's adapter, so rows from an earlier search are
        // not shown while the new load runs.
        resultTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshView.endRefreshing();
                refreshView.endLoadingMore();
                switch (checkedId) {
                    case R.id.main_search_tab_organizer:
                        currentType = searchType.organizer;
                        organizerList.clear();
                        result_list.setAdapter(organizerAdapter);
                        break;
                    case R.id.main_search_tab_moments:
                        currentType = searchType.moments;
                        weiboList.clear();
                        result_list.setAdapter(weiboAdapter);
                        break;
                    case R.id.main_search_tab_news:
                        currentType = searchType.news;
                        newsList.clear();
                        result_list.setAdapter(newsAdapter);
                        break;
                    case R.id.main_search_tab_friends:
                        currentType = searchType.friends;
                        userList.clear();
                        result_list.setAdapter(userAdapter);
                        break;
                }
                // Fires the refresh delegate, which loads page 0 of the newly selected tab using
                // currentKey.
                refreshView.beginRefreshing();
            }
        });
        // The screen opens on the history panel with the soft keyboard raised on the search field.
        showHistory();
        KeyboardUtils.showKeyboard(searchEditText);
    }

    /**
     * Records the keyword, switches to the results panel and starts a first-page load of the
     * current tab. An empty key does nothing at all, so the panels and the saved history stay as
     * they were. Both callers trim the text before calling.
     */
    private void search(String key) {
        if (!key.equals("")) {
            currentKey = key;
            //存储历史记录
            if (histroy_lists.size() == 0) {
                // The first keyword of an empty history is simply added; the other branch handles
                // ordering and the size limit.
                histroy_lists.add(key);
            } else {
                // A repeated keyword is moved to the front instead of being added twice, which
                // keeps entries unique. Example: with history [b, a, c], searching "a" gives [a,
                // b, c].
                if (histroy_lists.contains(key)) {
                    histroy_lists.remove(key);
                }
                histroy_lists.add(0, key);
                // The trim happens after the insert, so the list holds at most nine keywords.
                // Adding a tenth makes the size 10, and index 9, the oldest entry, is removed.
                if (histroy_lists.size() >= 10) {
                    histroy_lists.remove(9);
                }
            }
            // The cache receives its own list rather than histroy_lists itself, because
            // showHistory later clears and refills histroy_lists.
            List<String> savelist = new ArrayList<String>(histroy_lists);
            runtimeCache.setValue(SearchHistoryCache.class, savelist);

            // The panels switch before the refresh starts, so the loading indicator appears inside
            // the visible results panel.
            searchView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            // Any running load is ended before beginRefreshing, so a new search restarts the
            // current tab's first-page load with the new currentKey.
            refreshView.endRefreshing();
            refreshView.endLoadingMore();
            refreshView.beginRefreshing();
            // Hides the soft keyboard using the decor view's window token, so it works whichever
            // view holds focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

            }
        }
    }

    /**
     * 展示搜索历史
     */
    private void showHistory() {
        // Ends both refresh indicators before the results panel is hidden. Requests already in
        // flight are not cancelled, so a late reply still fills the hidden list if the tab has not
        // changed.
        refreshView.endRefreshing();
        refreshView.endLoadingMore();
        resultView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        // The in-memory list is always replaced by the cached copy, which makes the cache the
        // source of truth. A null value means nothing has been saved yet and leaves the grid
        // empty.
        histroy_lists.clear();
        List<String> value = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if (null != value) {
            histroy_lists.addAll(value);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 加载新闻搜索结果
     */
    private void loadNewsData(String key) {
        // Requests page 0 for the key. On success the handler replaces newsList instead of
        // appending to it and attaches a new adapter.
        Request<List<News>> request = new CBSUserRequest<>(String.format(url_news, Global.getServerHost(), key, 0));
        request.setDecoder(new GsonDecoder<List<News>>(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {

            @Override
            public void onSuccess(List<News> mNewsList) {
                // A reply for a tab the user has left is dropped. That tab's indicator is not
                // touched here because the tab change already ended it.
                if (currentType != searchType.news) {
                    return;
                }
                refreshView.endRefreshing();
                newsList.clear();
                // Resets the shared page counter so that the next load-more asks for page 1.
                pageNo = 0;
                // An empty first page becomes one placeholder item with view type -1, which
                // NewsAdapter renders as the "no news found" row.
                if (mNewsList.size() == 0) {
                    News none = new News();
                    none.setViewtype(-1);
                    newsList.add(none);
                } else {
                    newsList.addAll(mNewsList);
                }
                // A new adapter is attached instead of notifying the old one. This also covers the
                // case where newsAdapter has never been created.
                newsAdapter = new NewsAdapter();
                result_list.setAdapter(newsAdapter);
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.news) {
                    return;
                }
                // The error body is parsed as an ErrorResponse JSON object, and its message is
                // shown in a toast.
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception) {
                if (currentType != searchType.news) {
                    return;
                }
                // In the news handlers super.onException runs after the tab check. The organizer,
                // moments and friends handlers call it before the check.
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadNewsMore(String key) {
        // Asks for the page after pageNo. pageNo changes only on a non-empty reply, so after an
        // empty or failed reply the next attempt requests the same page number again.
        Request<List<News>> request = new CBSUserRequest<>(String.format(url_news, Global.getServerHost(), key, pageNo + 1));
        request.setDecoder(new GsonDecoder<List<News>>(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {

            @Override
            public void onSuccess(List<News> mNewsList) {
                if (currentType != searchType.news) {
                    return;
                }
                refreshView.endLoadingMore();
                // An empty page means there are no more results: a toast is shown and the list is
                // left as it is.
                if (mNewsList.size() == 0) {
                    Toast.show("没有更多了");
                } else {
                    pageNo++;
                    newsList.addAll(mNewsList);
                    // Appends in place and notifies the existing adapter, which is the one
                    // attached by the last first-page load.
                    newsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.news) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception exception) {
                if (currentType != searchType.news) {
                    return;
                }
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadOrganizerData(String key) {
        // Follows the same flow as loadNewsData against the organizer endpoint and fills
        // organizerList. WatchOrganizer's setter is named setViewType, while the other entities
        // use setViewtype.
        Request<List<WatchOrganizer>> request = new CBSUserRequest<>(String.format(url_organizer, Global.getServerHost(), key, 0));
        request.setDecoder(new GsonDecoder<List<WatchOrganizer>>(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {

            @Override
            public void onSuccess(List<WatchOrganizer> mOrganizerList) {
                if (currentType != searchType.organizer) {
                    return;
                }
                refreshView.endRefreshing();
                organizerList.clear();
                pageNo = 0;
                if (mOrganizerList.size() == 0) {
                    WatchOrganizer none = new WatchOrganizer();
                    // The placeholder with view type -1 renders as the "no organizers found" row,
                    // with an organizer-specific icon.
                    none.setViewType(-1);
                    organizerList.add(none);
                } else {
                    organizerList.addAll(mOrganizerList);
                }
                organizerAdapter = new OrganizerAdapter();
                result_list.setAdapter(organizerAdapter);
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.organizer) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception) {
                // super.onException runs before the tab check, so it is called even for a reply to
                // a tab the user has left. Only the toast and endRefreshing depend on the tab.
                super.onException(request, exception);
                if (currentType != searchType.organizer) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadOrganizerMore(String key) {
        // Loads the next organizer page; it follows the same paging rules as loadNewsMore.
        Request<List<WatchOrganizer>> request = new CBSUserRequest<>(String.format(url_organizer, Global.getServerHost(), key, pageNo + 1));
        request.setDecoder(new GsonDecoder<List<WatchOrganizer>>(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {

            @Override
            public void onSuccess(List<WatchOrganizer> mOrganizerList) {
                if (currentType != searchType.organizer) {
                    return;
                }
                refreshView.endLoadingMore();
                if (mOrganizerList.size() == 0) {
                    Toast.show("没有更多了");
                } else {
                    // pageNo is incremented before the items are appended, and only when the page
                    // is non-empty.
                    pageNo++;
                    organizerList.addAll(mOrganizerList);
                    organizerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.organizer) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                if (currentType != searchType.organizer) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadWeiboData(String key) {
        // The moments tab uses the weibo endpoint and fills weiboList, replacing it on each
        // first-page success.
        Request<List<Weibo>> request = new CBSUserRequest<>(String.format(url_weibo, Global.getServerHost(), key, 0));
        request.setDecoder(new GsonDecoder<List<Weibo>>(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {

            @Override
            public void onSuccess(List<Weibo> mWeiboList) {
                if (currentType != searchType.moments) {
                    return;
                }
                refreshView.endRefreshing();
                weiboList.clear();
                pageNo = 0;
                // An empty reply becomes the single placeholder that WeiboAdapter renders as "no
                // moments found".
                if (mWeiboList.size() == 0) {
                    Weibo none = new Weibo();
                    none.setViewtype(-1);
                    weiboList.add(none);
                } else {
                    weiboList.addAll(mWeiboList);
                }
                weiboAdapter = new WeiboAdapter();
                result_list.setAdapter(weiboAdapter);
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.moments) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                if (currentType != searchType.moments) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadWeiboMore(String key) {
        // Loads the next moments page using the shared pageNo. An empty page shows the "no more"
        // toast and leaves pageNo unchanged.
        Request<List<Weibo>> request = new CBSUserRequest<>(String.format(url_weibo, Global.getServerHost(), key, pageNo + 1));
        request.setDecoder(new GsonDecoder<List<Weibo>>(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {

            @Override
            public void onSuccess(List<Weibo> mWeiboList) {
                if (currentType != searchType.moments) {
                    return;
                }
                refreshView.endLoadingMore();
                if (mWeiboList.size() == 0) {
                    Toast.show("没有更多了");
                } else {
                    pageNo++;
                    weiboList.addAll(mWeiboList);
                    weiboAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.moments) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                if (currentType != searchType.moments) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadUserData(String key) {
        // The friends tab searches by nickname and fills userList. An empty reply becomes the "no
        // friends found" placeholder.
        Request<List<LoaclUser>> request = new CBSUserRequest<>(String.format(url_user, Global.getServerHost(), key, 0));
        request.setDecoder(new GsonDecoder<List<LoaclUser>>(new TypeToken<List<LoaclUser>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<LoaclUser>>() {

            @Override
            public void onSuccess(List<LoaclUser> mUserList) {
                if (currentType != searchType.friends) {
                    return;
                }
                refreshView.endRefreshing();
                userList.clear();
                pageNo = 0;
                if (mUserList.size() == 0) {
                    LoaclUser none = new LoaclUser();
                    none.setViewtype(-1);
                    userList.add(none);
                } else {
                    userList.addAll(mUserList);
                }
                userAdapter = new UserAdapter();
                result_list.setAdapter(userAdapter);
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.friends) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                if (currentType != searchType.friends) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadUserMore(String key) {
        // Loads the next page of nickname matches and appends it through the existing userAdapter.
        Request<List<LoaclUser>> request = new CBSUserRequest<>(String.format(url_user, Global.getServerHost(), key, pageNo + 1));
        request.setDecoder(new GsonDecoder<List<LoaclUser>>(new TypeToken<List<LoaclUser>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<LoaclUser>>() {

            @Override
            public void onSuccess(List<LoaclUser> mUserList) {
                if (currentType != searchType.friends) {
                    return;
                }
                refreshView.endLoadingMore();
                if (mUserList.size() == 0) {
                    Toast.show("没有更多了");
                } else {
                    pageNo++;
                    userList.addAll(mUserList);
                    userAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorInfo) {
                if (currentType != searchType.friends) {
                    return;
                }
                Gson gson = new Gson();
                ErrorResponse errorResponse = gson.fromJson(errorInfo, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                if (currentType != searchType.friends) {
                    return;
                }
                Toast.show("获取数据失败");
                refreshView.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * search runs before setText, so the results panel is already showing when afterTextChanged
     * fires with non-empty text; that callback then only reveals the submit and delete buttons.
     * The caret is then moved to the end of the keyword.
     */
    private View.OnClickListener historyitemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                String history = (String) view.getTag();
                search(history);
                searchEditText.setText(history);
                searchEditText.setSelection(history.length());
            }
        }
    };

    /**
     * A shared post opens the news discussion screen for the news id carried by the Weibo item,
     * not for the post's own id.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo item = (Weibo) view.getTag();
            Intent intent = new Intent(MainSearchActivity.this, NewsDiscussionListActivity.class);
            intent.putExtra("subjectId", item.getNewsid());
            startActivity(intent);

        }
    };
    /**
     * For a video post, the first picture entry holds the video URL. It is turned into a full path
     * and passed to the player under "path".
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo item = (Weibo) view.getTag();
            Intent intent = new Intent(MainSearchActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(item.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };
    /**
     * Serves both the post's own topic label and the original's label. Each label's tag is the
     * Weibo whose topic id is opened, and bind clears the tag when no topic is shown.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo item = (Weibo) view.getTag();
            Intent intent = new Intent(MainSearchActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", item.getWeibotopic().getId());
            startActivity(intent);
        }
    };
    /**
     * Opens the profile of the LoaclUser that UserAdapter stored as the row's tag. Only UserHolder
     * rows attach this listener, so placeholder rows never reach it.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LoaclUser item = (LoaclUser) view.getTag();
            Intent intent = new Intent(MainSearchActivity.this, OrganizerAndUserHomeActivity.class);
            intent.putExtra("userid", item.getId());
            startActivity(intent);
        }
    };

    /**
     * Used by both the post text and the quoted original's text. A plain tap opens the detail of
     * whichever Weibo is in the view's tag.
     */
    private TextViewForFullHtml.OnClickListener weiboContentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo item = (Weibo) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", item.getId());
                startActivity(intent);
            }
        }

        // A tapped link passes its text to the profile screen as a nickname rather than an id. A
        // null tag, which is set for deleted content, blocks this path too.
        @Override
        public void onHref(View view, String s) {
            if (view.getTag() != null) {
                Intent intent = new Intent(MainSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", s);
                startActivity(intent);
            }
        }
    };
    /**
     * The quote block's tag is the original post, so this opens the original's detail rather than
     * the repost's.
     */
    private View.OnClickListener weiboOrginClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo item = (Weibo) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", item.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * A tap on the row itself opens the post's own detail. Deleted posts have a null tag, so the
     * tap does nothing.
     */
    private View.OnClickListener weiboItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo item = (Weibo) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", item.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * The author area opens the poster's profile by the id of the item's weibouser.
     */
    private View.OnClickListener weiboUserClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo item = (Weibo) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", item.getWeibouser().getId());
                startActivity(intent);
            }
        }
    };
    /**
     * Organizer rows open the same home activity as user rows, keyed by "userid" with the
     * organizer's id.
     */
    private View.OnClickListener organizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                WatchOrganizer item = (WatchOrganizer) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", item.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * A news row opens the discussion list for that news id, taken from the tag set by
     * NewsAdapter.
     */
    private View.OnClickListener newsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                News item = (News) view.getTag();
                Intent intent = new Intent(MainSearchActivity.this, NewsDiscussionListActivity.class);
                intent.putExtra("subjectId", item.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * The listener is attached once per holder. The keyword comes from the tag that is updated at
     * each bind, so recycled holders still search the right text.
     */
    private class HistoryHolder extends RecyclerView.ViewHolder {
        private TextView historyView;

        public HistoryHolder(View itemView) {
            super(itemView);
            historyView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(historyitemClick);
        }
    }

    /**
     * Shared "no results" row for every result tab; each adapter sets its own icon and message at
     * bind. It has no click listener.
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

    /**
     * Views for one news row; the cover view is looked up as a RoundImageView, and the row click
     * goes to newsClick.
     */
    private class NewsHolder extends RecyclerView.ViewHolder {
        private ImageView coverImageView;
        private TextView titleView;
        private TextView commentcountView;
        private TextView collectView;
        private TextView timeView;
        private TextView readcountView;

        public NewsHolder(View itemView) {
            super(itemView);
            coverImageView = (RoundImageView) itemView.findViewById(R.id.coverImageView);
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            commentcountView = (TextView) itemView.findViewById(R.id.commentcountView);
            collectView = (TextView) itemView.findViewById(R.id.collectView);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            readcountView = (TextView) itemView.findViewById(R.id.readcountView);
            itemView.setOnClickListener(newsClick);
        }
    }

    /**
     * Holds the views for a post and for its quoted original. Listeners are attached once here and
     * rely on the tags set in WeiboAdapter.onBindViewHolder, where a null tag turns a click into a
     * no-op.
     */
    private class WeiboHolder extends RecyclerView.ViewHolder {
        private WrapHeightGridView referenceimageGridView;
        private AtTextView referencecontentView;
        private WrapHeightGridView imageGridView;
        private AtTextView contentView;
        private TextView lastTimeView;
        private TextView nicknameView;
        private ImageView avatarlabelView;
        private ImageView avatarView;
        private LinearLayout userView;
        private LinearLayout weiboOrginView;
        private TextView topiclabelView;
        private TextView orgintopiclabelView;
        private FrameLayout videoView;
        private ImageView videopreView;
        private FrameLayout originvideoView;
        private ImageView originvideopreView;
        private LinearLayout shareView;
        private ImageView shareImageView;
        private TextView shareTitleView;
        private LinearLayout originshareView;
        private ImageView originshareImageView;
        private TextView originshareTitleView;

        public WeiboHolder(View itemView) {
            super(itemView);
            referenceimageGridView = (WrapHeightGridView) itemView.findViewById(R.id.item_weibo_reference_image);
            referencecontentView = (AtTextView) itemView.findViewById(R.id.item_weibo_reference_content);
            imageGridView = (WrapHeightGridView) itemView.findViewById(R.id.item_weibo_image);
            contentView = (AtTextView) itemView.findViewById(R.id.item_weibo_content);
            lastTimeView = (TextView) itemView.findViewById(R.id.item_weibo_lastTime);
            nicknameView = (TextView) itemView.findViewById(R.id.item_weibo_nickname);
            avatarlabelView = (ImageView) itemView.findViewById(R.id.item_weibo_avatar_label);
            avatarView = (ImageView) itemView.findViewById(R.id.item_weibo_avatar);
            userView = (LinearLayout) itemView.findViewById(R.id.item_weibo_user);
            weiboOrginView = (LinearLayout) itemView.findViewById(R.id.item_weibo_orgin);
            topiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = (FrameLayout) itemView.findViewById(R.id.item_weibo_video);
            videopreView = (ImageView) itemView.findViewById(R.id.item_weibo_video_pre);
            originvideoView = (FrameLayout) itemView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = (ImageView) itemView.findViewById(R.id.item_weibo_origin_video_pre);
            shareView = (LinearLayout) itemView.findViewById(R.id.item_share);
            shareImageView = (ImageView) itemView.findViewById(R.id.item_share_img);
            shareTitleView = (TextView) itemView.findViewById(R.id.item_share_title);
            originshareView = (LinearLayout) itemView.findViewById(R.id.item_weibo_share);
            originshareImageView = (ImageView) itemView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = (TextView) itemView.findViewById(R.id.item_weibo_share_title);
            itemView.setOnClickListener(weiboItemClick);
            weiboOrginView.setOnClickListener(weiboOrginClick);
            userView.setOnClickListener(weiboUserClick);
            contentView.setOnClickListener(weiboContentClick);
            referencecontentView.setOnClickListener(weiboContentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            shareView.setOnClickListener(shareClick);
        }
    }

    /**
     * Views for one organizer row; the row click goes to organizerClick, which reads the tag set
     * at bind.
     */
    private class OrganizerHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private ImageView labelView;
        private TextView nameView;
        private ImageView subtypeView;
        private TextView lastTimeView;
        private TextView watchedNumView;
        private ImageView recommendView;

        public OrganizerHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_image);
            labelView = (ImageView) itemView.findViewById(R.id.item_label);
            nameView = (TextView) itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView) itemView.findViewById(R.id.item_origanizer_subtype);
            lastTimeView = (TextView) itemView.findViewById(R.id.item_origanizer_lastTime);
            watchedNumView = (TextView) itemView.findViewById(R.id.item_origanizer_watchedNum);
            recommendView = (ImageView) itemView.findViewById(R.id.item_origanizer_label_recommend);
            itemView.setOnClickListener(organizerClick);
        }
    }

    /**
     * Views for one nickname match. The avatar view ids are shared with the post layout's ids.
     */
    private class UserHolder extends RecyclerView.ViewHolder {
        private TextView nicknameView;
        private ImageView avatarlabelView;
        private ImageView avatarView;

        public UserHolder(View itemView) {
            super(itemView);
            nicknameView = (TextView) itemView.findViewById(R.id.item_friend_nickname);
            avatarlabelView = (ImageView) itemView.findViewById(R.id.item_weibo_avatar_label);
            avatarView = (ImageView) itemView.findViewById(R.id.item_weibo_avatar);
            itemView.setOnClickListener(userClick);
        }
    }

    /**
     * Reads histroy_lists directly, so any change to that list must be followed by a notify call,
     * as showHistory does.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HistoryHolder viewHolder = (HistoryHolder) holder;
            viewHolder.historyView.setText(histroy_lists.get(position));
            viewHolder.itemView.setTag(histroy_lists.get(position));
        }

        @Override
        public int getItemCount() {
            return histroy_lists.size();
        }
    }

    /**
     * The view type is read from each item: 0 is a real organizer and -1 is the placeholder. Any
     * other value gets a NoneHolder that onBindViewHolder leaves unbound.
     */
    private class OrganizerAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return organizerList.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return organizerList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            WatchOrganizer item = organizerList.get(position);
            if (item.getViewType() == 0) {
                OrganizerHolder viewHolder = (OrganizerHolder) holder;
                CBSGlide.with(MainSearchActivity.this).
                        load(QiniuPath.getQiniuPath(item.getAvatar())).
                        error(R.mipmap.cbs_user_default_avatar).
                        transform(new GlideCircleTransform(MainSearchActivity.this)).
                        into(viewHolder.avatarView);
                viewHolder.nameView.setText(item.getNickName());
                // The recommend badge is shown only for organizers whose issuperior value equals
                // the Superior type and is hidden otherwise, which also resets recycled rows.
                if (item.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    viewHolder.recommendView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.recommendView.setVisibility(View.GONE);
                }
                // Maps the six loft and club subtypes to their tag icons. Any other subtype value
                // falls through to the association icon.
                if (item.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (item.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (item.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (item.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (item.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (item.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    viewHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                // A last-action time of 0 reads as no new activity. Otherwise DateUtils gives a
                // relative description, followed by the same suffix.
                viewHolder.lastTimeView.setText((item.getLastactiontime() == 0 ? "没" : DateUtils.description(item.getLastactiontime())) + " 有新动态");
                viewHolder.watchedNumView.setText(item.getWatchedlistcount() + " 鸽友已关注");
                viewHolder.itemView.setTag(item);
            } else if (item.getViewType() == -1) {
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.iconView.setImageResource(R.mipmap.icon_search_none_organizer);
                viewHolder.descView.setText("抱歉，没有找到相关主办方");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = getLayoutInflater().inflate(R.layout.item_organizer_pop, parent, false);
                return new OrganizerHolder(view);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }

        }
    }

    private class WeiboAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = getLayoutInflater().inflate(R.layout.item_weibo_notification, parent, false);
                return new WeiboHolder(view);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // origin is final so that the touch listener created below can capture it; user and
            // origin are only used inside the view-type-0 branch.
            Weibo item = weiboList.get(position);
            WeiboUser user = item.getWeibouser();
            final Weibo origin = item.getOrigin();
            if (item.getViewtype() == 0) {
                WeiboHolder viewHolder = (WeiboHolder) holder;
                CBSGlide.with(MainSearchActivity.this)
                        .load(QiniuPath.getQiniuPath(user.getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(MainSearchActivity.this))
                        .into(viewHolder.avatarView);
                // Only users with the normal role get a sex badge: sex 0 shows the female icon and
                // any other value the male icon. Other roles hide the badge.
                if (user.getRoleId() == UserRoleidType.nomal.getValue()) {
                    viewHolder.avatarlabelView.setVisibility(View.VISIBLE);
                    viewHolder.avatarlabelView.setImageResource(user.getSex() == 0 ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
                } else {
                    viewHolder.avatarlabelView.setVisibility(View.GONE);
                }
                viewHolder.nicknameView.setText(user.getNickName());
                viewHolder.lastTimeView.setText(DateUtils.description(item.getTimestamp()));
                // isvalid equal to 1 marks a live post. Any other value renders the row as
                // deleted, with its click tags cleared.
                if (item.getIsvalid() == 1) {
                    if (TextUtils.isEmpty(item.getContent())) {
                        viewHolder.contentView.setVisibility(View.GONE);
                    } else {
                        viewHolder.contentView.loadContent(item.getContent());
                        viewHolder.contentView.setVisibility(View.VISIBLE);
                    }
                    //分享
                    if (item.getWeibotype() == 2) {
                        // Type 2 is a share card showing the linked news title and image. The
                        // image path is wrapped in LimitShortUrl and loaded through
                        // QiniuUrlLoader.
                        viewHolder.shareTitleView.setText(item.getNewstitle());
                        Glide.with(MainSearchActivity.this).using(new QiniuUrlLoader(MainSearchActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(item.getNewsimage()))).into(viewHolder.shareImageView);
                        viewHolder.shareView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.shareView.setVisibility(View.GONE);
                    }
                    //图片
                    List<Picture> pictures = new ArrayList<Picture>();
                    // Copies the pictures into a new list before passing them to the grid adapter;
                    // getPictures must not return null here.
                    pictures.addAll(item.getPictures());
                    // Type 1 with at least one entry is a video, and only the preview of the first
                    // entry is shown. Type 0 with entries is an image grid. Any other combination
                    // hides both.
                    if (item.getWeibotype() == 1 && pictures.size() > 0) {
                        viewHolder.imageGridView.setVisibility(View.GONE);
                        viewHolder.videoView.setVisibility(View.VISIBLE);
                        Glide.with(MainSearchActivity.this).load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl())).into(viewHolder.videopreView);
                    } else if (item.getWeibotype() == 0 && pictures.size() > 0) {
                        viewHolder.videoView.setVisibility(View.GONE);
                        viewHolder.imageGridView.setVisibility(View.VISIBLE);
                        viewHolder.imageGridView.setAdapter(new ImageAdapter(MainSearchActivity.this, pictures, item.getContent(), true));
                    } else {
                        viewHolder.imageGridView.setVisibility(View.GONE);
                        viewHolder.videoView.setVisibility(View.GONE);
                    }
                    //潮动活动
                    if (item.getWeibotopicid() != 0 && item.getWeibotopic() != null && item.getOrigin() == null) {
                        viewHolder.topiclabelView.setText("来自于活动:" + item.getWeibotopic().getTitle());
                        viewHolder.topiclabelView.setVisibility(View.VISIBLE);
                        viewHolder.topiclabelView.setTag(item);
                    } else {
                        viewHolder.topiclabelView.setText("");
                        viewHolder.topiclabelView.setVisibility(View.GONE);
                        viewHolder.topiclabelView.setTag(null);
                    }
                    //引用微博
                    if (origin != null) {
                        // Reposts show the quote block. What is inside it depends on whether the
                        // original is still valid.
                        viewHolder.weiboOrginView.setVisibility(View.VISIBLE);
                        //微博是否已被删除
                        if (origin.getIsvalid() == 1) {
                            // The quoted text is the original author's nickname prefixed with "@",
                            // then " :" and the original content.
                            viewHolder.referencecontentView.loadContent("@" + item.getOrigin().getWeibouser().getNickName() + " :" + origin.getContent());
                            if (origin.getWeibotype() == 2) {
                                viewHolder.originshareTitleView.setText(origin.getNewstitle());
                                Glide.with(MainSearchActivity.this).using(new QiniuUrlLoader(MainSearchActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage()))).into(viewHolder.originshareImageView);
                                viewHolder.originshareView.setVisibility(View.VISIBLE);
                                viewHolder.originshareView.setTag(origin);
                            } else {
                                viewHolder.originshareView.setVisibility(View.GONE);
                            }
                            List<Picture> originpictures = new ArrayList<Picture>();
                            originpictures.addAll(origin.getPictures());
                            if (origin.getWeibotype() == 1 && originpictures.size() > 0) {
                                viewHolder.referenceimageGridView.setVisibility(View.GONE);
                                viewHolder.originvideoView.setVisibility(View.VISIBLE);
                                Glide.with(MainSearchActivity.this).load(QiniuPath.getQiniuVideoPrePath(originpictures.get(0).getUrl())).into(viewHolder.originvideopreView);
                            } else if (origin.getWeibotype() == 0 && originpictures.size() > 0) {
                                viewHolder.originvideoView.setVisibility(View.GONE);
                                viewHolder.referenceimageGridView.setVisibility(View.VISIBLE);
                                viewHolder.referenceimageGridView.setAdapter(new ImageAdapter(MainSearchActivity.this, originpictures, origin.getContent(), false));
                            } else {
                                viewHolder.referenceimageGridView.setVisibility(View.GONE);
                                viewHolder.originvideoView.setVisibility(View.GONE);
                            }
                            // Opens the original's detail on ACTION_UP and returns false, so the
                            // grid still receives the touch. Each bind replaces the previous
                            // listener, so a recycled row never opens an earlier post.
                            viewHolder.referenceimageGridView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        Intent intent = new Intent(MainSearchActivity.this, MomentsDetailActivity.class);
                                        intent.putExtra("subjectId", origin.getId());
                                        startActivity(intent);
                                    }
                                    return false;
                                }

                            });
                            // These tags let weiboContentClick and weiboOrginClick open the
                            // original from either the quote text or the quote block.
                            viewHolder.referencecontentView.setTag(origin);
                            viewHolder.weiboOrginView.setTag(origin);
                            //原微博潮动活动
                            if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
                                viewHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                                viewHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                                viewHolder.orgintopiclabelView.setTag(origin);
                            } else {
                                viewHolder.orgintopiclabelView.setText("");
                                viewHolder.orgintopiclabelView.setVisibility(View.GONE);
                                viewHolder.orgintopiclabelView.setTag(null);
                            }
                        } else {
                            // For a deleted original, placeholder text replaces the quote, its
                            // media is hidden and its tags are set to null, so taps on the quote
                            // do nothing. The quote block itself stays visible.
                            viewHolder.referencecontentView.setVisibility(View.VISIBLE);
                            viewHolder.referencecontentView.loadContent("该内容已被删除");
                            viewHolder.referenceimageGridView.setVisibility(View.GONE);
                            viewHolder.referencecontentView.setTag(null);
                            viewHolder.weiboOrginView.setTag(null);
                            viewHolder.orgintopiclabelView.setText("");
                            viewHolder.orgintopiclabelView.setVisibility(View.GONE);
                            viewHolder.orgintopiclabelView.setTag(null);
                            viewHolder.originvideoView.setVisibility(View.GONE);
                            viewHolder.originshareView.setVisibility(View.GONE);
                            viewHolder.originshareView.setTag(null);
                        }
                    } else {
                        viewHolder.weiboOrginView.setVisibility(View.GONE);
                    }
                    // The tags are set after the branches above, so every shared listener sees
                    // this row's item even in a recycled holder.
                    viewHolder.userView.setTag(item);
                    viewHolder.itemView.setTag(item);
                    viewHolder.contentView.setTag(item);
                    viewHolder.videoView.setTag(item);
                    viewHolder.shareView.setTag(item);
                } else {
                    // A deleted post keeps its author header but shows placeholder text, hides its
                    // media and nulls every tag that a listener reads.
                    viewHolder.contentView.setVisibility(View.VISIBLE);
                    viewHolder.contentView.loadContent("该内容已删除");
                    viewHolder.imageGridView.setVisibility(View.GONE);
                    viewHolder.weiboOrginView.setVisibility(View.GONE);
                    viewHolder.itemView.setTag(null);
                    viewHolder.contentView.setTag(null);
                    viewHolder.userView.setTag(null);
                    viewHolder.videoView.setTag(null);
                    viewHolder.videoView.setVisibility(View.GONE);
                    viewHolder.shareView.setTag(null);
                    viewHolder.shareView.setVisibility(View.GONE);
                }
            } else if (item.getViewtype() == -1) {
                // The moments placeholder uses its own icon and message in the shared NoneHolder.
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.iconView.setImageResource(R.mipmap.icon_search_none_moments);
                viewHolder.descView.setText("抱歉，没有找到相关鸽友圈动态");
            }
        }

        @Override
        public int getItemViewType(int position) {
            return weiboList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return weiboList.size();
        }
    }

    private class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type 0 inflates a news row; any other value inflates the shared "no results" row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.item_newsinfo, parent, false);
                return new NewsHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            News item = newsList.get(position);
            if (item.getViewtype() == 0) {
                NewsHolder viewHolder = (NewsHolder) holder;
                viewHolder.titleView.setText(item.getTitle());
                // The timestamp is formatted as year-month-day hour:minute. The collect count
                // below is the size of newstars, so newstars must be non-null.
                viewHolder.timeView.setText(F.Date.format(item.getTimestamp(), "yyyy-MM-dd HH:mm"));
                viewHolder.commentcountView.setText("" + item.getCommentcount());
                viewHolder.collectView.setText("" + item.getNewstars().size());
                viewHolder.readcountView.setText("" + item.getReadcount());
                CBSGlide.with(MainSearchActivity.this)
                        .load(QiniuPath.getQiniuPath(item.getImage()))
                        .into(viewHolder.coverImageView);
                viewHolder.itemView.setTag(item);
            } else if (item.getViewtype() == -1) {
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.iconView.setImageResource(R.mipmap.icon_search_none_news);
                viewHolder.descView.setText("抱歉，没有找到相关新闻");
            }
        }

        @Override
        public int getItemViewType(int position) {
            return newsList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }
    }

    private class UserAdapter extends RecyclerView.Adapter {

        /**
         * The view type comes from each LoaclUser, and the value is 0 for a match or -1 for the
         * placeholder that the loader added.
         */
        @Override
        public int getItemViewType(int position) {
            return userList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoaclUser item = userList.get(position);
            if (item.getViewtype() == 0) {
                UserHolder viewHolder = (UserHolder) holder;
                CBSGlide.with(MainSearchActivity.this)
                        .load(QiniuPath.getQiniuPath(item.getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(MainSearchActivity.this))
                        .into(viewHolder.avatarView);
                // Applies the same role and sex badge rule as the moments rows: only normal-role
                // users get a badge, and sex 0 selects the female icon.
                if (item.getRoleId() == UserRoleidType.nomal.getValue()) {
                    viewHolder.avatarlabelView.setVisibility(View.VISIBLE);
                    viewHolder.avatarlabelView.setImageResource(item.getSex() == 0 ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
                } else {
                    viewHolder.avatarlabelView.setVisibility(View.GONE);
                }
                viewHolder.nicknameView.setText(item.getNickName());
                viewHolder.itemView.setTag(item);
            } else if (item.getViewtype() == -1) {
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.iconView.setImageResource(R.mipmap.icon_search_none_friend);
                viewHolder.descView.setText("抱歉，没有找到相关鸽友");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.item_search_friends, parent, false);
                return new UserHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }

        }
    }

    /**
     * Tabs of the results panel. The radio listener maps each button to one value, and the refresh
     * delegate maps each value to its pair of loaders.
     */
    private enum searchType {
        organizer, moments, news, friends
    }

}
