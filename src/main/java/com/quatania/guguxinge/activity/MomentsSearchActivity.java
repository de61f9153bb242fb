/*
 * Runs a keyword search over moments (Weibo items), with a panel of recent keys and a paged result
 * list. Pressing Enter, tapping submit or tapping a saved key puts that key at the front of a
 * recent-first list saved through RuntimeCache. It then hides the history panel and starts the
 * refresh layout, whose delegate calls loadData for page 0 and loadMore for later pages. Results
 * go into the shared weibos list bound by WeiboAdapter, which shows one placeholder row of view
 * type -1 when a search finds nothing. Each row wires follow, like, comment, forward, share and
 * delete actions; these call the server, change the bound Weibo in place and then rebind the whole
 * adapter.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MomentMoreDialogFragment;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboCollection;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.SexType;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.type.WeiboTopicStatusType;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Two panels share one screen: historyView (the saved-key grid) and refreshLayout (the result
 * list). showHistory and the three search triggers switch between them by toggling the visibility
 * of both.
 */
public class MomentsSearchActivity extends CBSActivity{
    private ImageView deleteView;
    private TextView submitView;
    private EditText inputView;
    private LinearLayout historyView;
    private RecyclerView historyListView;
    private HistoryAdapter historyAdapter;
    private BGARefreshLayout refreshLayout;
    private RecyclerView listView;
    private WeiboAdapter adapter;
    private RuntimeCache runtimeCache;
    /**
     * Format arguments are host, percent-encoded key and zero-based page number, with the page
     * size fixed at 20. For example, host H, key "dove" and page 1 give
     * "H/weibo/api/v1/weibos?key=dove&pageno=1&pagesize=20".
     */
    private String dataUrl = "%s/weibo/api/v1/weibos?key=%s&pageno=%d&pagesize=20";
    /**
     * "{uid}" is not a format specifier, so String.format only fills the leading %s with the host
     * and leaves "{uid}" in the URL unchanged.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    /**
     * The %d takes the id of the WatchRelation to remove, which unWatchClick finds in the author's
     * watched list.
     */
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
    private String collectionUrl="%s/weibo/api/v1/users/{uid}/weibocollections";
    /**
     * The %d takes the WeiboCollection id that was found for the current user while binding the
     * row.
     */
    private String uncollectionUrl="%s/weibo/api/v1/weibocollections/%d";
    /**
     * The %d takes the id of the moment being deleted from the "more" dialog.
     */
    private String deleteUrl="%s/weibo/api/v1/weibos/%d";
    /**
     * Keys in most-recent-first order, read by HistoryAdapter. showHistory replaces this list with
     * the cached copy, so in-memory edits persist only because every change is also written to
     * runtimeCache.
     */
    private List<String> histories = new ArrayList<>();
    /**
     * This same list instance is passed to WeiboAdapter, so every clear or add here followed by
     * notifyDataSetChanged is how the result list changes.
     */
    private List<Weibo> weibos = new ArrayList<>();
    /**
     * Set from the "iswatch" intent extra. When it is 1, both page requests add "&iswatched=1";
     * any other value leaves the query unfiltered.
     */
    private int iswatch = 0;
    /**
     * The last result page loaded successfully. A fresh search resets it to 0, and loadMore raises
     * it only when the server returns items.
     */
    private int pageno = 0;

