/*
 * Shows collected news, announcements and Weibo posts in one RecyclerView, with a RadioGroup
 * choosing the kind. onCreate wires the tabs and a BGARefreshLayout. Its pull-to-refresh and
 * load-more callbacks switch on currentType and call either a first-page loader or a next-page
 * loader. Each loader sends a request through Global's HTTP client, decodes a JSON list with Gson,
 * fills the matching list, and then installs a new MyAdapter or notifies the current one.
 * MyAdapter reads currentType and the three lists on every call, so the type and the lists must
 * change together. The Weibo row handlers edit the cached entities and then refresh the adapter.
 */
package com.quatania.guguxinge.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.renvivex.widget.nospacetextview.NoSpaceTextView;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MomentCopyDialogFragment;
import com.quatania.guguxinge.dialog.MomentMoreDialogFragment;
import com.quatania.guguxinge.entry.Announcement;
import com.quatania.guguxinge.entry.News;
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
import com.quatania.guguxinge.utils.LinkMovementClickMethod;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends CBSActivity {

    /**
     * Page templates. String.format puts Global.getServerHost() into %s and the page number into
     * %d. The braces of {uid} mean nothing to String.format, so the placeholder reaches
     * CBSUserUIRequest as written. Each page asks for 20 items, and the first page is number 0.
     */
    private String url_news = "%s/news/api/v1/users/{uid}/news?pageno=%d&pagesize=20";
    private String url_announcement = "%s/announcement/api/v1/users/{uid}/announcements?pageno=%d&pagesize=20";
    private String url_weibo = "%s/weibo/api/v1/users/{uid}/collection/weibos?pageno=%d&pagesize=20";

    /**
     * Action templates for follow, unfollow, collect, uncollect and delete. In the unwatch,
     * uncollection and delete templates, %d takes the id of the relation, collection or Weibo
     * being removed, and the handlers send those three with request.delete(). Follow and collect
     * are POSTs of form fields.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
    private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";
    private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";
    private String deleteUrl = "%s/weibo/api/v1/weibos/%d";

    /**
     * This field is replaced by a new instance on each first-page load and in clearList. Click
     * handlers reach it through the field rather than capturing it, so notifyDataSetChanged goes
     * to whichever adapter is installed when the response arrives.
     */
    private MyAdapter myAdapter;
    private BGARefreshLayout refreshView;
    private RecyclerView collectionListView;
    private RadioGroup collectionTab;
    private LoadingFrameLayout loadingView;

    /**
     * Backing lists for the three kinds. MyAdapter reads only the list that matches currentType.
     * When a first page comes back empty, its list holds one placeholder entity whose viewtype is
     * -1.
     */
    private List<News> newsList = new ArrayList<>();
    private List<Announcement> announcementList = new ArrayList<>();
    private List<Weibo> weiboList = new ArrayList<>();

    /**
     * Constant names are lowercase and are used directly as switch labels in the refresh delegate
     * and in MyAdapter.
     */
    private enum Type {news, announcement, weibo}

    /**
     * Starts as news, so the beginRefreshing call at the end of onCreate loads news unless a tab
     * change has set another type first.
     */
    private Type currentType = Type.news;
    /**
     * Request code passed when starting the forward screen and the comment screen.
     */
    private final int Result_Comment = 1;

    /**
     * Binds the views, installs a fresh MyAdapter with a vertical LinearLayoutManager, and sets
     * the refresh delegate and the tab listener. beginRefreshing comes last so that the first load
     * goes through the delegate after everything it touches exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        refreshView = (BGARefreshLayout) findViewById(R.id.my_collection_bgarl);
        collectionListView = (RecyclerView) findViewById(R.id.my_collection_rv);
        collectionTab = (RadioGroup) findViewById(R.id.my_collection_tab);
        loadingView = (LoadingFrameLayout) findViewById(R.id.my_collection_lfl);
        // The back control only finishes the activity and leaves no result.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadingView.setLoadingAnimation(null);
        myAdapter = new MyAdapter();
        collectionListView.setLayoutManager(new LinearLayoutManager(this));
        collectionListView.setAdapter(myAdapter);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            // Pull-to-refresh reloads page 0 of the current kind. The loader's success handler
            // replaces the whole list and resets pageno.
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                switch (currentType) {
                    case news:
                        loadDataNews();
                        break;
                    case announcement:
                        loadDataAnnouncement();
                        break;
                    case weibo:
                        loadDataWeibo();
                        break;
                }
            }

            // Load-more asks for the next page of the current kind. Returning true keeps the
            // layout in its loading-more state. Every more-loader ends that state with
            // endLoadingMore on success, failure and exception alike, so the footer cannot stay
            // stuck.
            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                switch (currentType) {
                    case news:
                        loadDataNewsMore();
                        break;
                    case announcement:
                        loadDataAnnouncementMore();
                        break;
                    case weibo:
                        loadDataWeiboMore();
                        break;
                }
                return true;
            }
        });

        // For each tab, currentType is set first so that every adapter call after it reads the new
        // list. The first page is then requested and the loading overlay shown. clearList follows:
        // it empties all three lists and installs a new adapter, so the RecyclerView drops rows
        // inflated for the old kind and shows nothing until the response fills the new list.
        collectionTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.my_collection_tab_news:
                        currentType = Type.news;
                        loadDataNews();
                        loadingView.startLoading();
                        clearList();
                        break;
                    case R.id.my_collection_tab_announcement:
                        currentType = Type.announcement;
                        loadDataAnnouncement();
                        loadingView.startLoading();
                        clearList();
                        break;
                    case R.id.my_collection_tab_weibo:
                        currentType = Type.weibo;
                        loadDataWeibo();
                        loadingView.startLoading();
                        clearList();
                        break;
                }

            }
        });
        // Triggers the delegate's onBGARefreshLayoutBeginRefreshing, which starts the first load
        // for currentType.
        refreshView.beginRefreshing();
    }

    /**
     * Empties all three lists, not only the current one, so no stale entries remain for a later
     * tab switch. Replacing the adapter makes getItemCount return 0 until a loader fills a list.
     */
    private void clearList(){
        newsList.clear();
        announcementList.clear();
        weiboList.clear();
        myAdapter = new MyAdapter();
        collectionListView.setAdapter(myAdapter);
    }

    //新闻
    private int pageno = 0;

    /**
     * Loads page 0 of collected news. The pageno field above is shared by all three kinds. Every
     * first-page success resets it to 0, and the more-loaders ask for pageno + 1 and raise it only
     * when a non-empty page arrives. Example: after a refresh pageno is 0, so load-more asks for
     * page 1. If that page returns items, pageno becomes 1 and the next load-more asks for page 2.
     * An empty page leaves pageno at 1.
     */
    private void loadDataNews() {
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_news,
                Global.getServerHost(), 0));
        // The anonymous TypeToken subclass keeps the full List<News> type for Gson, which erasure
        // would otherwise lose, so the decoder yields News objects rather than generic maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {
            @Override
            public void onSuccess(List<News> news) {
                // Both the refresh header and the loading overlay are stopped on every outcome,
                // because a refresh may come from the pull gesture or from a tab switch that
                // showed the overlay.
                refreshView.endRefreshing();
                loadingView.stopLoading();
                pageno = 0;
                newsList.clear();
                // An empty response becomes one placeholder with viewtype -1. The adapter then
                // reports one row whose view type is -1, so onCreateViewHolder builds a NoneHolder
                // and the bind shows the empty-state text. Example: a response with 0 items gives
                // newsList size 1, and row 0 is the placeholder.
                if (news.size() > 0) {
                    newsList.addAll(news);
                } else {
                    News emptyNews = new News();
                    emptyNews.setViewtype(-1);
                    newsList.add(emptyNews);
                }
                // Installing a new adapter instead of notifying the old one drops every row bound
                // before, including rows of another kind after a tab switch.
                myAdapter = new MyAdapter();
                collectionListView.setAdapter(myAdapter);

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Parses the failure body as ErrorResponse JSON and toasts its message, then stops
                // both progress indicators.
                Toast.show(new Gson().fromJson(errorMessage, ErrorResponse.class).getErrorMsg());
                loadingView.stopLoading();
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // The base handler runs first, then a generic "failed to get data" toast is shown.
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
                loadingView.stopLoading();
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Fetches page pageno + 1 and appends it. notifyDataSetChanged on the existing adapter keeps
     * the rows already shown in place. An empty page toasts "no more data" and leaves pageno as it
     * was, so the next load-more asks for the same page again.
     */
    private void loadDataNewsMore() {
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_news,
                Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<News>>() {
            @Override
            public void onSuccess(List<News> news) {
                // The loading-more footer is closed before the list is examined, so it closes even
                // when the page is empty.
                refreshView.endLoadingMore();
                if (news.size() > 0) {
                    pageno = pageno + 1;
                    newsList.addAll(news);
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有更多数据了");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show(new Gson().fromJson(errorMessage, ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取更多数据失败");
                refreshView.endLoadingMore();
            }
        });

        Global.getHttpClient().send(request);
    }

    //公告
    private void loadDataAnnouncement() {
        // Same page-0 flow as loadDataNews, applied to announcementList. It uses the same pageno
        // counter, which this success handler resets to 0 for the announcement kind.
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_announcement,
                Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Announcement>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Announcement>>() {
            @Override
            public void onSuccess(List<Announcement> announcement) {
                refreshView.endRefreshing();
                loadingView.stopLoading();
                // The counter is reset here because the previous kind may have left it at any
                // value.
                pageno = 0;
                announcementList.clear();
                // An empty page gets the same viewtype -1 placeholder, so the announcement kind
                // shows its own empty-state text.
                if (announcement.size() > 0) {
                    announcementList.addAll(announcement);
                } else {
                    Announcement emptyAnnouncement = new Announcement();
                    emptyAnnouncement.setViewtype(-1);
                    announcementList.add(emptyAnnouncement);
                }
                myAdapter = new MyAdapter();
                collectionListView.setAdapter(myAdapter);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show(new Gson().fromJson(errorMessage, ErrorResponse.class).getErrorMsg());
                refreshView.endRefreshing();
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endRefreshing();
                loadingView.stopLoading();
                Toast.show("获取数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Next-page loader for announcements. It appends to announcementList and raises the shared
     * pageno only when items arrive.
     */
    private void loadDataAnnouncementMore() {
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_announcement,
                Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Announcement>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Announcement>>() {
            @Override
            public void onSuccess(List<Announcement> announcement) {
                refreshView.endLoadingMore();
                if (announcement.size() > 0) {
                    pageno = pageno + 1;
                    announcementList.addAll(announcement);
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有更多数据了");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show(new Gson().fromJson(errorMessage, ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endLoadingMore();
                Toast.show("获取更多数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Page-0 loader for collected Weibo posts, following the same reset, placeholder and
     * new-adapter steps as the other first-page loaders.
     */
    private void loadDataWeibo() {
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_weibo,
                Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibos) {
                refreshView.endRefreshing();
                loadingView.stopLoading();
                pageno = 0;
                weiboList.clear();
                if (weibos.size() > 0) {
                    weiboList.addAll(weibos);
                } else {
                    Weibo emptyWeibo = new Weibo();
                    emptyWeibo.setViewtype(-1);
                    weiboList.add(emptyWeibo);
                }
                myAdapter = new MyAdapter();
                collectionListView.setAdapter(myAdapter);

            }

            // Unlike the news and announcement loaders, this failure handler does not parse the
            // body; it shows the generic "failed to get data" toast.
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endRefreshing();
                loadingView.stopLoading();
                Toast.show("获取数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Next-page loader for Weibo posts. A non-empty page raises pageno and is appended to
     * weiboList. An empty page only toasts "no more data".
     */
    private void loadDataWeiboMore() {
        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(url_weibo,
                Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibos) {
                refreshView.endLoadingMore();
                if (weibos.size() > 0) {
                    pageno = pageno + 1;
                    weiboList.addAll(weibos);
                    myAdapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有更多数据了");
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // The failure body is ignored here as well, and a generic "failed to get more
                // data" toast is shown.
                Toast.show("获取更多数据失败");
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endLoadingMore();
                Toast.show("获取更多数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }


    /**
     * RecyclerView adapter that keeps no data of its own. Every method switches on the activity's
     * currentType and reads the matching list, so the row count, view types and bindings all
     * follow whatever that field and list hold at the moment of the call.
     */
    private class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type 0 inflates the layout and holder for the current kind. Any other value, in
         * practice the placeholder's -1, inflates item_none as a NoneHolder. Only entities whose
         * viewtype is 0 get a content row. Example: an empty Weibo page gives getItemViewType(0) =
         * -1, so row 0 becomes a NoneHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                View itemView;
                switch (currentType) {
                    case news:
                        itemView = getLayoutInflater().inflate(R.layout.item_newsinfo, viewGroup, false);
                        return new NewsHolder(itemView);
                    case announcement:
                        itemView = getLayoutInflater().inflate(R.layout.item_organizer_home_notice, viewGroup, false);
                        return new AnnouncementHolder(itemView);
                    case weibo:
                        itemView = getLayoutInflater().inflate(R.layout.item_main_moments_list, viewGroup, false);
                        return new WeiboHolder(itemView);
                    default:
                        return null;
                }

            } else {
                View emptyView = getLayoutInflater().inflate(R.layout.item_none, viewGroup, false);
                return new NoneHolder(emptyView);
            }
        }

        /**
         * Each branch checks the entity's viewtype before casting the holder, mirroring how
         * onCreateViewHolder chose it. The casts stay consistent only because getItemViewType and
         * this method read the same list for the same currentType.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            switch (currentType) {
                case news:
                    final News news = newsList.get(i);
                    if (news.getViewtype() == -1) {
                        NoneHolder holder = (NoneHolder) viewHolder;
                        // The placeholder text tells the user that no liked news exists yet. The
                        // other two kinds set their own equivalent text.
                        holder.descView.setText("暂无赞过的新闻，快去点赞吧");
                    } else {
                        NewsHolder holder = (NewsHolder) viewHolder;
                        holder.titleView.setText(news.getTitle());
                        holder.timeView.setText(F.Date.format(news.getTimestamp(), "yyyy-MM-dd HH:mm"));
                        // Counts are joined to "" so that setText receives a string. Passing a
                        // bare int to setText would be read as a string resource id.
                        holder.commentcountView.setText("" + news.getCommentcount());
                        // The collect count shown is the size of the news item's newstars list.
                        holder.collectView.setText("" + news.getNewstars().size());
                        holder.readcountView.setText("" + news.getReadcount());
                        CBSGlide.with(MyCollectionActivity.this).load(QiniuPath.getQiniuPath(news.getImage())).into(holder.coverImageView);
                        // Tagging the row lets newsClick, attached once in the NewsHolder
                        // constructor, find which News was tapped.
                        holder.itemView.setTag(news);
                    }
                    break;

                case announcement:
                    Announcement announcement = announcementList.get(i);

                    if (announcement.getViewtype() == -1) {
                        NoneHolder holder = (NoneHolder) viewHolder;
                        holder.descView.setText("暂无赞过的公告，快去点赞吧");
                    } else {
                        AnnouncementHolder holder = (AnnouncementHolder) viewHolder;
                        holder.titleView.setText(announcement.getTitle());
                        holder.timeView.setText(F.Date.format(announcement.getTimestamp(), "yyyy-MM-dd HH:mm"));
                        holder.readcountView.setText("" + announcement.getReadcount());
                        // Tag read by announcementClick to open the announcement by id.
                        holder.itemView.setTag(announcement);
                    }
                    break;
                case weibo:
                    final Weibo weibo = weiboList.get(i);
                    // Declared final and assigned only in the real-row branch, so that the
                    // more-button listener and its nested handlers can capture the holder.
                    final WeiboHolder weiboHolder;
                    if (weibo.getViewtype() == -1) {
                        NoneHolder holder = (NoneHolder) viewHolder;
                        holder.descView.setText("暂无赞过的鸽友圈动态，快去点赞吧");
                    } else {
                        weiboHolder = (WeiboHolder) viewHolder;
                        // The author avatar goes through QiniuPath.getQiniuPath, is cropped to a
                        // circle by GlideCircleTransform, and falls back to the default avatar if
                        // loading fails.
                        CBSGlide.with(MyCollectionActivity.this).load(QiniuPath.getQiniuPath(weibo.getWeibouser().getAvatar()))
                                .transform(new GlideCircleTransform(MyCollectionActivity.this))
                                .error(R.mipmap.cbs_user_default_avatar)
                                .into(weiboHolder.avatarView);
                        // The sex icon appears only for the nomal role value and is hidden for
                        // every other role. Holders are recycled, so each branch sets visibility
                        // explicitly; otherwise a value left from an earlier row would show
                        // through.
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

                        // isvalid 1 renders the full post. Any other value takes the deleted
                        // branch further down. The delete handler sets isvalid to 0 after a
                        // successful delete, so a deleted post rebinds through that branch.
                        if (weibo.getIsvalid() == 1) {
                            //微博状态正常

                            //微博内容
                            if (weibo.getContent() != null && !weibo.getContent().equals("")) {
                                // Non-empty content is shown through loadContent.
                                // LinkMovementClickMethod lets links inside it respond to taps.
                                // Null or empty content hides the view.
                                weiboHolder.contentView.setVisibility(View.VISIBLE);
                                weiboHolder.contentView.loadContent(weibo.getContent());
                                weiboHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
                            } else {
                                weiboHolder.contentView.setVisibility(View.GONE);
                            }

                            //是否分享爆料
                            if (weibo.getWeibotype() == 2) {
                                // Weibo type 2 shows a share card with the news title and image,
                                // loaded through QiniuUrlLoader and LimitShortUrl. shareClick
                                // later opens the news by the post's newsid, using the tag set
                                // near the end of this branch.
                                weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                                Glide.with(MyCollectionActivity.this).using(new QiniuUrlLoader(MyCollectionActivity.this))
                                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
                                        .into(weiboHolder.shareImageView);
                                weiboHolder.shareView.setVisibility(View.VISIBLE);
                            } else {
                                weiboHolder.shareView.setVisibility(View.GONE);
                            }

                            //关注
                            List<WatchRelation> watchRelationList = weibo.getWeibouser().getWatchedlist();
                            // Follow state. watchClick posts the author as rightuserid, and here a
                            // relation in the author's watchedlist whose leftuserid equals the
                            // current user's id counts as followed. The first match ends the scan.
                            // Logged-out users always see the follow button, and watchClick asks
                            // them to log in.
                            if (UserModule.getUser() != null) {
                                boolean isWatched = false;
                                for (WatchRelation watchRelation : watchRelationList) {
                                    if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                                        isWatched = true;
                                        break;
                                    }
                                }
                                if (isWatched) {
                                    //已关注
                                    weiboHolder.watchView.setVisibility(View.GONE);
                                    weiboHolder.unWatchView.setVisibility(View.VISIBLE);
                                } else {
                                    //未关注
                                    weiboHolder.watchView.setVisibility(View.VISIBLE);
                                    weiboHolder.unWatchView.setVisibility(View.GONE);
                                }
                            } else {
                                //用户未登录，未关注
                                weiboHolder.watchView.setVisibility(View.VISIBLE);
                                weiboHolder.unWatchView.setVisibility(View.GONE);
                            }

                            //来自活动
                            if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
                                // The topic label appears only when the post is not a forward, has
                                // a non-zero topic id and carries a loaded topic. The tag drives
                                // topiclabelClick. When the label is hidden, the tag is nulled so
                                // that a recycled label does not open a stale topic.
                                weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                                weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                                weiboHolder.topiclabelView.setTag(weibo);
                            } else {
                                weiboHolder.topiclabelView.setText("");
                                weiboHolder.topiclabelView.setVisibility(View.GONE);
                                weiboHolder.topiclabelView.setTag(null);
                            }

                            // On the current user's own post the follow button is hidden. This
                            // comes after the follow block so that it overrides what that block
                            // set.
                            if (UserModule.getUser() != null && weibo.getWeibouser().getId() == UserModule.getUser().getId()) {
                                weiboHolder.watchView.setVisibility(View.GONE);
                            }

                            //微博图片
                            final List<Picture> pictures = new ArrayList<>();
                            // The pictures are copied into an ArrayList that the click listener
                            // captures. putParcelableArrayListExtra needs an ArrayList, which
                            // makes the cast below valid.
                            pictures.addAll(weibo.getPictures());
                            // Type 1 with at least one picture is a video: the first picture's URL
                            // goes through getQiniuVideoPrePath for the preview, and videoClick
                            // plays that same URL. Type 0 with pictures is an image grid. Anything
                            // else hides both. Example: type 1 with 0 pictures falls to the last
                            // branch.
                            if (weibo.getWeibotype() == 1 && pictures.size() > 0) {
                                //视频
                                weiboHolder.gridView.setVisibility(View.GONE);
                                weiboHolder.videoView.setVisibility(View.VISIBLE);
                                Glide.with(MyCollectionActivity.this).load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl())).into(weiboHolder.videopreView);


                            } else if (weibo.getWeibotype() == 0 && pictures.size() > 0) {
                                //图片
                                weiboHolder.videoView.setVisibility(View.GONE);
                                weiboHolder.gridView.setVisibility(View.VISIBLE);
                                // Each bind installs a new ImageAdapter over this row's copy.
                                // Tapping an image opens CompetitionMatchPhotoActivity with the
                                // tapped index, the post text and the full picture list.
                                weiboHolder.gridView.setAdapter(new ImageAdapter(pictures));
                                weiboHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                                        Intent intent = new Intent(MyCollectionActivity.this, CompetitionMatchPhotoActivity.class);
                                        intent.putExtra("position", pos);
                                        intent.putExtra("photo_content", weibo.getContent());
                                        intent.putParcelableArrayListExtra("pictures", (ArrayList<? extends android.os.Parcelable>) pictures);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                //无图片
                                weiboHolder.gridView.setVisibility(View.GONE);
                                weiboHolder.videoView.setVisibility(View.GONE);

                            }
                            //原始微博
                            if (weibo.getOrigin() == null) {
                                //非转发
                                weiboHolder.weiboView.setVisibility(View.GONE);
                            } else {
                                // A forwarded post shows its origin in weiboView. A valid origin
                                // is rendered as "@nickname :content". Example: nickname abc and
                                // content hi give "@abc :hi".
                                final Weibo origin = weibo.getOrigin();
                                //转发
                                weiboHolder.weiboView.setVisibility(View.VISIBLE);
                                if (origin.getIsvalid() == 1) {
                                    //微博正常
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder.append("@");
                                    stringBuilder.append(origin.getWeibouser().getNickName());
                                    stringBuilder.append(" :");
                                    stringBuilder.append(origin.getContent());
                                    weiboHolder.weiboContentView.loadContent(stringBuilder.toString());
                                    // The origin gets the same share-card rule as the top-level
                                    // post, keyed on its own weibotype of 2.
                                    if (origin.getWeibotype() == 2) {
                                        weiboHolder.originshareTitleView.setText(origin.getNewstitle());
                                        Glide.with(MyCollectionActivity.this).using(new QiniuUrlLoader(MyCollectionActivity.this))
                                                .load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage())))
                                                .into(weiboHolder.originshareImageView);
                                        weiboHolder.originshareView.setVisibility(View.VISIBLE);
                                        weiboHolder.originshareView.setTag(origin);
                                    } else {
                                        weiboHolder.originshareView.setVisibility(View.GONE);
                                    }
                                    final List<Picture> originPictures = new ArrayList<>();
                                    originPictures.addAll(origin.getPictures());
                                    // The origin media follows the same type 1 video and type 0
                                    // grid rules. The origin grid has no item-click listener; taps
                                    // on it go through the touch listener below.
                                    if (origin.getWeibotype() == 1 && originPictures.size() > 0) {
                                        //视频
                                        weiboHolder.weiboGridView.setVisibility(View.GONE);
                                        weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                                        Glide.with(MyCollectionActivity.this).load(QiniuPath.getQiniuVideoPrePath(originPictures.get(0).getUrl())).into(weiboHolder.originvideopreView);


                                    } else if (origin.getWeibotype() == 0 && originPictures.size() > 0) {
                                        weiboHolder.originvideoView.setVisibility(View.GONE);
                                        weiboHolder.weiboGridView.setVisibility(View.VISIBLE);
                                        weiboHolder.weiboGridView.setAdapter(new ImageAdapter(originPictures));
                                    } else {
                                        weiboHolder.weiboGridView.setVisibility(View.GONE);
                                        weiboHolder.originvideoView.setVisibility(View.GONE);
                                    }

                                    // Tagging with the origin makes contentClick and weiboClick
                                    // open the original post rather than the forward.
                                    weiboHolder.weiboContentView.setTag(origin);
                                    weiboHolder.weiboView.setTag(origin);
                                    // On ACTION_UP the origin's detail screen opens. Returning
                                    // false leaves the event unconsumed, so the grid keeps its
                                    // normal touch handling.
                                    weiboHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View arg0, MotionEvent arg1) {
                                            if (arg1.getAction() == MotionEvent.ACTION_UP) {
                                                Intent intent = new Intent(MyCollectionActivity.this, MomentsDetailActivity.class);
                                                intent.putExtra("subjectId", origin.getId());
                                                startActivity(intent);
                                            }
                                            return false;
                                        }
                                    });

                                    // The origin's topic label depends only on its topic id and
                                    // loaded topic, without the not-a-forward condition used for
                                    // the top-level label.
                                    if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
                                        weiboHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                                        weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                                        weiboHolder.orgintopiclabelView.setTag(origin);
                                    } else {
                                        weiboHolder.orgintopiclabelView.setText("");
                                        weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                                        weiboHolder.orgintopiclabelView.setTag(null);
                                    }

                                } else {
                                    //微博被删除
                                    weiboHolder.weiboContentView.setVisibility(View.VISIBLE);
                                    // For a deleted origin the box stays visible with a "content
                                    // deleted" text, and every origin tag is nulled so that the
                                    // shared listeners ignore taps on it.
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

                            //赞
                            WeiboCollection collection = null;
                            // The like scan remembers the matching WeiboCollection as well as the
                            // flag, because unliking deletes by that collection's id.
                            boolean isCollected = false;
                            List<WeiboCollection> collectionList = weibo.getCollections();
                            if (UserModule.getUser() != null) {
                                for (WeiboCollection weiboCollection : collectionList) {
                                    if (weiboCollection.getUserid() == UserModule.getUser().getId()) {
                                        isCollected = true;
                                        collection = weiboCollection;
                                        break;
                                    }
                                }
                            }
                            // A non-zero like count is shown as a number. Zero shows the word for
                            // "like" instead.
                            if (collectionList.size() != 0) {
                                weiboHolder.collectionTextView.setText("" + collectionList.size());
                            } else {
                                weiboHolder.collectionTextView.setText("点赞");
                            }

                            if (isCollected) {
                                //已点赞
                                weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                                // The like button's listener is rebound on every bind, because it
                                // closes over this row's Weibo and collection.
                                // finalWeiboCollection exists because collection is assigned more
                                // than once and so cannot be captured directly.
                                weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                                final WeiboCollection finalWeiboCollection = collection;
                                weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // DELETE of the collection by id. On success, removing
                                        // that same object from weibo.getCollections() and
                                        // notifying makes the rebind find no match and show the
                                        // unliked state.
                                        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(uncollectionUrl, Global.getServerHost(), finalWeiboCollection.getId()));
                                        request.delete();
                                        request.setResponseHandler(new SimpleResponseHandler() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                Toast.show("取消点赞成功");

                                                weibo.getCollections().remove(finalWeiboCollection);
                                                myAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMessage) {
                                                Toast.show("取消点赞失败");
                                            }

                                            @Override
                                            public void onException(Request request, Exception e) {
                                                super.onException(request, e);
                                                Toast.show("取消点赞失败");
                                            }
                                        });
                                        Global.getHttpClient().send(request);
                                    }
                                });
                            } else {
                                //未点赞
                                weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                                weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                                weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // POST with the weiboid form field. The decoded
                                        // WeiboCollection is appended to the post's collections,
                                        // so the rebind finds the current user's entry and
                                        // switches to the liked style.
                                        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(collectionUrl, Global.getServerHost()));
                                        request.post(new FormEncodingBuilder().add("weiboid", weibo.getId() + "").build());
                                        request.setDecoder(new GsonDecoder(WeiboCollection.class));
                                        request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
                                            @Override
                                            public void onSuccess(WeiboCollection weiboCollection) {
                                                Toast.show("点赞成功");
                                                weibo.getCollections().add(weiboCollection);
                                                myAdapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMessage) {
                                                Toast.show("点赞失败");
                                            }

                                            @Override
                                            public void onException(Request request, Exception e) {
                                                super.onException(request, e);
                                                Toast.show("点赞失败");
                                            }
                                        });
                                        Global.getHttpClient().send(request);
                                    }
                                });
                            }

                            // A non-zero forward or comment count is shown as a number. Zero shows
                            // the words for "forward" and "comment".
                            if (weibo.getForwardcount() > 0) {
                                weiboHolder.forwordTextView.setText("" + weibo.getForwardcount());
                            } else {
                                weiboHolder.forwordTextView.setText("转发");
                            }
                            if (weibo.getCommentcount() > 0) {
                                weiboHolder.commentTextView.setText("" + weibo.getCommentcount());
                            } else {
                                weiboHolder.commentTextView.setText("评论");
                            }

                            // Logged-out users get the login screen with an empty result handler,
                            // so nothing resumes after login. Logged-in users get
                            // MomentMoreDialogFragment, with delete and share callbacks wired
                            // before it is shown.
                            weiboHolder.moreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (UserModule.getUser() == null) {
                                        UserModuleUI.login(MyCollectionActivity.this, new CBSActivityResultHandler() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                            }
                                        });
                                        return;
                                    }
                                    MomentMoreDialogFragment fragment = new MomentMoreDialogFragment();
                                    fragment.setWeibo(weibo, weiboHolder.itemView);
                                    fragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
                                        @Override
                                        public void onDelete(Weibo weibo) {
                                            int id = weibo.getId();
                                            final Weibo deleteWeibo = weibo;
                                            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                                            confirmDialogFragment.setTitle("提示");
                                            confirmDialogFragment.setContent("是否删除该鸽友圈");
                                            confirmDialogFragment.setCancel(true);
                                            confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                                @Override
                                                public void onConfirm(final CBSDialogFragment dialogFragment) {
                                                    Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(deleteUrl, Global.getServerHost(), id));
                                                    request.delete();
                                                    request.setResponseHandler(new SimpleResponseHandler() {
                                                        @Override
                                                        public void onSuccess(Object object) {
                                                            deleteWeibo.setIsvalid(0);
                                                            myAdapter.notifyDataSetChanged();
                                                            Toast.show("删除成功");
                                                            dialogFragment.dismiss();

                                                        }

                                                        @Override
                                                        public void onFailure(int errorCode, String errorMessage) {
                                                            Toast.show("删除失败");
                                                            dialogFragment.dismiss();
                                                        }

                                                        @Override
                                                        public void onException(Request request, Exception e) {
                                                            super.onException(request, e);
                                                            Toast.show("删除失败");
                                                            dialogFragment.dismiss();
                                                        }
                                                    });
                                                    Global.getHttpClient().send(request);
                                                }
                                            });
                                            confirmDialogFragment.show(getSupportFragmentManager(), "delete");

                                        }
                                    });
                                    fragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
                                        @Override
                                        public void onShare(View view) {
                                            if (weibo != null) {
                                                LinkShareMessage message = new LinkShareMessage();
                                                if (weibo.getPictures().size() > 0) {
                                                    message.setImageUrl(QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
                                                } else {
                                                    message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                                }
                                                if (weibo.getContent() != null && weibo.getContent().length() > 0) {
                                                    message.setContent(weibo.getContent());
                                                } else {
                                                    message.setContent("这是一条来自咕咕信鸽的分享");
                                                }
                                                message.setUrl(ShareUrl.getMomentsUrl(weibo.getId()));
                                                DiscussionModule.getShareService().share(MyCollectionActivity.this, 7, message);
                                            }
                                        }
                                    });
                                    fragment.show(getSupportFragmentManager(), "more");
                                }
                            });

                            // The listeners are attached once per holder in the WeiboHolder
                            // constructor and learn which post was tapped only from these tags, so
                            // every bind must set them for the current row.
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
                            //微博被删除
                            weiboHolder.contentView.loadContent("该内容已删除");
                            // A deleted post keeps its like, forward and comment counts but loses
                            // all interaction. Media, forward box and follow buttons are hidden.
                            // The like and more listeners are removed, and every tag is nulled so
                            // that the shared listeners return early.
                            weiboHolder.contentView.setVisibility(View.VISIBLE);
                            weiboHolder.topiclabelView.setText("");
                            weiboHolder.topiclabelView.setVisibility(View.GONE);
                            weiboHolder.topiclabelView.setTag(null);
                            weiboHolder.videoView.setTag(null);
                            // Liked state is still computed, but only to colour the like icon; no
                            // click listener is set in this branch.
                            boolean isCollected = false;
                            List<WeiboCollection> collectionList = weibo.getCollections();
                            if (UserModule.getUser() != null) {
                                for (WeiboCollection weiboCollection : collectionList) {
                                    if (weiboCollection.getUserid() == UserModule.getUser().getId()) {
                                        isCollected = true;
                                        break;
                                    }
                                }
                            }

                            if (collectionList.size() != 0) {
                                weiboHolder.collectionTextView.setText("" + collectionList.size());
                            } else {
                                weiboHolder.collectionTextView.setText("点赞");
                            }
                            if (isCollected) {
                                //已点赞
                                weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                                weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                            } else {
                                //未点赞
                                weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                                weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                            }

                            if (weibo.getForwardcount() > 0) {
                                weiboHolder.forwordTextView.setText("" + weibo.getForwardcount());
                            } else {
                                weiboHolder.forwordTextView.setText("转发");
                            }
                            if (weibo.getCommentcount() > 0) {
                                weiboHolder.commentTextView.setText("" + weibo.getCommentcount());
                            } else {
                                weiboHolder.commentTextView.setText("评论");
                            }

                            weiboHolder.videoView.setVisibility(View.GONE);
                            weiboHolder.gridView.setVisibility(View.GONE);
                            weiboHolder.weiboView.setVisibility(View.GONE);
                            weiboHolder.watchView.setVisibility(View.GONE);
                            weiboHolder.unWatchView.setVisibility(View.GONE);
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
                    break;
            }

        }


        /**
         * Returns the entity's own viewtype, which is 0 for content and -1 for the empty
         * placeholder. onCreateViewHolder relies on exactly these two cases.
         */
        @Override
        public int getItemViewType(int i) {
            switch (currentType) {
                case news:
                    return newsList.get(i).getViewtype();
                case announcement:
                    return announcementList.get(i).getViewtype();
                case weibo:
                    return weiboList.get(i).getViewtype();
                default:
                    return 0;
            }
        }

        /**
         * The count is the size of the current kind's list, so an empty page with its placeholder
         * counts as 1 row, and the list right after clearList counts as 0.
         */
        @Override
        public int getItemCount() {
            switch (currentType) {
                case news:
                    return newsList.size();
                case announcement:
                    return announcementList.size();
                case weibo:
                    return weiboList.size();
            }
            return 0;
        }
    }


    /**
     * Opens NewsDiscussionListActivity with the tagged News's id. Placeholder rows use NoneHolder,
     * which has no listener, so only content rows reach this.
     */
    private View.OnClickListener newsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Intent intent = new Intent(MyCollectionActivity.this, NewsDiscussionListActivity.class);
                intent.putExtra("subjectId", ((News) view.getTag()).getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Opens OrganizerAnnouncementActivity with the tagged announcement's id.
     */
    private View.OnClickListener announcementClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Announcement announcement = (Announcement) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, OrganizerAnnouncementActivity.class);
                intent.putExtra("subjectId", announcement.getId());
                startActivity(intent);

            }
        }
    };


    /**
     * Share-card tap. It opens the linked news by the post's newsid, not by the post id. Only a
     * bound, valid top-level post leaves a tag here.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) view.getTag();
            Intent intent = new Intent(MyCollectionActivity.this, NewsDiscussionListActivity.class);
            intent.putExtra("subjectId", weibo.getNewsid());
            startActivity(intent);
        }
    };


    /**
     * Plays the first picture's URL through QiniuPath.getQiniuPath. The same picture is the one
     * the bind used for the preview image.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) view.getTag();
            Intent intent = new Intent(MyCollectionActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };


    /**
     * Shared by the top-level and origin topic labels, whose tags hold the post or the origin
     * respectively. The bind tags a label only when getWeibotopic() is non-null, so the topic id
     * read here exists.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) view.getTag();
            Intent intent = new Intent(MyCollectionActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };

    /**
     * Long-press on the top-level content offers a copy dialog. The tag is read again when copy is
     * chosen, and the Weibo's content goes to the clipboard. Returning true consumes the
     * long-press so the click does not fire too. An untagged view returns false.
     */
    private View.OnLongClickListener contentlongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            if (view.getTag() == null) {
                return false;
            }

            MomentCopyDialogFragment fragment = new MomentCopyDialogFragment();
            fragment.setonCopyListener(new MomentCopyDialogFragment.CopyListener() {
                @Override
                public void onCopy() {
                    Weibo weibo = (Weibo) view.getTag();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(weibo.getContent());
                }
            });
            fragment.show(getSupportFragmentManager(), "copy");

            return true;
        }
    };

    /**
     * Handles both the top-level and the origin content views. A plain tap opens the tagged
     * Weibo's detail. A link tap opens a user home with the href text passed as the nickname. Both
     * need a tag, so links in deleted content do nothing.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View view, String href) {
            if (view.getTag() != null) {
                Intent intent = new Intent(MyCollectionActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", href);
                startActivity(intent);
            }
        }
    };

    /**
     * A whole-row tap opens the detail of the row's top-level post.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * A tap on the forwarded box opens the origin, because the bind tags weiboView with the
     * origin.
     */
    private View.OnClickListener weiboClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the home of the post author, found by the tagged Weibo's userid.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", weibo.getUserid());
                startActivity(intent);
            }

        }
    };

    /**
     * Logged-out users get the login screen. Otherwise the author's id is posted as rightuserid.
     * The returned relation is appended to the author's watchedlist, so the rebind finds the
     * current user as leftuserid and swaps in the unfollow button.
     */
    private View.OnClickListener watchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MyCollectionActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                    return;
                }
                final Weibo weibo = (Weibo) view.getTag();
                Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(watchUrl, Global.getServerHost()));
                request.post(new FormEncodingBuilder().add("rightuserid", weibo.getUserid() + "").build());
                request.setDecoder(new GsonDecoder(WatchRelation.class));
                request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                    @Override
                    public void onSuccess(WatchRelation watchRelation) {
                        Toast.show("关注成功");
                        weibo.getWeibouser().getWatchedlist().add(watchRelation);
                        myAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        Toast.show("关注失败");
                    }

                    @Override
                    public void onException(Request request, Exception e) {
                        super.onException(request, e);
                        Toast.show("关注失败");
                    }
                });
                Global.getHttpClient().send(request);
            }

        }
    };


    /**
     * Asks for confirmation first and dismisses the dialog before anything else. The scan keeps
     * the last relation whose leftuserid is the current user; if none exists, it returns without a
     * request.
     */
    private View.OnClickListener unWatchClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getTag() != null) {
                ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("提示");
                confirmDialogFragment.setContent("确定不再关注该用户");
                confirmDialogFragment.setCancel(true);
                confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        Weibo weibo = (Weibo) view.getTag();
                        final List<WatchRelation> watchRelations = weibo.getWeibouser().getWatchedlist();
                        WatchRelation _watchRelation = null;
                        for (WatchRelation watchRelation : watchRelations) {
                            if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                                _watchRelation = watchRelation;
                            }
                        }
                        if (_watchRelation == null) return;
                        final int id = _watchRelation.getId();
                        Request request = new CBSUserUIRequest(MyCollectionActivity.this, String.format(unwatchUrl, Global.getServerHost(), id));
                        request.delete();
                        request.setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object object) {
                                Toast.show("取消关注成功");
                                // Removes the relation by id from the same captured list. The
                                // break right after remove stops the for-each before its iterator
                                // advances, which would otherwise throw
                                // ConcurrentModificationException.
                                for (WatchRelation watchRelation : watchRelations) {
                                    if (watchRelation.getId() == id) {
                                        watchRelations.remove(watchRelation);
                                        break;
                                    }
                                }
                                myAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                Toast.show("取消关注失败");
                            }

                            @Override
                            public void onException(Request request, Exception e) {
                                super.onException(request, e);
                                Toast.show("取消关注失败");
                            }
                        });
                        Global.getHttpClient().send(request);
                    }
                });
                confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        }
    };

    /**
     * Serialises the Weibo to JSON for MomentsAddActivity. Fields whose names contain collections,
     * watchlist or watchedlist are skipped by substring match on the name, so a field named
     * watchlistCount would be dropped too. The screen starts with the Result_Comment request code.
     */
    private View.OnClickListener forwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MyCollectionActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                    return;
                }
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MyCollectionActivity.this, MomentsAddActivity.class);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getName().contains("collections") || f.getName().contains("watchlist") || f.getName().contains("watchedlist");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                });
                Gson gson = gsonBuilder.create();
                String weiboStr = gson.toJson(weibo);
                intent.putExtra("weibo", weiboStr);
                startActivityForResult(intent, Result_Comment);
            }
        }
    };

    /**
     * Posts without a topic go straight to MomentsCommentAddActivity. Topic posts whose status is
     * notstart or finished show a toast instead, and any other status opens the comment screen.
     * The start goes through UserModuleUI.startActivityForResult, not the activity's own method.
     */
    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MyCollectionActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                    return;
                }
                Weibo weibo = (Weibo) view.getTag();
                if (weibo.getWeibotopicid() == 0 || weibo.getWeibotopic() == null) {
                    //非活动鸽友圈，直接评论
                    Intent intent = new Intent(MyCollectionActivity.this, MomentsCommentAddActivity.class);
                    intent.putExtra("subjectId", weibo.getId());
                    UserModuleUI.startActivityForResult(MyCollectionActivity.this, intent, Result_Comment);
                } else {
                    //活动鸽友圈
                    if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()) {
                        //活动尚未开始，不能评论
                        Toast.show("活动尚未开始，不能评论");
                    } else if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()) {
                        //活动已结束,不能评论
                        Toast.show("活动已结束，不能评论");
                    } else {
                        //活动开始，直接评论
                        Intent intent = new Intent(MyCollectionActivity.this, MomentsCommentAddActivity.class);
                        intent.putExtra("subjectId", weibo.getId());
                        UserModuleUI.startActivityForResult(MyCollectionActivity.this, intent, Result_Comment);
                    }
                }
            }

        }
    };

    /**
     * Holder for news rows. The cover is looked up as a RoundImageView and stored as an ImageView.
     * newsClick is attached once here and finds its News through the row tag.
     */
    private class NewsHolder extends RecyclerView.ViewHolder {
        private ImageView coverImageView;
        private NoSpaceTextView titleView;
        private TextView commentcountView;
        private TextView collectView;
        private TextView timeView;
        private TextView readcountView;

        public NewsHolder(View itemView) {
            super(itemView);
            coverImageView = (RoundImageView) itemView.findViewById(R.id.coverImageView);
            titleView = itemView.findViewById(R.id.titleView);
            commentcountView = itemView.findViewById(R.id.commentcountView);
            collectView = itemView.findViewById(R.id.collectView);
            timeView = itemView.findViewById(R.id.timeView);
            readcountView = itemView.findViewById(R.id.readcountView);
            itemView.setOnClickListener(newsClick);
        }
    }

    public class AnnouncementHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView titleView;
        private ImageView labelTopView;
        private TextView readcountView;

        /**
         * Looks up the announcement row views and attaches announcementClick, which reads the row
         * tag set in onBindViewHolder.
         */
        public AnnouncementHolder(View itemView) {
            super(itemView);
            this.timeView = (TextView) itemView.findViewById(R.id.item_organizer_detail_time);
            this.titleView = (TextView) itemView.findViewById(R.id.item_organizer_detail_title);
            this.labelTopView = (ImageView) itemView.findViewById(R.id.item_organizer_detail_label_isTop);
            this.readcountView = (TextView) itemView.findViewById(R.id.readcountView);
            itemView.setOnClickListener(announcementClick);
        }
    }

    /**
     * Holder for the empty placeholder row. It has no click listener, so tapping the empty-state
     * row does nothing.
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
     * Holder for Weibo rows. View lookups and the shared listeners are done once here. All
     * row-specific data arrives through tags set in onBindViewHolder, except the like and more
     * buttons, which are given new listeners on each bind.
     */
    private class WeiboHolder extends RecyclerView.ViewHolder {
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
            weiboView = (LinearLayout) itemView.findViewById(R.id.item_weibo);
            forwardView = (FrameLayout) itemView.findViewById(R.id.item_forward);
            commentView = (FrameLayout) itemView.findViewById(R.id.item_comment);
            collectionView = (FrameLayout) itemView.findViewById(R.id.item_collection);
            moreView = (FrameLayout) itemView.findViewById(R.id.item_more);
            forwordTextView = (TextView) itemView.findViewById(R.id.item_forward_text);
            commentTextView = (TextView) itemView.findViewById(R.id.item_comment_text);
            collectionTextView = (TextView) itemView.findViewById(R.id.item_collection_text);
            collectionImageView = (ImageView) itemView.findViewById(R.id.item_collection_image);
            weiboContentView = (AtTextView) itemView.findViewById(R.id.item_weibo_content);
            weiboGridView = (WrapHeightGridView) itemView.findViewById(R.id.item_weibo_images);
            topiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = (FrameLayout) itemView.findViewById(R.id.item_weibo_video);
            videopreView = itemView.findViewById(R.id.item_weibo_video_pre);
            originvideoView = itemView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = itemView.findViewById(R.id.item_weibo_origin_video_pre);
            shareView = itemView.findViewById(R.id.item_share);
            shareImageView = itemView.findViewById(R.id.item_share_img);
            shareTitleView = itemView.findViewById(R.id.item_share_title);
            originshareView = itemView.findViewById(R.id.item_weibo_share);
            originshareImageView = itemView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = itemView.findViewById(R.id.item_weibo_share_title);

            // The same listener instances serve every Weibo row. weiboContentView reuses
            // contentClick, and both topic labels reuse topiclabelClick; the tag decides which
            // post each acts on.
            itemView.setOnClickListener(itemClick);
            weiboView.setOnClickListener(weiboClick);
            userView.setOnClickListener(userClick);
            watchView.setOnClickListener(watchClick);
            unWatchView.setOnClickListener(unWatchClick);
            forwardView.setOnClickListener(forwardClick);
            commentView.setOnClickListener(commentClick);
            contentView.setOnClickListener(contentClick);
            contentView.setOnLongClickListener(contentlongClick);
            weiboContentView.setOnClickListener(contentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            shareView.setOnClickListener(shareClick);

        }
    }

    /**
     * BaseAdapter for the image grids. It keeps the list passed in, which for Weibo rows is the
     * per-bind copy, and loads each image through QiniuPath.getQiniuPath.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<Picture> dataSource;

        public ImageAdapter(List<Picture> list) {
            dataSource = list;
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
            // The position doubles as the item id.
            return i;
        }

        /**
         * View-holder pattern: a new cell is inflated with no parent and its ImageHolder is stored
         * in the cell's tag. A reused cell gets its holder back from that tag. These cell tags are
         * separate from the Weibo tags on the row views.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageHolder holder = null;
            if (view == null) {
                view = View.inflate(MyCollectionActivity.this, R.layout.item_moments_image, null);
                holder = new ImageHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }
            Picture picture = getItem(i);

            CBSGlide.with(MyCollectionActivity.this).load(QiniuPath.getQiniuPath(picture.getUrl())).into(holder.imageView);

            return view;
        }
    }

    /**
     * Cache for the single ImageView of a grid cell, kept in the cell's tag.
     */
    private class ImageHolder {
        private ImageView imageView;
    }
}
