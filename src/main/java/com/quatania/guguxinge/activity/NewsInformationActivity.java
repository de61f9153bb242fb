/*
 * Shows a paged, pull-to-refresh list of news items for one of three categories picked by a radio
 * tab, fetched as JSON from the server host. loadData replaces the shared list with page 0 and
 * resets currentPage, while loadMore appends the next page and advances currentPage only when
 * items arrive. Both read currentType when they build the URL, so a tab change must set it before
 * reloading. The adapter renders each entry by its view type: 0 for a real item, and -1 for a
 * single placeholder shown when the first page is empty. Tapping an item opens its discussion list
 * with that item's id.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.NewsType;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsInformationActivity extends CBSActivity {
    private RecyclerView            newsinfo_list;
    private BGARefreshLayout        newsinfo_refresh;
    private RadioGroup              news_tab;
    private MyAdapter               adapter;

    /**
     * Filled with server host, category type, zero-based page number and page size; for example,
     * type 2, page 1 and size 20 give "/news/api/v1/news?type=2&pageno=1&pagesize=20" after the
     * host.
     */
    private String                  url     = "%s/news/api/v1/news?type=%d&pageno=%d&pagesize=%d";
    /**
     * Backing data for the adapter: loadData clears and refills it, loadMore appends to it, and
     * getItemViewType reads each entry's view type from it.
     */
    private List<News>              lists   = new ArrayList<>();
    /**
     * Sent with every request and also used to pick analytics event names and placeholder icons;
     * changed only by tab selection or the launching intent.
     */
    private int                     currentType=NewsType.News.getValue();
    /**
     * Index of the last page loaded; loadMore asks for currentPage + 1, so after two successful
     * loadMore calls the next request is for page 3.
     */
    private int                     currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_information);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.searchTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsInformationActivity.this, NewsSearchActivity.class);
                startActivity(intent);
            }
        });

        newsinfo_refresh = (BGARefreshLayout) findViewById(R.id.newsinfo_refresh);
        newsinfo_refresh.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        newsinfo_refresh.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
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

        newsinfo_list = (RecyclerView) findViewById(R.id.newsinfo_list);
        newsinfo_list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter();
        newsinfo_list.setAdapter(adapter);
        news_tab = (RadioGroup) findViewById(R.id.news_tab);
        news_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets currentType before calling loadData because loadData reads it
                // to build the URL; only the Europe and Wiki tabs log an analytics event on
                // selection.
                switch (checkedId){
                    case R.id.news_tab_news:
                        currentType=NewsType.News.getValue();
                        loadData();
                        break;
                    case R.id.news_tab_Europe:{
                        MobclickAgent.onEvent(NewsInformationActivity.this, "NewsEuro");
                        currentType=NewsType.Europe.getValue();
                        loadData();
                    }
                        break;
                    case R.id.news_tab_wiki:{
                        MobclickAgent.onEvent(NewsInformationActivity.this, "NewsWiki");
                        currentType=NewsType.Wiki.getValue();
                        loadData();
                    }
                        break;
                }
            }
        });
        newsinfo_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Pause image loading during fling, resume otherwise
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Skips resuming Glide when the activity is already finishing, since the
                        // list is going away.
                        if (NewsInformationActivity.this.isFinishing()) {
                            return;
                        }
                        Glide.with(NewsInformationActivity.this).resumeRequests();
                        break;
                    // Dragging resumes loads as well; only the settling phase of a fling pauses
                    // them.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(NewsInformationActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(NewsInformationActivity.this).pauseRequests();
                        break;
                }
            }
        });

        // The launching intent may preselect a category through the "type" extra, which defaults
        // to 1; any value other than 1, 2 or 3 leaves currentType at the News value and checks no
        // tab. If setChecked changes the selection, it fires the listener above, which also calls
        // loadData.
        int type = getIntent().getIntExtra("type",1);
        if(type == 1 || type == 2 || type == 3 )
            currentType = type;
        switch (type)
        {
            case 1:
                ((RadioButton)findViewById(R.id.news_tab_news)).setChecked(true);
                break;
            case 2:
                ((RadioButton)findViewById(R.id.news_tab_Europe)).setChecked(true);
                break;
            case 3:
                ((RadioButton)findViewById(R.id.news_tab_wiki)).setChecked(true);
                break;
            default:break;
        }
        loadData();
    }

    private void loadData() {
        // Always asks for page 0 with 20 items, whatever currentPage holds.
        Request request = new CBSUserRequest(String.format(url, Global.getServerHost(), currentType, 0, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {
            @Override
            public void onSuccess(List<News> news) {
                // Resetting to 0 here makes loadMore's next request page 1 after any refresh or
                // tab switch.
                currentPage = 0;
                lists.clear();
                if(news.size() == 0){
                    // Placeholder entry (view type -1) shown when nothing was found
                    News nn = new News();
                    nn.setViewtype(-1);
                    lists.add(nn);
                }else {
                    lists.addAll(news);
                }
                adapter.notifyDataSetChanged();
                newsinfo_refresh.endRefreshing();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // The error body is parsed as ErrorResponse JSON, and its message is shown to the
                // user.
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
                newsinfo_refresh.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception ex) {
                super.onException(request, ex);
                Toast.show("获取数据失败");
                newsinfo_refresh.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadMore() {
        Request request = new CBSUserRequest(String.format(url,
                Global.getServerHost(), currentType, currentPage + 1, 20));
        request.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {
            @Override
            public void onSuccess(List<News> news) {
                // An empty page is treated as the end of the list: currentPage stays unchanged so
                // a later pull asks for the same page again, and a toast says everything is
                // loaded.
                if (news.size() > 0) {
                    currentPage++;
                    lists.addAll(news);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.show("已全部加载完毕");
                }
                newsinfo_refresh.endLoadingMore();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Toast.show(new Gson().fromJson(error, ErrorResponse.class).getErrorMsg());
                newsinfo_refresh.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception ex) {
                super.onException(request, ex);
                Toast.show("获取数据失败");
                newsinfo_refresh.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }


    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only content rows carry a tag, set in onBindViewHolder. The tag is the bound News,
            // whose id is passed on as "subjectId"; the analytics event depends on the category
            // shown.
            if (v.getTag() != null) {
                if (currentType == NewsType.News.getValue()) {
                    MobclickAgent.onEvent(NewsInformationActivity.this, "NewsDetl");
                } else if (currentType == NewsType.Europe.getValue()) {
                    MobclickAgent.onEvent(NewsInformationActivity.this, "EuroDetl");
                } else if (currentType == NewsType.Wiki.getValue()) {
                    MobclickAgent.onEvent(NewsInformationActivity.this, "WikiDetl");
                }
                Intent intent = new Intent(NewsInformationActivity.this, NewsDiscussionListActivity.class);
                intent.putExtra("subjectId", ((News) v.getTag()).getId());
                startActivity(intent);
            }
        }
    };
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates a content row; any other value, including the -1 placeholder,
            // gets the empty-state layout.
            if(viewType == 0){
                View view = getLayoutInflater().inflate(R.layout.item_newsinfo, parent, false);
                return new ContentHolder(view);
            }else{
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            News news = lists.get(position);
            // Only types 0 and -1 are bound; the placeholder branch fills its icon and text from
            // the current category.
            if(news.getViewtype() == 0) {
                ContentHolder holder = (ContentHolder) holder1;
                holder.titleView.setText(news.getTitle());
                // Formats the timestamp as year-month-day and 24-hour time, for example
                // "2020-03-05 14:07".
                holder.timeView.setText(F.Date.format(news.getTimestamp() ,"yyyy-MM-dd HH:mm"));
                // Concatenating with "" turns the counts into text; passing a bare int to setText
                // would be read as a string resource id.
                holder.commentcountView.setText(""+news.getCommentcount());
                // The collect count shown is the number of entries in the item's newstars list.
                holder.collectView.setText(""+news.getNewstars().size());
                holder.readcountView.setText("" + news.getReadcount());
                // Loads the cover through QiniuUrlLoader from a path built by QiniuPath, showing
                // the same placeholder drawable while loading and on error.
                Glide.with(NewsInformationActivity.this)
                        .using(new QiniuUrlLoader(NewsInformationActivity.this))
                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(news.getImage())))
                        .placeholder(R.drawable.background_placeholder)
                        .error(R.drawable.background_placeholder)
                        .into(holder.coverImageView);
                // Ties the row to its News so itemClick can read the id; rebinding a recycled
                // holder overwrites the tag with the new item.
                holder.itemView.setTag(news);
            }else if(news.getViewtype() == -1) {
                NoneHolder holder = (NoneHolder)holder1;
                // The empty-state icon and message follow the category that was loaded, so
                // switching tabs shows the matching "nothing found" text.
                if(currentType  == NewsType.News.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_news);
                    holder.descView.setText("抱歉，没有相关新闻");
                }else if(currentType == NewsType.Europe.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_special);
                    holder.descView.setText("抱歉，没有相关交鸽狂欢季");
                }else if(currentType == NewsType.Wiki.getValue()){
                    holder.iconView.setImageResource(R.mipmap.icon_search_none_wiki);
                    holder.descView.setText("抱歉，没有相关百科");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the News entry, so the data decides which holder
            // onCreateViewHolder builds.
            return lists.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }
    }

    /**
     * Holds the views of one content row; the click listener is attached once when the holder is
     * created rather than on each bind.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private ImageView               coverImageView;
        private NoSpaceTextView           titleView;
        private TextView                commentcountView;
        private TextView                collectView;
        private TextView                readcountView;
        private TextView                timeView;

        public ContentHolder(View itemView) {
            super(itemView);
            // The cover view in this layout is expected to be a RoundImageView, so the cast fails
            // if the layout uses another type.
            coverImageView = (RoundImageView) itemView.findViewById(R.id.coverImageView);
            titleView = (NoSpaceTextView) itemView.findViewById(R.id.titleView);
            commentcountView = (TextView) itemView.findViewById(R.id.commentcountView);
            collectView = (TextView) itemView.findViewById(R.id.collectView);
            timeView = (TextView) itemView.findViewById(R.id.timeView);
            readcountView = (TextView) itemView.findViewById(R.id.readcountView);
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Holds the views of the empty-state row; it gets no click listener and no tag, so tapping the
     * placeholder does nothing.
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
}