    /**
     * Binds the views, installs every input and refresh listener, sets up both RecyclerViews and
     * ends by showing the saved history. The listeners call showHistory, which uses
     * historyAdapter, so they depend on the adapter being created here before any user input can
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_search);
        // Read once here. A missing extra falls back to 0, which means no filter is added to the
        // search URL.
        iswatch = getIntent().getIntExtra("iswatch",0);
        inputView = (EditText)findViewById(R.id.competition_search_input);
        deleteView = (ImageView)findViewById(R.id.competition_search_delete);
        submitView = (TextView)findViewById(R.id.competition_search_submit);
        historyView = (LinearLayout)findViewById(R.id.competition_search_history);
        historyListView = (RecyclerView)findViewById(R.id.competition_search_history_list);
        refreshLayout = (BGARefreshLayout)findViewById(R.id.competition_search_loading);
        listView = (RecyclerView)findViewById(R.id.competition_search_result);
        // Searches saved under the name "moments_search_history" outlive this activity. The list
        // itself is stored and read under the SearchHistoryCache.class key.
        runtimeCache = new RuntimeCache(this, "moments_search_history");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the input always brings back the history panel. This happens even while results
        // are shown, because showHistory ends any pending refresh and hides the result list.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field means there is no search, so the history panel returns and submit
                // is hidden. INVISIBLE, not GONE, keeps the delete icon's space so the field does
                // not resize.
                if(s.toString().equals("")){
                    showHistory();
                    submitView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.INVISIBLE);
                }else{
                    submitView.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed (returns true) even when the field is empty, so the key never
                // reaches the default handler. Other keys return false and are processed as usual.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    String key = inputView.getText().toString();
                    if(!key.equals("")) {
                        // Moves the key to the front without duplicates. For example, with [a,b,c]
                        // a search for "b" gives [b,a,c]. If the list holds nine keys, a new key
                        // makes ten and index 9 (the oldest) is dropped, so at most nine keys
                        // remain.
                        if(histories.contains(key)) {
                            histories.remove(key);
                        }
                        histories.add(0, key);
                        if (histories.size() >= 10) {
                            histories.remove(9);
                        }
                        // Stores a new ArrayList rather than histories itself, so later changes to
                        // the field do not alter the cached object until the next setValue.
                        runtimeCache.setValue(SearchHistoryCache.class,new ArrayList<>(histories));
                        historyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // The result panel must be visible before beginRefreshing. That call makes
                        // the layout invoke the delegate's onBGARefreshLayoutBeginRefreshing,
                        // which runs loadData with the current input text.
                        refreshLayout.beginRefreshing();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if(imm!=null){
                            // Hides the soft keyboard using the decor view's window token, so the
                            // fresh results are not covered.
                            imm.hideSoftInputFromWindow(MomentsSearchActivity.this.getWindow().getDecorView().getWindowToken(),0);
                        }
                    }
                   return true;

                }
                return false;
            }
        });
        // Clearing the text also fires afterTextChanged with an empty string, which calls
        // showHistory and hides submit again. The direct calls here run just before that.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
                submitView.setVisibility(View.GONE);
                inputView.setText("");
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = inputView.getText().toString();
                if(!key.equals("")) {
                    if(histories.contains(key)) {
                        histories.remove(key);
                    }
                    histories.add(0, key);
                    if (histories.size() >= 10) {
                        histories.remove(9);
                    }
                    runtimeCache.setValue(SearchHistoryCache.class,new ArrayList<>(histories));
                    historyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.beginRefreshing();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm!=null){
                        imm.hideSoftInputFromWindow(MomentsSearchActivity.this.getWindow().getDecorView().getWindowToken(),0);
                    }
                }
            }
        });
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this,true));
        // Pull-to-refresh restarts the search from page 0, and pull-up asks for the next page.
        // Returning true leaves the layout in its loading-more state until loadMore's callback
        // calls endLoadingMore.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                return true;
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeiboAdapter(weibos);
        listView.setAdapter(adapter);
        // Saved keys are laid out three per row, with grid dividers between the cells.
        historyListView.setLayoutManager(new GridLayoutManager(this,3));
        historyListView.addItemDecoration(new DividerGridItemDecoration(this));
        historyAdapter=new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);
        // Starts on the history panel, loading saved keys from the cache into histories before the
        // first frame.
        showHistory();
    }

    // Percent-encodes the search key so characters like '&' or '#' stay inside the key parameter
    private String encodeKey(String key){
        try {
            // For example, "a&b c" becomes "a%26b+c". Spaces become '+' in this form encoding,
            // which keeps the ampersand from splitting the query. UTF-8 is a charset every Java
            // platform must support, so the raw-key fallback in the catch is not expected to run.
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }

    /**
     * Starts a new search for page 0. It returns at once on an empty key, clears the visible
     * results before the request is sent, and replaces them (or shows the placeholder) when the
     * response arrives.
     */
    private void loadData(){
        String key = inputView.getText().toString();
        if(key.equals("")) return;
        // Clearing and notifying now removes stale rows from the previous key while the new
        // request is in flight.
        weibos.clear();
        adapter.notifyDataSetChanged();
        String url = String.format(dataUrl, Global.getServerHost(),encodeKey(key),0);
        if(iswatch==1){
           url+="&iswatched=1";
        }
        Request request = new CBSUserUIRequest(this,url);
        // An anonymous TypeToken subclass keeps the generic List<Weibo> type at runtime, so Gson
        // decodes the JSON array into Weibo objects instead of maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> data) {
                refreshLayout.endRefreshing();
                // Cleared again because a loadMore reply could have added rows since the request
                // began. pageno goes back to 0 because this reply is page 0.
                weibos.clear();
                pageno = 0;
                // An empty page becomes one blank Weibo whose viewtype is -1. getItemViewType
                // returns that value, so onCreateViewHolder inflates the "none" layout instead of
                // a moment row.
                if(data.size()==0){
                    Weibo none = new Weibo();
                    none.setViewtype(-1);
                    weibos.add(none);
                }else {
                    weibos.addAll(data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int httpcode, String serverresult) {
                // The error body is parsed as JSON into ErrorResponse, and its message is shown to
                // the user.
                ErrorResponse errorResponse = new Gson().fromJson(serverresult,ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request arg0, Exception e) {
                // Called for network or decoding exceptions rather than HTTP errors. The refresh
                // indicator is still ended here so the layout does not stay spinning.
                super.onException(arg0, e);
                Toast.show("搜索失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Appends the page after pageno. For example, after a fresh search pageno is 0, so this asks
     * for page 1, and a non-empty reply sets pageno to 1. An empty reply leaves pageno unchanged,
     * so the next pull asks for the same page again.
     */
    private void loadMore(){
        String key = inputView.getText().toString();
        if(key.equals("")) return;
        String url = String.format(dataUrl, Global.getServerHost(),encodeKey(key),pageno+1);
        if(iswatch==1){
            url+="&iswatched=1";
        }
        Request request = new CBSUserUIRequest(this,url);
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> data) {
                refreshLayout.endLoadingMore();
                // An empty page shows a "no more results" toast. It does not advance pageno and
                // leaves the list untouched.
                if(data.size()==0){
                    Toast.show("没有更多结果了");
                }else{
                    pageno++;
                    weibos.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int httpcode, String serverresult) {
                ErrorResponse errorResponse = new Gson().fromJson(serverresult,ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onException(Request arg0, Exception e) {
                super.onException(arg0, e);
                Toast.show("搜索失败");
                refreshLayout.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void showHistory(){
        // Ends any refresh or load-more in progress before hiding the results. An indicator left
        // running would still be active when the panel is shown again.
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
        refreshLayout.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);
        histories.clear();
        // Reloads from the cache, discarding whatever histories held. The value is cast unchecked
        // to List<String> and may be null when nothing has been saved yet.
        List<String> querys = (List<String>)runtimeCache.getValue(SearchHistoryCache.class);
        if(querys!=null) {
            histories.addAll(querys);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Every history cell shares the single historyClick listener, which reads the key from the
     * item view's tag set in onBindViewHolder.
     */
    private class HistoryHolder extends RecyclerView.ViewHolder{
        private TextView nameView;
        public HistoryHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.name);
            itemView.setOnClickListener(historyClick);
        }
    }

    /**
     * Reruns a saved search. The key is written into the input first because loadData reads its
     * key from inputView, not from the tag.
     */
    private View.OnClickListener historyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                String key = (String)v.getTag();
                inputView.setText(key);
                // The tag comes from histories at bind time, so the key is usually present. Moving
                // it to the front then keeps the count, which is why this path has no nine-item
                // trim.
                if(histories.contains(key)){
                    histories.remove(key);
                }
                histories.add(0,key);
                runtimeCache.setValue(SearchHistoryCache.class,new ArrayList<>(histories));
                historyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.beginRefreshing();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null){
                    imm.hideSoftInputFromWindow(MomentsSearchActivity.this.getWindow().getDecorView().getWindowToken(),0);
                }
            }
        }
    };

    /**
     * Reads histories directly rather than a copy, so any change to that list must be followed by
     * notifyDataSetChanged. showHistory does this after each reload.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder>{
        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history,parent,false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryHolder holder, int position) {
            String history = histories.get(position);
            holder.nameView.setText(history);
            // historyClick ignores views with a null tag, so setting the tag here is what makes a
            // cell clickable.
            holder.itemView.setTag(history);
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }
    }

    /**
     * Binds a list holding either real moments or the single -1 placeholder. Real rows are drawn
     * as the original post, an optional forwarded original (origin), and a footer with forward,
     * comment, like and more actions.
     */
    private class WeiboAdapter extends RecyclerView.Adapter{
        private List<Weibo> dataSource;

        public WeiboAdapter(List<Weibo> dataSource){
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType comes from getItemViewType, which returns Weibo.getViewtype(). Only -1
            // selects the placeholder layout; every other value gets the full moment row.
            if(viewType==-1){
                View view = getLayoutInflater().inflate(R.layout.item_none,parent,false);
                return new NoneHolder(view);
            }else {
                View view = getLayoutInflater().inflate(R.layout.item_main_moments_list, parent, false);
                return new WeiboHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Declared final so the like, more and image-grid listeners created below can capture
            // this row's Weibo.
            final Weibo weibo = dataSource.get(position);
            if(weibo.getViewtype()==-1){
                NoneHolder h = (NoneHolder)holder;
                h.descView.setText("抱歉，没有找到相关鸽友圈");
                // A null tag stops itemClick from acting if a recycled view still carries it.
                h.itemView.setTag(null);
            }else{
                final WeiboHolder weiboHolder = (WeiboHolder)holder;
                CBSGlide.with(MomentsSearchActivity.this)
                        .load(QiniuPath.getQiniuPath(weibo.getWeibouser().getAvatar()))
                        .transform(new GlideCircleTransform(MomentsSearchActivity.this))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .into(weiboHolder.avatarView);
                // The sex icon is shown only for the normal role: the female icon for the female
                // value, the male icon for any other value. Other roles hide the icon altogether.
                if (weibo.getWeibouser().getRoleId() == UserRoleidType.nomal.getValue()) {
                    weiboHolder.sexView.setVisibility(View.VISIBLE);
                    if (weibo.getWeibouser().getSex() == SexType.Female.getValue()) {
                        weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
                    } else {
                        weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    }
                } else {
                    weiboHolder.sexView.setVisibility(View.GONE);
                }
                weiboHolder.nicknameView.setText(weibo.getWeibouser().getNickName());
                weiboHolder.timeView.setText(DateUtils.description(weibo.getTimestamp()));
                // getIsvalid() == 1 draws the full live row. Any other value takes the deleted
                // branch below, which is also where a row goes after a local delete sets isvalid
                // to 0.
                if (weibo.getIsvalid() == 1) {
                    if(weibo.getContent() != null && !weibo.getContent().equals("")) {
                        weiboHolder.contentView.setVisibility(View.VISIBLE);
                        weiboHolder.contentView.loadContent(weibo.getContent());
                    }else{
                        weiboHolder.contentView.setVisibility(View.GONE);
                    }
                    // Weibo type 2 shows a news card with the title and image. Types 1 and 0 are
                    // handled by the picture branches below, as a video preview or an image grid.
                    if(weibo.getWeibotype() == 2){
                        weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                        Glide.with(MomentsSearchActivity.this)
                                .using(new QiniuUrlLoader(MomentsSearchActivity.this))
                                .load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
                                .into(weiboHolder.shareImageView);
                        weiboHolder.shareView.setVisibility(View.VISIBLE);
                    }else{
                        weiboHolder.shareView.setVisibility(View.GONE);
                    }
                    // The author counts as watched when one of their watched relations has the
                    // current user as its left user id. With no signed-in user, watched stays
                    // false and the follow button shows.
                    List<WatchRelation> watchRelations = weibo.getWeibouser().getWatchedlist();
                    boolean watched = false;
                    if (UserModule.getUser() != null) {
                        for (WatchRelation watchRelation : watchRelations) {
                            if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                                watched = true;
                                break;
                            }
                        }
                    }
                    if (watched) {
                        weiboHolder.watchView.setVisibility(View.GONE);
                        weiboHolder.unWatchView.setVisibility(View.VISIBLE);
                    } else {
                        weiboHolder.watchView.setVisibility(View.VISIBLE);
                        weiboHolder.unWatchView.setVisibility(View.GONE);
                    }
                    // The topic label appears only on non-forwarded posts with a nonzero topic id
                    // and a loaded topic object. Its tag lets topiclabelClick open that topic, and
                    // the null tag in the else keeps recycled labels inert.
                    if(weibo.getWeibotopicid()!=0 && weibo.getWeibotopic()!=null && weibo.getOrigin()==null){
                        weiboHolder.topiclabelView.setText("来自于活动:"+weibo.getWeibotopic().getTitle());
                        weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                        weiboHolder.topiclabelView.setTag(weibo);
                    }else{
                        weiboHolder.topiclabelView.setText("");
                        weiboHolder.topiclabelView.setVisibility(View.GONE);
                        weiboHolder.topiclabelView.setTag(null);
                    }
                    // Own posts never show the follow button. This runs after the watched check,
                    // so it overrides the visibility set there.
                    if(UserModule.getUser()!=null && weibo.getWeibouser().getId() == UserModule.getUser().getId()){
                        weiboHolder.watchView.setVisibility(View.GONE);
                    }
                    // Copied into an ArrayList because putParcelableArrayListExtra requires one.
                    // The copy is also what the grid's click listener passes to the photo viewer.
                    ArrayList<Picture> pictures = new ArrayList<>();
                    pictures.addAll(weibo.getPictures());
                    // A video post uses its first picture's URL both as the preview source (via
                    // getQiniuVideoPrePath) and, in videoClick, as the playback path. It needs at
                    // least one picture to show anything.
                    if(weibo.getWeibotype()==1 && pictures.size()>0){
                        weiboHolder.gridView.setVisibility(View.GONE);
                        weiboHolder.videoView.setVisibility(View.VISIBLE);
                        Glide.with(MomentsSearchActivity.this)
                                .load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl()))
                                .into(weiboHolder.videopreView);
                    }else if(weibo.getWeibotype()==0 && pictures.size()>0){
                        weiboHolder.videoView.setVisibility(View.GONE);
                        weiboHolder.gridView.setVisibility(View.VISIBLE);
                        // A new ImageAdapter and item-click listener are set on each bind, so a
                        // recycled grid always shows and opens this row's pictures. The tapped
                        // position tells the photo viewer where to start.
                        weiboHolder.gridView.setAdapter(new ImageAdapter(pictures));
                        weiboHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent=new Intent(MomentsSearchActivity.this,CompetitionMatchPhotoActivity.class);
                                intent.putExtra("position",position);
                                intent.putExtra("photo_content",weibo.getContent());
                                intent.putParcelableArrayListExtra("pictures",pictures);
                                startActivity(intent);
                            }
                        });
                    }else{
                        weiboHolder.gridView.setVisibility(View.GONE);
                        weiboHolder.videoView.setVisibility(View.GONE);
                    }
                    // origin is the post this moment forwards. The nested block is drawn only when
                    // it exists and is hidden otherwise.
                    if (weibo.getOrigin() == null) {
                        weiboHolder.weiboView.setVisibility(View.GONE);
                    }else{
                        final Weibo origin = weibo.getOrigin();
                        weiboHolder.weiboView.setVisibility(View.VISIBLE);
                        if (origin.getIsvalid() == 1) {
                            // The forwarded text is prefixed with "@" and the original author's
                            // nickname, then " :" and the original content.
                            weiboHolder.weiboContentView.loadContent("@"+origin.getWeibouser().getNickName()+" :"+origin.getContent());
                            if(origin.getWeibotype() == 2){
                                weiboHolder.originshareTitleView.setText(origin.getNewstitle());
                                Glide.with(MomentsSearchActivity.this)
                                        .using(new QiniuUrlLoader(MomentsSearchActivity.this))
                                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage())))
                                        .into(weiboHolder.originshareImageView);
                                weiboHolder.originshareView.setVisibility(View.VISIBLE);
                                weiboHolder.originshareView.setTag(origin);
                            }else{
                                weiboHolder.originshareView.setVisibility(View.GONE);
                            }
                            ArrayList<Picture> originpictures = new ArrayList<>();
                            originpictures.addAll(origin.getPictures());
                            if (origin.getWeibotype() == 1 && originpictures.size() > 0) {
                                weiboHolder.weiboGridView.setVisibility(View.GONE);
                                weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                                Glide.with(MomentsSearchActivity.this)
                                        .load(QiniuPath.getQiniuVideoPrePath(originpictures.get(0).getUrl()))
                                        .into(weiboHolder.originvideopreView);
                            } else if (origin.getWeibotype() == 0 && originpictures.size() > 0) {
                                weiboHolder.originvideoView.setVisibility(View.GONE);
                                weiboHolder.weiboGridView.setVisibility(View.VISIBLE);
                                weiboHolder.weiboGridView.setAdapter(new ImageAdapter(originpictures));
                            } else {
                                weiboHolder.weiboGridView.setVisibility(View.GONE);
                                weiboHolder.originvideoView.setVisibility(View.GONE);
                            }
                            weiboHolder.weiboContentView.setTag(origin);
                            weiboHolder.weiboView.setTag(origin);
                            // The forwarded image grid has no item-click listener, so a touch
                            // anywhere on it opens the original's detail page on ACTION_UP.
                            // Returning false lets the grid still handle the touch itself.
                            weiboHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener(){

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch(event.getAction()){
                                        case MotionEvent.ACTION_UP:
                                            Intent intent = new Intent(MomentsSearchActivity.this, MomentsDetailActivity.class);
                                            intent.putExtra("subjectId", origin.getId());
                                            startActivity(intent);
                                            break;
                                    }
                                    return false;
                                }

                            });
                            // Unlike the outer label, the original's topic label does not check
                            // for a further origin; it needs only a topic id and a loaded topic.
                            if(origin.getWeibotopicid()!=0 && origin.getWeibotopic()!=null){
                                weiboHolder.orgintopiclabelView.setText("来自于活动:"+origin.getWeibotopic().getTitle());
                                weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                                weiboHolder.orgintopiclabelView.setTag(origin);
                            }else{
                                weiboHolder.orgintopiclabelView.setText("");
                                weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                                weiboHolder.orgintopiclabelView.setTag(null);
                            }
                        } else {
                            // A deleted original shows placeholder text and hides every nested
                            // section. All its tags are nulled so the shared click listeners
                            // ignore this recycled holder.
                            weiboHolder.weiboContentView.setVisibility(View.VISIBLE);
                            weiboHolder.weiboContentView.loadContent("该内容已被删除");
                            weiboHolder.weiboContentView.setTag(null);
                            weiboHolder.weiboGridView.setVisibility(View.GONE);
                            weiboHolder.weiboView.setTag(null);
                            weiboHolder.orgintopiclabelView.setText("");
                            weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                            weiboHolder.orgintopiclabelView.setTag(null);
                            weiboHolder.originvideoView.setVisibility(View.GONE);
                            weiboHolder.originshareView.setVisibility(View.GONE);
                            weiboHolder.originshareView.setTag(null);
                        }
                    }
                    //是否收藏
                    List<WeiboCollection> collections = weibo.getCollections();
                    // currentCollection holds the current user's own like record, whose id the
                    // unlike request needs. The flag and the record stay false and null when no
                    // user is signed in.
                    boolean collected = false;
                    WeiboCollection currentCollection = null;
                    if (UserModule.getUser() != null) {
                        for (WeiboCollection collection : collections) {
                            if (collection.getUserid() == UserModule.getUser().getId()) {
                                collected = true;
                                currentCollection = collection;
                                break;
                            }
                        }
                    }
                    // A count of zero shows the word label; otherwise the count is shown, so three
                    // likes display "3".
                    weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : collections.size()+"");
                    final WeiboCollection finalCollection = currentCollection;
                    if(collected){
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                        // Unlike sends DELETE for the user's collection id. On success it removes
                        // that same object from the post's collections and rebinds, which flips
                        // the row back to the unliked state.
                        weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Request request = new CBSUserUIRequest(MomentsSearchActivity.this,
                                        String.format(uncollectionUrl,Global.getServerHost(), finalCollection.getId()));
                                request.delete();
                                request.setResponseHandler(new SimpleResponseHandler(){
                                    @Override
                                    public void onSuccess(Object data) {
                                        Toast.show("取消点赞成功");
                                        weibo.getCollections().remove(finalCollection);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int httpcode, String serverresult) {
                                        Toast.show("取消点赞失败");
                                    }

                                    @Override
                                    public void onException(Request arg0, Exception e) {
                                        super.onException(arg0, e);
                                        Toast.show("取消点赞失败");
                                    }
                                });
                                Global.getHttpClient().send(request);
                            }
                        });
                    }else{
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                        weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a user this only opens login. The result handler is
                                // empty, so nothing is retried and the user must tap like again
                                // after signing in.
                                if(UserModule.getUser()==null){
                                    UserModuleUI.login(MomentsSearchActivity.this, new CBSActivityResultHandler() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                        }
                                    });
                                }else {
                                    Request request = new CBSUserUIRequest(MomentsSearchActivity.this,
                                            String.format(collectionUrl, Global.getServerHost()));
                                    // Posts the moment id as form field "weiboid". The decoded
                                    // WeiboCollection is appended to the local list, so the next
                                    // bind sees the post as liked and has the id needed to unlike
                                    // it.
                                    request.post(new FormEncodingBuilder()
                                            .add("weiboid", weibo.getId() + "")
                                            .build());
                                    request.setDecoder(new GsonDecoder(WeiboCollection.class));
                                    request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
                                        @Override
                                        public void onSuccess(WeiboCollection data) {
                                            Toast.show("点赞成功");
                                            weibo.getCollections().add(data);
                                            adapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(int httpcode, String serverresult) {
                                            Toast.show("点赞失败");
                                        }

                                        @Override
                                        public void onException(Request arg0, Exception e) {
                                            super.onException(arg0, e);
                                            Toast.show("点赞失败");
                                        }
                                    });
                                    Global.getHttpClient().send(request);
                                }
                            }
                        });
                    }
                    //评论数量
                    if(weibo.getForwardcount()>0){
                        weiboHolder.forwordTextView.setText(weibo.getForwardcount()+"");
                    }else{
                        weiboHolder.forwordTextView.setText("转发");
                    }
                    // Like the forward count, a zero comment count shows the word label instead of
                    // a number.
                    if(weibo.getCommentcount()>0){
                        weiboHolder.commentTextView.setText(weibo.getCommentcount()+"");
                    }else{
                        weiboHolder.commentTextView.setText("评论");
                    }
                    // The more button requires a signed-in user. It then opens a dialog that
                    // receives this row's Weibo and item view, plus listeners for delete and
                    // share.
                    weiboHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(UserModule.getUser()==null){
                                UserModuleUI.login(MomentsSearchActivity.this, new CBSActivityResultHandler() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                    }
                                });
                            }else{
                                MomentMoreDialogFragment momentMoreDialogFragment = new MomentMoreDialogFragment();
                                momentMoreDialogFragment.setWeibo(weibo,weiboHolder.itemView);
                                momentMoreDialogFragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
                                    // The dialog passes its own Weibo as the onDelete argument,
                                    // which shadows the row's weibo. The confirm dialog and the
                                    // delete request use that argument.
                                    @Override
                                    public void onDelete(final Weibo weibo) {
                                        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                                        confirmDialogFragment.setTitle("提示");
                                        confirmDialogFragment.setContent("是否删除该鸽友圈");
                                        confirmDialogFragment.setCancel(true);
                                        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                            @Override
                                            public void onConfirm(final CBSDialogFragment dialogFragment) {
                                                // After confirmation the moment is deleted on the
                                                // server. Success only marks it invalid locally
                                                // (isvalid 0) and rebinds, so the row stays in place
                                                // as a "deleted" entry. The dialog is dismissed
                                                // whatever the outcome.
                                                Request request2 = new CBSUserUIRequest(MomentsSearchActivity.this,
                                                        String.format(deleteUrl, Global.getServerHost(), weibo.getId()));
                                                request2.delete();
                                                request2.setResponseHandler(new SimpleResponseHandler() {
                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        weibo.setIsvalid(0);
                                                        adapter.notifyDataSetChanged();
                                                        Toast.show("删除成功");
                                                        dialogFragment.dismiss();
                                                    }

                                                    @Override
                                                    public void onFailure(int httpcode, String serverresult) {
                                                        Toast.show("删除失败");
                                                        dialogFragment.dismiss();
                                                    }

                                                    @Override
                                                    public void onException(Request arg0, Exception e) {
                                                        super.onException(arg0, e);
                                                        Toast.show("删除失败");
                                                        dialogFragment.dismiss();
                                                    }
                                                });
                                                Global.getHttpClient().send(request2);
                                            }
                                        });
                                        confirmDialogFragment.show(getSupportFragmentManager(), "delete");
                                    }
                                });
                                momentMoreDialogFragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
                                    @Override
                                    public void onShare(View v) {
                                        if(weibo!=null){
                                            LinkShareMessage shareMessage = new LinkShareMessage();
                                            // The share image is the first picture when the post
                                            // has any, otherwise the launcher icon decoded from
                                            // resources. Empty or null text falls back to a fixed
                                            // share sentence.
                                            if(weibo.getPictures().size()>0) {
                                                shareMessage.setImageUrl(QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
                                            }else{
                                                shareMessage.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
                                            }
                                            if(weibo.getContent()!=null && weibo.getContent().length()>0){
                                                shareMessage.setContent(weibo.getContent());
                                            }else{
                                                shareMessage.setContent("这是一条来自咕咕信鸽的分享");
                                            }
                                            shareMessage.setUrl(ShareUrl.getMomentsUrl(weibo.getId()));
                                            DiscussionModule.getShareService().share(MomentsSearchActivity.this, 7, shareMessage);
                                        }
                                    }
                                });
                                momentMoreDialogFragment.show(getSupportFragmentManager(), "more");
                            }
                        }
                    });
                    // The holder's click listeners are shared by all rows and find their Weibo
                    // only through these tags, so a tag set here is what makes each action refer
                    // to this row.
                    weiboHolder.userView.setTag(weibo);
                    weiboHolder.watchView.setTag(weibo);
                    weiboHolder.unWatchView.setTag(weibo);
                    weiboHolder.forwardView.setTag(weibo);
                    weiboHolder.commentView.setTag(weibo);
                    weiboHolder.itemView.setTag(weibo);
                    weiboHolder.contentView.setTag(weibo);
                    weiboHolder.videoView.setTag(weibo);
                    weiboHolder.shareView.setTag(weibo);
                } else {
                    // Deleted posts keep the author header and like or comment counts. They lose
                    // every action: listeners are removed and tags cleared, and each section is
                    // hidden, because a recycled holder may still show an earlier live post.
                    weiboHolder.contentView.loadContent("该内容已删除");
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
                    weiboHolder.topiclabelView.setText("");
                    weiboHolder.topiclabelView.setVisibility(View.GONE);
                    weiboHolder.topiclabelView.setTag(null);
                    weiboHolder.videoView.setTag(null);
                    //是否收藏
                    List<WeiboCollection> collections = weibo.getCollections();
                    boolean collected = false;
                    if (UserModule.getUser() != null) {
                        for (WeiboCollection collection : collections) {
                            if (collection.getUserid() == UserModule.getUser().getId()) {
                                collected = true;
                                break;
                            }
                        }
                    }
                    weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : collections.size()+"");
                    if(collected){
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                    }else{
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                    }
                    //评论数量
                    if(weibo.getForwardcount()>0){
                        weiboHolder.forwordTextView.setText(weibo.getForwardcount()+"");
                    }else{
                        weiboHolder.forwordTextView.setText("转发");
                    }
                    if(weibo.getCommentcount()>0){
                        weiboHolder.commentTextView.setText(weibo.getCommentcount()+"");
                    }else{
                        weiboHolder.commentTextView.setText("评论");
                    }
                    weiboHolder.videoView.setVisibility(View.GONE);
                    weiboHolder.gridView.setVisibility(View.GONE);
                    weiboHolder.weiboView.setVisibility(View.GONE);
                    weiboHolder.watchView.setVisibility(View.GONE);
                    weiboHolder.unWatchView.setVisibility(View.GONE);
                    // Removing these listeners matters because they were created per bind and
                    // capture an earlier Weibo; a recycled holder would otherwise still act on it.
                    weiboHolder.collectionView.setOnClickListener(null);
                    weiboHolder.userView.setTag(null);
                    weiboHolder.watchView.setTag(null);
                    weiboHolder.unWatchView.setTag(null);
                    weiboHolder.forwardView.setTag(null);
                    weiboHolder.commentView.setTag(null);
                    weiboHolder.moreView.setOnClickListener(null);
                    weiboHolder.itemView.setTag(null);
                    weiboHolder.contentView.setTag(null);
                    weiboHolder.shareView.setTag(null);
                    weiboHolder.shareView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the Weibo's own viewtype. Real results keep whatever value they were decoded
            // with, and only the placeholder is set to -1.
            return dataSource.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Looks up every row view once and attaches shared listeners once. Per-row behavior comes only
     * from the tags set in onBindViewHolder, and a null tag makes a listener do nothing. Clicks on
     * the nested original block use itemClick, so they open whichever Weibo that block is tagged
     * with.
     */
    private class WeiboHolder extends RecyclerView.ViewHolder{
        private ImageView avatarView;
        private ImageView sexView;
        private TextView nicknameView;
        private TextView timeView;
        private LinearLayout watchView;
        private LinearLayout unWatchView;
        private LinearLayout userView;
        private AtTextView contentView;
        private WrapHeightGridView gridView;
        private LinearLayout weiboView;
        private FrameLayout forwardView;
        private FrameLayout commentView;
        private FrameLayout collectionView;
        private FrameLayout moreView;
        private TextView forwordTextView;
        private TextView commentTextView;
        private TextView collectionTextView;
        private ImageView collectionImageView;
        private AtTextView weiboContentView;
        private WrapHeightGridView weiboGridView;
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
            avatarView = (ImageView) itemView.findViewById(R.id.item_avatar);
            sexView = (ImageView) itemView.findViewById(R.id.item_sex);
            nicknameView = (TextView) itemView.findViewById(R.id.item_nickname);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            watchView = (LinearLayout) itemView.findViewById(R.id.item_watch);
            unWatchView = (LinearLayout) itemView.findViewById(R.id.item_unwathch);
            userView = (LinearLayout) itemView.findViewById(R.id.item_user);
            contentView = (AtTextView) itemView.findViewById(R.id.item_content);
            gridView = (WrapHeightGridView) itemView.findViewById(R.id.item_images);
            weiboView=(LinearLayout)itemView.findViewById(R.id.item_weibo);
            forwardView=(FrameLayout)itemView.findViewById(R.id.item_forward);
            commentView=(FrameLayout) itemView.findViewById(R.id.item_comment);
            collectionView = (FrameLayout) itemView.findViewById(R.id.item_collection);
            moreView=(FrameLayout)itemView.findViewById(R.id.item_more);
            forwordTextView=(TextView)itemView.findViewById(R.id.item_forward_text);
            commentTextView=(TextView)itemView.findViewById(R.id.item_comment_text);
            collectionTextView = (TextView)itemView.findViewById(R.id.item_collection_text);
            collectionImageView = (ImageView)itemView.findViewById(R.id.item_collection_image);
            weiboContentView=(AtTextView)itemView.findViewById(R.id.item_weibo_content);
            weiboGridView=(WrapHeightGridView)itemView.findViewById(R.id.item_weibo_images);
            topiclabelView=(TextView)itemView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView=(TextView)itemView.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = (FrameLayout)itemView.findViewById(R.id.item_weibo_video);
            videopreView = (ImageView)itemView.findViewById(R.id.item_weibo_video_pre);
            originvideoView = (FrameLayout)itemView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = (ImageView)itemView.findViewById(R.id.item_weibo_origin_video_pre);
            shareView=(LinearLayout)itemView.findViewById(R.id.item_share);
            shareImageView=(ImageView)itemView.findViewById(R.id.item_share_img);
            shareTitleView=(TextView)itemView.findViewById(R.id.item_share_title);
            originshareView=(LinearLayout)itemView.findViewById(R.id.item_weibo_share);
            originshareImageView=(ImageView)itemView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView=(TextView)itemView.findViewById(R.id.item_weibo_share_title);
            itemView.setOnClickListener(itemClick);
            weiboView.setOnClickListener(itemClick);
            userView.setOnClickListener(userClick);
            watchView.setOnClickListener(watchClick);
            unWatchView.setOnClickListener(unWatchClick);
            forwardView.setOnClickListener(forwardClick);
            commentView.setOnClickListener(commentClick);
            contentView.setOnClickListener(contentClick);
            weiboContentView.setOnClickListener(contentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            shareView.setOnClickListener(shareClick);
        }
    }

    /**
     * Holds the views of the "nothing found" row. Only descView is filled in, and iconView keeps
     * its layout image.
     */
    private class NoneHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView descView;
        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
            descView = (TextView)itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Opens the discussion list of the news item linked by a type 2 post, using its news id as the
     * subject.
     */
    private View.OnClickListener shareClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null)return;
            Weibo weibo=(Weibo)v.getTag();
            Intent intent=new Intent(MomentsSearchActivity.this,NewsDiscussionListActivity.class);
            intent.putExtra("subjectId",weibo.getNewsid());
            startActivity(intent);
        }
    };

    /**
     * Plays the first picture's URL as a video. The tag is set only on live rows, and a type 1 row
     * shows this view only when it has at least one picture.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null)return;
            Weibo weibo=(Weibo)v.getTag();
            Intent intent=new Intent(MomentsSearchActivity.this,VideoPlayActivity.class);
            intent.putExtra("path" , QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };

    /**
     * Opens the topic detail page using the topic of the tagged Weibo. The label is tagged only
     * when that topic is non-null.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()==null)return;
            Weibo weibo=(Weibo)v.getTag();
            Intent intent=new Intent(MomentsSearchActivity.this,MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };

    /**
     * Handles both plain taps and link taps on AtTextView content. onClick opens the moment's
     * detail. onHref opens a user home page keyed by the link text as a nickname, but only when
     * the view is tagged, so deleted content stays inert.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MomentsSearchActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View view, String text) {
            if (view.getTag() != null) {
                Intent intent = new Intent(MomentsSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", text);
                startActivity(intent);
            }
        }
    };

    /**
     * Shared by the whole row and the nested original block. Each opens the detail page of the
     * Weibo it is tagged with, so the nested block opens the original, not the forward.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MomentsSearchActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the author's home page by user id rather than nickname, unlike contentClick.onHref.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MomentsSearchActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", weibo.getUserid());
                startActivity(intent);
            }
        }
    };

    /**
     * Follows the post's author by posting their user id as "rightuserid". The returned relation
     * is added to the author's watched list, so the rebind finds it and swaps follow for unfollow.
     */
    private View.OnClickListener watchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if(UserModule.getUser()==null){
                    UserModuleUI.login(MomentsSearchActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }else {
                    final Weibo weibo = (Weibo) v.getTag();
                    Request request = new CBSUserUIRequest(MomentsSearchActivity.this,
                            String.format(watchUrl, Global.getServerHost()));
                    request.post(new FormEncodingBuilder()
                            .add("rightuserid", weibo.getUserid() + "")
                            .build());
                    request.setDecoder(new GsonDecoder(WatchRelation.class));
                    request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                        @Override
                        public void onSuccess(WatchRelation data) {
                            Toast.show("关注成功");
                            weibo.getWeibouser().getWatchedlist().add(data);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int httpcode, String serverresult) {
                            Toast.show("关注失败");
                        }

                        @Override
                        public void onException(Request arg0, Exception e) {
                            super.onException(arg0, e);
                            Toast.show("关注失败");
                        }
                    });
                    Global.getHttpClient().send(request);
                }
            }
        }
    };

    /**
     * Finds the current user's relation in the author's watched list, deletes it on the server,
     * then removes it locally by id. The loop has no break, so with several matches the last one
     * is used.
     */
    private View.OnClickListener unWatchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                final List<WatchRelation> watchRelations = weibo.getWeibouser().getWatchedlist();
                WatchRelation w = null;
                for (WatchRelation watchRelation : watchRelations) {
                    // unWatchView is visible only when bind found a matching relation for a
                    // signed-in user, which is why this tap reaches here with a user present.
                    if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                        w = watchRelation;
                    }
                }
                if (w == null) return;
                final int id = w.getId();
                String url = String.format(unwatchUrl, Global.getServerHost(), id);
                Request request = new CBSUserUIRequest(MomentsSearchActivity.this, url);
                request.delete();
                request.setResponseHandler(new SimpleResponseHandler() {
                    @Override
                    public void onSuccess(Object data) {
                        Toast.show("取消关注成功");
                        for (WatchRelation watchRelation : watchRelations) {
                            // The break right after remove is required. Continuing a for-each loop
                            // after changing the list would throw ConcurrentModificationException
                            // on the next step.
                            if (watchRelation.getId() == id) {
                                watchRelations.remove(watchRelation);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int httpcode, String serverresult) {
                        Toast.show("取消关注失败");
                    }

                    @Override
                    public void onException(Request arg0, Exception e) {
                        super.onException(arg0, e);
                        Toast.show("取消关注失败");
                    }
                });
                Global.getHttpClient().send(request);
            }
        }
    };

    private View.OnClickListener forwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if(UserModule.getUser()==null){
                    UserModuleUI.login(MomentsSearchActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }else {
                    // The tagged Weibo is sent as a JSON string to the compose screen. The
                    // serializer skips any field whose name contains "collections", "watchlist" or
                    // "watchedlist"; this is a substring match, so any other field with such a
                    // name is dropped too.
                    Intent intent = new Intent(MomentsSearchActivity.this, MomentsAddActivity.class);
                    GsonBuilder builder = new GsonBuilder();
                    builder.setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            return (f.getName().contains("collections") || f.getName().contains("watchlist") || f.getName().contains("watchedlist"));
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    });
                    intent.putExtra("weibo", builder.create().toJson(v.getTag()));
                    startActivity(intent);
                }
            }
        }
    };

    //评论鸽友圈
    private final int Result_Comment=1;
    /**
     * Opens the comment page for a result only when posting is allowed. Posts in a topic that is
     * not started or already finished show a toast instead, and posts with no topic always allow
     * commenting.
     */
    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if(UserModule.getUser()==null){
                    UserModuleUI.login(MomentsSearchActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }else {
                    Weibo weibo = (Weibo) v.getTag();
                    if(weibo.getWeibotopicid()!=0 && weibo.getWeibotopic()!=null) {
                        if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()) {
                            Toast.show("活动尚未开始，不能评论");
                        } else if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()) {
                            Toast.show("活动已结束，不能评论");
                        } else {
                            Intent intent = new Intent(MomentsSearchActivity.this, MomentsCommentAddActivity.class);
                            intent.putExtra("subjectId", weibo.getId());
                            UserModuleUI.startActivityForResult(MomentsSearchActivity.this, intent, Result_Comment);
                        }
                    }else{
                        Intent intent = new Intent(MomentsSearchActivity.this, MomentsCommentAddActivity.class);
                        intent.putExtra("subjectId", weibo.getId());
                        UserModuleUI.startActivityForResult(MomentsSearchActivity.this, intent, Result_Comment);
                    }
                }
            }
        }
    };

    /**
     * Feeds a grid with one picture per cell. It uses the classic convertView holder pattern:
     * inflate and store an ImageHolder as the tag once, then reuse it on later calls.
     */
    private class ImageAdapter extends BaseAdapter{
        private List<Picture> dataSource;
        public ImageAdapter(List<Picture> dataSource){
            this.dataSource = dataSource;
        }
        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Picture getItem(int i) {
            return dataSource.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.item_moments_image,parent,false);
                holder = new ImageHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }else{
                holder = (ImageHolder)convertView.getTag();
            }
            Picture picture = getItem(i);
            // The image is loaded on every call, not only when inflating, because a reused cell
            // may still show another picture.
            CBSGlide.with(MomentsSearchActivity.this)
                    .load(QiniuPath.getQiniuPath(picture.getUrl()))
                    .into(holder.imageView);
            return convertView;
        }
    }

    /**
     * Caches the cell's ImageView in the convertView tag, so getView avoids repeated findViewById
     * lookups.
     */
    private class ImageHolder{
        private ImageView imageView;
    }
}
