/*
 * Runs a keyword search over match live streams, swapping a panel of recent keywords for a paged,
 * pull-to-refresh result list. Submitting by Enter, the submit button or a history tap each moves
 * the keyword to the front of histories, stores a copy in runtimeCache, then calls
 * beginRefreshing, whose delegate runs loadData for page 0. Pulling up runs loadMore for the next
 * page. matchLives is shared by reference with MatchLiveAdapter, and pageno records the last page
 * merged into it. showHistory stops any loading and rebuilds histories from the cache each time
 * the panel appears.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.cache.SearchHistoryCache;
import com.quatania.guguxinge.entry.MatchLive;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DividerGridItemDecoration;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

public class MatchLiveSearchActivity extends CBSActivity {

    private EditText inputView;
    private RecyclerView historyListView;
    private HistoryAdapter historyAdapter;
    private ImageView deleteView;
    private TextView submitView;

    private BGARefreshLayout refreshLayout;
    private RecyclerView listView;

    /**
     * Panel holding the history grid; after every transition exactly one of it and refreshLayout
     * is visible, since showHistory and each search path set the two in opposite states.
     */
    private LinearLayout historyView;

    /**
     * Store behind histories: every search path writes the keyword list under the
     * SearchHistoryCache class key, and showHistory reads it back, so the stored list is what
     * survives showHistory clearing the in-memory one.
     */
    private RuntimeCache runtimeCache;
    /**
     * Filled by String.format with the server host, the keyword as typed and a page number, asking
     * for 20 rows per page; for example host H, keyword abc and page 2 give
     * H/matchlive/api/v1/matchlives?key=abc&pageno=2&pagesize=20.
     */
    private String dataUrl = "%s/matchlive/api/v1/matchlives?key=%s&pageno=%d&pagesize=20";
    /**
     * Recent keywords, newest first, read directly by HistoryAdapter; the Enter and submit paths
     * cap it at nine entries.
     */
    private List<String> histories = new ArrayList<>();

    private MatchLiveAdapter myAdapter;

    /**
     * The same list object MatchLiveAdapter renders, so loadData and loadMore edit it in place and
     * then notify the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private List<MatchLive> matchLives = new ArrayList<>();
    /**
     * Index of the last page merged into matchLives; loadData resets it to 0 and loadMore advances
     * it only when a page brings rows.
     */
    private int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matchlive_search);

        inputView = (EditText) findViewById(R.id.competition_search_input);
        deleteView = (ImageView) findViewById(R.id.competition_search_delete);
        submitView = (TextView) findViewById(R.id.competition_search_submit);

        historyView = (LinearLayout) findViewById(R.id.competition_search_history);
        historyListView = (RecyclerView) findViewById(R.id.competition_search_history_list);

        refreshLayout = (BGARefreshLayout) findViewById(R.id.competition_search_loading);
        listView = (RecyclerView) findViewById(R.id.competition_search_result);

        // Opens the store under the name matchlive_search_history, which all reads and writes of
        // the keyword list go through.
        this.runtimeCache = new RuntimeCache(this, "matchlive_search_history");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the field returns to the history panel even while results are shown, which also
        // stops any refresh or load-more animation in progress.
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showHistory();
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field brings back the history panel; delete is made INVISIBLE
                // rather than GONE so it keeps its space in the layout, while submit is removed
                // entirely.
                if(editable.toString().equals("")){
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
                // Treats Enter as a search submit; it returns true for Enter even when the field
                // is empty, so the key never falls through to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String data = inputView.getText().toString();
                    if(!data.equals("")){

                        // Moves an existing keyword to the front instead of storing it twice.
                        if(histories.contains(data)){
                            histories.remove(data);
                        }
                        histories.add(0, data);
                        // Caps the list at nine: with nine stored, adding a new keyword gives ten
                        // and index 9, the oldest, is dropped; with eight stored, the add gives
                        // nine and nothing is removed.
                        if(histories.size() >= 10) {
                            histories.remove(9);
                        }
                        // Stores a copy because showHistory clears histories before refilling it
                        // from the cached value; if the cache held this same list, that clear
                        // would empty the source it then reads from.
                        runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                        historyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                        // Does not call loadData directly: beginRefreshing shows the header and
                        // the delegate runs loadData, which reads the keyword back from inputView.
                        refreshLayout.beginRefreshing();

                        // Hides the soft keyboard using the decor view's window token; the null
                        // check covers getSystemService returning no manager.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }

                    return true;
                }
                return false;
            }
        });

        // Clearing the text also fires afterTextChanged, which calls showHistory again and hides
        // the delete icon, so this listener only adds the submit hide before it.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
                submitView.setVisibility(View.GONE);

                inputView.setText("");
            }
        });

        // Same sequence as the Enter key: move the keyword to the front, cap at nine, store a
        // copy, switch panels, start the refresh and hide the keyboard.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = inputView.getText().toString();
                if(!data.equals("")){

                    if(histories.contains(data)){
                        histories.remove(data);
                    }

                    histories.add(0, data);
                    if(histories.size() >= 10) {
                        histories.remove(9);
                    }
                    runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                    historyView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);

                    refreshLayout.beginRefreshing();


                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }
        });

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // The layout calls these on a user pull down or pull up and also after beginRefreshing;
        // each search ends its own animation in its response callbacks.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMore();
                // Returning true keeps the footer in its loading state until endLoadingMore is
                // called from one of loadMore's callbacks.
                return true;
            }
        });

        RecyclerView.LayoutManager orderManager = new LinearLayoutManager(this);
        listView.setLayoutManager(orderManager);

        // The adapter receives matchLives itself, tying the list's in-place edits to what is
        // drawn.
        this.myAdapter = new MatchLiveAdapter(matchLives);
        listView.setAdapter(myAdapter);

        //历史记录

        historyListView.setLayoutManager(new GridLayoutManager(this, 3));
        // Shows the stored keywords as a three-column grid with divider lines.
        historyListView.addItemDecoration(new DividerGridItemDecoration(this));
        this.historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);

        // Starts on the history panel filled from the store.
        showHistory();
    }

    /**
     * Fetches page 0 for the current keyword and replaces matchLives with it; it is reached
     * through the refresh delegate, and an empty keyword sends no request.
     */
    private void loadData(){
        String key = inputView.getText().toString();

        if(key.equals("")){
            return;
        }

        // Empties the list before the request so old results do not stay on screen while the new
        // search loads.
        matchLives.clear();
        myAdapter.notifyDataSetChanged();

        String url = String.format(dataUrl, Global.getServerHost(), key, 0);

        Request request = new CBSUserUIRequest(this, url);
        // The TypeToken keeps the generic element type so the JSON body decodes into a List of
        // MatchLive.
        request.setDecoder(new GsonDecoder(new TypeToken<List<MatchLive>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MatchLive>>() {
            @Override
            public void onSuccess(List<MatchLive> data) {
                refreshLayout.endRefreshing();

                // Clears again so the list holds only this response, even if a load-more appended
                // rows after the earlier clear.
                matchLives.clear();
                pageno = 0;
                // An empty result becomes a single placeholder with viewtype -1, rendered as the
                // empty-result row; for zero matches getItemCount returns 1 and getItemViewType(0)
                // returns -1.
                if(data.size() == 0){
                    MatchLive matchLive = new MatchLive();
                    matchLive.setViewtype(-1);
                    matchLives.add(matchLive);
                }else{
                    matchLives.addAll(data);
                }

                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // The error body is parsed as JSON into ErrorResponse and its message is shown
                // before the refresh animation is ended.
                ErrorResponse errorResponse = new Gson().fromJson(errorMessage, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());

                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // Any exception during the request shows a fixed failure message and ends the
                // refresh animation.
                super.onException(request, e);

                Toast.show("搜索失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);

    }

    /**
     * Fetches the page after pageno and appends it; after loadData, pageno is 0 so page 1 is
     * requested, and a non-empty reply sets pageno to 1 so the next pull asks for page 2.
     */
    private void loadMore(){

        String key = inputView.getText().toString();
        if(key.equals("")){
            return;
        }

        String url = String.format(dataUrl, Global.getServerHost(), key, pageno + 1);

        Request request = new CBSUserUIRequest(this, url);
        request.setDecoder(new GsonDecoder(new TypeToken<List<MatchLive>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<MatchLive>>() {
            @Override
            public void onSuccess(List<MatchLive> data) {
                refreshLayout.endLoadingMore();

                // An empty page leaves pageno and the list unchanged and tells the user there are
                // no more results, so a later pull requests the same page again.
                if(data.size() == 0){
                    Toast.show("没有更多结果了");
                }else{
                    pageno++;

                    matchLives.addAll(data);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ErrorResponse errorResponse = new Gson().fromJson(errorMessage, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());

                refreshLayout.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);

                Toast.show("搜索失败");
                refreshLayout.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);

    }

    /**
     * Stops both loading animations before hiding the results, then rebuilds histories from the
     * store; when nothing has been stored yet the cached value is null and the grid stays empty.
     */
    private void showHistory(){
        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
        refreshLayout.setVisibility(View.GONE);

        historyView.setVisibility(View.VISIBLE);

        histories.clear();
        // The cached value comes back untyped and is cast to a list of keywords, matching what the
        // search paths store.
        List<String> datas = (List<String>) runtimeCache.getValue(SearchHistoryCache.class);
        if(datas != null) {
            histories.addAll(datas);
        }

        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Renders matchLives with two layouts chosen by each item's viewtype: -1 gives the
     * empty-result row and any other value a match row.
     */
    private class MatchLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MatchLive> dataSource = new ArrayList<>();
        private LayoutInflater inflater = MatchLiveSearchActivity.this.getLayoutInflater();

        /**
         * 初始化数据源
         */
        public MatchLiveAdapter(List<MatchLive> datas) {
            // Keeps the caller's list itself, replacing the field's initial empty list, which is
            // why in-place edits followed by notifyDataSetChanged are enough to update the screen.
            dataSource = datas;
        }

        /**
         * 创建ViewHolder，用于缓存find的view
         *
         * @param viewGroup 容器
         * @param viewType  容器中某一项的View类型
         * @return 返回ViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Viewtype -1 inflates the empty-result layout; every other viewtype inflates the
            // match row layout.
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, viewGroup, false);
                NoneHolder myViewHolder = new NoneHolder(view);
                return myViewHolder;
            } else {
                View view = inflater.inflate(R.layout.item_matchlive_list, viewGroup, false);
                CompetitionHolder myViewHolder = new CompetitionHolder(view);
                return myViewHolder;
            }
        }

        /**
         * 绑定ViewHolder
         *
         * @param viewHolder ViewHolder
         * @param position   数据源索引
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            MatchLive matchLive = dataSource.get(position);

            // Viewtype 0 binds a match row, with livetype picking which fields fill it; every
            // other viewtype is bound as the empty-result row.
            if (matchLive.getViewtype() == 0) {
                // Livetype 0 shows the organizer's avatar and nickname with the match title and
                // match start date.
                if (matchLive.getLivetype() == 0) {
                    CompetitionHolder holder = (CompetitionHolder) viewHolder;
                    CBSGlide.with(MatchLiveSearchActivity.this).load(QiniuPath.getQiniuPath(matchLive.getOrganizeravatar()))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MatchLiveSearchActivity.this))
                            .into(holder.imageView);

                    holder.nameView.setText(matchLive.getOrganizernickname());
                    holder.titleView.setText(matchLive.getTitle());
                    // The level badge appears only when the organizer's superior flag equals the
                    // Superior value.
                    if (matchLive.getOrganizerissuperior() == OrganizerSuperiorType.Superior.getValue()) {
                        holder.levelView.setVisibility(View.VISIBLE);
                    } else {
                        holder.levelView.setVisibility(View.GONE);
                    }

                    // Maps the organizer subtype to its tag icon; any subtype not matched by the
                    // chain falls back to the association tag.
                    if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                    } else {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                    }

                    // Dates are shown as year-month-day, here taken from the match start time.
                    holder.timeView.setText(F.Date.format(matchLive.getMatchstarttime(), "yyyy-MM-dd"));

                    // Both click targets carry the item so the shared itemClick and avatarClick
                    // listeners can tell which row was tapped.
                    holder.itemView.setTag(matchLive);
                    holder.avatarContainerView.setTag(matchLive);
                } else if (matchLive.getLivetype() == 1) {
                    CompetitionHolder holder = (CompetitionHolder) viewHolder;
                    CBSGlide.with(MatchLiveSearchActivity.this).load(QiniuPath.getQiniuPath(matchLive.getOrganizeravatar()))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MatchLiveSearchActivity.this))
                            .into(holder.imageView);

                    holder.nameView.setText(matchLive.getOrganizernickname());
                    holder.titleView.setText(matchLive.getLivedesc());
                    if (matchLive.getOrganizerissuperior() == OrganizerSuperiorType.Superior.getValue()) {
                        holder.levelView.setVisibility(View.VISIBLE);
                    } else {
                        holder.levelView.setVisibility(View.GONE);
                    }

                    if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                    } else if (matchLive.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                    } else {
                        holder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                    }

                    holder.timeView.setText(F.Date.format(matchLive.getLivetime(), "yyyy-MM-dd"));

                    holder.itemView.setTag(matchLive);
                    holder.avatarContainerView.setTag(matchLive);
                } else {
                    CompetitionHolder holder = (CompetitionHolder) viewHolder;
                    CBSGlide.with(MatchLiveSearchActivity.this).load(QiniuPath.getQiniuPath(matchLive.getLiveimage()))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MatchLiveSearchActivity.this))
                            .into(holder.imageView);

                    holder.nameView.setText(matchLive.getLivetitle());
                    holder.titleView.setText(matchLive.getLivedesc());
                    holder.levelView.setVisibility(View.GONE);
                    holder.typeView.setVisibility(View.GONE);

                    holder.timeView.setText(F.Date.format(matchLive.getLivetime(), "yyyy-MM-dd"));

                    holder.itemView.setTag(matchLive);
                    holder.avatarContainerView.setTag(matchLive);
                }

            } else {
                // The placeholder row carries no click listener or tag, so tapping it does
                // nothing.
                NoneHolder noneHolder = (NoneHolder) viewHolder;
                noneHolder.descView.setText("未找到正在直播的赛事");
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Returns the item's own viewtype, so the placeholder's -1 reaches onCreateViewHolder
            // and picks the empty-result layout.
            return dataSource.get(position).getViewtype();
        }

        /**
         * 数据源的长度
         *
         * @return 数据源的长度
         */
        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Binds the activity's histories list directly; the grid reflects changes only when
     * notifyDataSetChanged runs, which showHistory does each time the panel appears.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {

        @Override
        public HistoryHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.item_competition_search_history, viewGroup, false);
            HistoryHolder myViewHolder = new HistoryHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(HistoryHolder viewHolder, int i) {

            String data = histories.get(i);
            viewHolder.nameView.setText(data);
            // The keyword is stored as the row's tag so historyClick can read it back.
            viewHolder.itemView.setTag(data);
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        public HistoryHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);

            // Every history row shares the single historyClick listener.
            itemView.setOnClickListener(historyClick);
        }
    }

    /**
     * Caches a match row's views; the whole row opens the live screen while the avatar area opens
     * a target chosen by livetype.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {

        private FrameLayout avatarContainerView;
        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;
        private FrameLayout selectView;

        public CompetitionHolder(View itemView) {
            super(itemView);

            avatarContainerView = (FrameLayout) itemView.findViewById(R.id.item_avatar_container);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            levelView = (ImageView) itemView.findViewById(R.id.item_level);
            typeView = (ImageView) itemView.findViewById(R.id.item_type);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            selectView = (FrameLayout) itemView.findViewById(R.id.item_select);

            // Both listeners are shared across all rows and rely on the tags set in
            // onBindViewHolder.
            itemView.setOnClickListener(itemClick);
            avatarContainerView.setOnClickListener(avatarClick);
        }
    }

    /**
     * Holds the views of the empty-result row; only descView is filled in during binding.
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
     * Reruns a stored keyword, moves it to the front and stores a copy; no cap is applied, but the
     * tapped keyword came from histories, so the remove-then-add leaves the count unchanged.
     */
    private View.OnClickListener historyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {

                String data = (String) v.getTag();

                // Must come before beginRefreshing because loadData reads the keyword from
                // inputView; it also fires afterTextChanged, which shows the submit and delete
                // icons for the non-empty text.
                inputView.setText(data);

                if(histories.contains(data)){
                    histories.remove(data);
                }

                histories.add(0, data);
                runtimeCache.setValue(SearchHistoryCache.class, new ArrayList<String>(histories));

                historyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                // Starts the refresh, which runs loadData for page 0 of the tapped keyword.
                refreshLayout.beginRefreshing();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * Routes by livetype: 0 opens the competition detail page by competition id, 1 opens the
     * organizer or user home page by user id, 2 opens the live screen by id and title; other
     * values do nothing.
     */
    private View.OnClickListener avatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MatchLive matchLive = (MatchLive) v.getTag();

                if (matchLive.getLivetype() == 0) {
                    Intent intent = new Intent(MatchLiveSearchActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id", matchLive.getCompetitionid());
                    startActivity(intent);
                } else if (matchLive.getLivetype() == 1) {
                    Intent intent = new Intent(MatchLiveSearchActivity.this, OrganizerAndUserHomeActivity.class);
                    intent.putExtra("userid", matchLive.getUserid());
                    startActivity(intent);
                } else if (matchLive.getLivetype() == 2) {
                    Intent intent = new Intent(MatchLiveSearchActivity.this, MatchLiveActivity.class);
                    intent.putExtra("subjectId", matchLive.getId());
                    intent.putExtra("title", matchLive.getTitle());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Opens the live screen for every match row, passing the item's id and title whatever its
     * livetype.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                MatchLive matchLive = (MatchLive) v.getTag();

                Intent intent = new Intent(MatchLiveSearchActivity.this, MatchLiveActivity.class);
                intent.putExtra("subjectId", matchLive.getId());
                intent.putExtra("title", matchLive.getTitle());
                startActivity(intent);
            }
        }
    };
}
