/*
 * Shows one activity topic: a header card with the topic's details and below it a paged,
 * pull-to-refresh list of the posts tagged with that topic, fetched over HTTP and decoded with
 * Gson. onCreate reads the topic id from the launching Intent, then loadTopic fills the header
 * through display() and loadData fills the shared weibos list that WeiboAdapter renders. Each
 * row's Weibo is stored as the tag on its clickable views, so the shared listener fields at the
 * bottom of the class can find the post that was tapped. Like, follow, unfollow and delete calls
 * change the cached Weibo objects in place and then redraw the whole list instead of fetching it
 * again. Publishing, forwarding and commenting open other activities, and onActivityResult chains
 * them and reloads the screen when they report success.
 */
package com.quatania.guguxinge.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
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
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MomentCopyDialogFragment;
import com.quatania.guguxinge.dialog.MomentMoreDialogFragment;
import com.quatania.guguxinge.dialog.MomentPublishDialogFragment;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboCollection;
import com.quatania.guguxinge.entry.WeiboTopic;
import com.quatania.guguxinge.permission.PermissionDescription;
import com.quatania.guguxinge.permission.PermissionInterceptor;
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
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.maiml.wechatrecodervideolibrary.recoder.WechatRecoderActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MomentsTopicDetailActivity extends CBSActivity {
    private View headview;
    private RelativeLayout container;
    private ImageView backgroundimageView;
    private TextView titleView;
    private TextView stateView;
    private TextView timeView;
    private TextView ruleView;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WeiboAdapter adapter;
    private FrameLayout statelabelView;
    private ImageView addView;
    private LinearLayout showruledetailView;
    private LinearLayout showresultdetailView;


    /**
     * Templates filled with String.format: the first %s is always Global.getServerHost(), and the
     * %d values are ids or page numbers. For example, host "h" and topic id 42 give
     * "h/weibo/api/v1/weibotopics/42".
     */
    private String topicUrl = "%s/weibo/api/v1/weibotopics/%d";//获取活动块结果
    /**
     * Fixed page size of 20, which matches the size check in the load-more delegate. pageno is
     * 0-based, so loadData always asks for page 0. The Hot tab appends "&orderby=hot" after the
     * topic id.
     */
    private String dataUrl = "%s/weibo/api/v1/weibos?pagesize=20&pageno=%d&weibotopicid=%d";//获取动态结果
    /**
     * String.format fills only the %s and %d specifiers, so "{uid}" stays in the URL as literal
     * text when it reaches the request object.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";//新增Watch关系
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";//取消关注
    private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";//新增Collection
    private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";//取消collection
    private String deleteUrl = "%s/weibo/api/v1/weibos/%d";//删除一条动态

    /**
     * The same list instance is handed to WeiboAdapter, so loadData and loadMore change it in
     * place with clear/addAll and then call notify. Assigning a new list to this field would leave
     * the adapter showing the old one.
     */
    private List<Weibo> weibos = new ArrayList<>();
    /**
     * Index of the last page loaded. loadData resets it to 0, and loadMore raises it only when a
     * non-empty page arrives.
     */
    private int pageno = 0;
    /**
     * Set only by a successful loadTopic with a non-null body. display() and its click handlers
     * read it, so they must not run before that first success.
     */
    private WeiboTopic weiboTopic;
    private RadioGroup tabView;
    /**
     * Taken from the "subjectId" extra in onCreate. A missing extra gives -1, and the activity
     * then closes.
     */
    private int weibotopicid;
    /**
     * Request code shared by the image-post, video-post, forward and comment screens.
     * onActivityResult handles it in its final else branch.
     */
    private final int Result_Comment = 1;
    /**
     * Chosen by the tab RadioGroup. loadData and loadMore read it to decide whether "&orderby=hot"
     * is added to the list URL.
     */
    private Tpye currentType = Tpye.All;

    /**
     * Cleared when a load-more returns an empty page, which blocks further paging. Only a tab
     * change sets it back to true.
     */
    private boolean isLoadingMore = true;
    /**
     * REQUEST_CODE_SHOT and REQUEST_CODE_PUBLISH are request codes for the recorder and the
     * preview screen. RESULT_CODE_RESHOT is a result code the preview can return to ask for
     * another recording.
     */
    public static final int REQUEST_CODE_SHOT = 0x111;
    public static final int REQUEST_CODE_PUBLISH = 0x112;
    public static final int RESULT_CODE_RESHOT = 0x113;

    /**
     * Builds the header and list views, wires up refresh, paging and tabs, and then starts both
     * network loads. The early return when the id is missing skips all of that setup, so the
     * activity finishes without making any request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_topic_detail);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        weibotopicid = getIntent().getIntExtra("subjectId", -1);
        if (weibotopicid == -1) {
            Toast.show("参数错误");
            this.finish();
            return;
        }
        // The header is inflated with no parent and later given to the adapter as its header row.
        // Views found through headview therefore live inside the list, while titleView and addView
        // are looked up on the activity layout itself.
        headview = View.inflate(this, R.layout.item_weibo_topic_detail_top, null);
        container = (RelativeLayout) headview.findViewById(R.id.container);
        backgroundimageView = (ImageView) headview.findViewById(R.id.weibo_topic_backgroundimage);
        titleView = (TextView) findViewById(R.id.weibo_topic_title);
        stateView = (TextView) headview.findViewById(R.id.weibo_topic_state);
        timeView = (TextView) headview.findViewById(R.id.weibo_topic_time);
        ruleView = (TextView) headview.findViewById(R.id.weibo_topic_rule);
        statelabelView = (FrameLayout) headview.findViewById(R.id.weibo_topic_state_label);
        showruledetailView = (LinearLayout) headview.findViewById(R.id.weibo_topic_rule_showdetail);
        showresultdetailView = (LinearLayout) headview.findViewById(R.id.weibo_topic_result_showdetail);
        addView = (ImageView) findViewById(R.id.weibo_topic_add);
        // Gives the header banner a height of one third of the screen width, with -1 meaning
        // MATCH_PARENT for the width. On a screen 1080 px wide the banner is 360 px tall.
        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        container.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (width / 3f)));

        refreshLayout = findViewById(R.id.weibo_topic_refresh);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        // Pull-to-refresh reloads both the topic and the first page of posts. Each load callback
        // calls endRefreshing, on failure as well, so the spinner stops.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadTopic();
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Paging is refused when a previous page came back empty, or when fewer than 20
                // posts are loaded. For example, a first page of 15 posts means there is nothing
                // further to fetch. Returning false tells the layout that no load-more is running.
                if (!isLoadingMore || weibos.size() < 20) {
                    return false;
                }
                loadMore();
                return true;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.weibo_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty view with the "no posts" text is shown by the adapter when getContentCount
        // returns 0.
        adapter = new WeiboAdapter(weibos);
        adapter.setHeaderView(headview);
        View empty = getLayoutInflater().inflate(R.layout.item_none, recyclerView, false);
        TextView descView = empty.findViewById(R.id.desc);
        descView.setText("暂无活动动态");
        adapter.setEmptyView(empty);
        recyclerView.setAdapter(adapter);

        // Switching tabs resets the paging flag and reloads page 0 in the new order. loadData then
        // replaces the list contents and sets pageno back to 0.
        tabView = (RadioGroup) headview.findViewById(R.id.tab);
        tabView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_all:
                        currentType = Tpye.All;
                        isLoadingMore = true;
                        loadData();
                        break;
                    case R.id.tab_hot:
                        currentType = Tpye.Hot;
                        isLoadingMore = true;
                        loadData();
                        break;
                }
            }
        });

        // First load. The topic and the list are requested independently, and their callbacks may
        // arrive in either order.
        loadTopic();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //加载topic
    private void loadTopic() {
        // Fetches the topic and decodes it as a single WeiboTopic. A null body on success is
        // ignored, which keeps any earlier weiboTopic and header display. Failures only show a
        // toast.
        Request request = new CBSUserRequest(String.format(topicUrl, Global.getServerHost(), weibotopicid));
        request.setDecoder(new GsonDecoder(new TypeToken<WeiboTopic>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<WeiboTopic>() {
            @Override
            public void onSuccess(WeiboTopic weiboTopic) {
                if (weiboTopic != null) {
                    MomentsTopicDetailActivity.this.weiboTopic = weiboTopic;
                    display();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the header from weiboTopic and wires up its buttons. It runs again after every
     * successful loadTopic, and each setOnClickListener call replaces the previous listener, so
     * repeated refreshes do not stack handlers.
     */
    private void display() {
        // The network callback can arrive after the user has left the screen. Loading images into
        // a finishing activity is skipped here.
        if (this.isFinishing()) {
            return;
        }
        Glide.with(this).using(new QiniuUrlLoader(this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(weiboTopic.getBackgroundimage()))).into(backgroundimageView);
        titleView.setText(weiboTopic.getTitle());
        // Any status that is neither notstart nor ongoing falls through to the finished label and
        // background.
        if (weiboTopic.getStatus() == WeiboTopicStatusType.notstart.getValue()) {
            stateView.setText(WeiboTopicStatusType.notstart.getName());
            statelabelView.setBackgroundResource(R.mipmap.background_weibotopic_state_unstart);
        } else if (weiboTopic.getStatus() == WeiboTopicStatusType.ongoing.getValue()) {
            stateView.setText(WeiboTopicStatusType.ongoing.getName());
            statelabelView.setBackgroundResource(R.mipmap.background_weibotopic_state_ongoing);
        } else {
            stateView.setText(WeiboTopicStatusType.finished.getName());
            statelabelView.setBackgroundResource(R.mipmap.background_weibotopic_state_finished);
        }
        // Both ends of the topic are shown as yyyy-MM-dd dates inside the "活动时间：%s至%s" template.
        timeView.setText(String.format("活动时间：%s至%s", F.Date.format(weiboTopic.getStarttime(), "yyyy-MM-dd"), F.Date.format(weiboTopic.getEndtime(), "yyyy-MM-dd")));
        ruleView.setText(weiboTopic.getRuledesc());
        showruledetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsTopicRuleActivity.class);
                // Both detail screens receive their key under "subjectId". The rule screen gets
                // weiboTopic.getRule() and the result screen gets getResult().
                intent.putExtra("subjectId", weiboTopic.getRule());
                startActivity(intent);
            }
        });
        // The result link appears only when the topic has a non-empty result value. Its click
        // handler is attached either way.
        if (TextUtils.isEmpty(weiboTopic.getResult())) {
            showresultdetailView.setVisibility(View.GONE);
        } else {
            showresultdetailView.setVisibility(View.VISIBLE);
        }
        showresultdetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsTopicResultActivity.class);
                intent.putExtra("subjectId", weiboTopic.getResult());
                startActivity(intent);
            }
        });
        // New posts are allowed only when allowugc is non-zero and the topic is ongoing. In every
        // other case the add button is hidden and keeps whatever listener it had before.
        if (weiboTopic.getAllowugc() == 0 || weiboTopic.getStatus() != WeiboTopicStatusType.ongoing.getValue()) {
            addView.setVisibility(View.GONE);
        } else {
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out user is sent to login with a handler that does nothing. The
                    // publish dialog appears only on a later tap, once a user exists.
                    if (UserModule.getUser() == null) {
                        UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            }
                        });
                    } else {
                        // The publish dialog offers two paths. The image path opens
                        // MomentsAddActivity with the topic id and Result_Comment. The video path
                        // first asks for camera and microphone permissions and then opens the
                        // recorder with REQUEST_CODE_SHOT.
                        MomentPublishDialogFragment fragment = new MomentPublishDialogFragment();
                        fragment.setImgListener(new MomentPublishDialogFragment.ImgListener() {
                            @Override
                            public void onImg() {
                                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsAddActivity.class);
                                intent.putExtra("weibotopicid", weibotopicid);
                                startActivityForResult(intent, Result_Comment);
                            }
                        });
                        fragment.setVideoListener(new MomentPublishDialogFragment.VideoListener() {
                            @Override
                            public void onVideo() {
                                Map<String, String> map = new HashMap<>();
                                map.put("android.permission.CAMERA", "咕咕信鸽正在向您获取“相机”权限，您可以拍摄爱鸽的视频和照片并分享到鸽友圈");
                                map.put("android.permission.RECORD_AUDIO", "咕咕信鸽正在向您获取“麦克风”权限，您可以在拍摄您爱鸽的视频时记录声音，并将视频分享到鸽友圈");
                                // Requests the camera and audio permissions together. The map
                                // gives a rationale text for each permission to
                                // PermissionDescription, and PermissionInterceptor takes part in
                                // the request flow.
                                XXPermissions.with(MomentsTopicDetailActivity.this)
                                        .permission(PermissionLists.getCameraPermission())
                                        .permission(PermissionLists.getRecordAudioPermission())
                                        .interceptor(new PermissionInterceptor())
                                        .description(new PermissionDescription(map))
                                        .request((grantedList, deniedList) -> {
                                            // The recorder opens only when no permission was
                                            // denied. A partial grant does nothing.
                                            if (deniedList.isEmpty()) {
                                                Intent intent = new Intent(MomentsTopicDetailActivity.this, WechatRecoderActivity.class);
                                                startActivityForResult(intent, REQUEST_CODE_SHOT);
                                            }
                                        });
                            }
                        });
                        fragment.show(MomentsTopicDetailActivity.this.getSupportFragmentManager(), "publish");
                    }
                }
            });
        }
    }

    /**
     * Runs the video flow as a loop: recorder, then preview, then either the recorder again or the
     * video-post screen. Any other request code that comes back with RESULT_OK counts as a
     * successful post, forward or comment and reloads the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder returns the recorded file under "video_path", and it is passed on to the
        // preview screen as "path".
        if (requestCode == REQUEST_CODE_SHOT) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("video_path");
                Intent saveIntent = new Intent(this, VideoPreviewActivity.class);
                saveIntent.putExtra("path", path);
                startActivityForResult(saveIntent, REQUEST_CODE_PUBLISH);
            }
        } else if (requestCode == REQUEST_CODE_PUBLISH) {
            // RESULT_CODE_RESHOT from the preview starts the recorder again, which leads back into
            // the REQUEST_CODE_SHOT branch above.
            if (resultCode == RESULT_CODE_RESHOT) {
                Intent camintent = new Intent(this, WechatRecoderActivity.class);
                startActivityForResult(camintent, REQUEST_CODE_SHOT);
            } else if (resultCode == RESULT_OK) {
                Intent videoaddintent = new Intent(this, MomentsVideoAddActivity.class);
                videoaddintent.putExtra("path", data.getStringExtra("path"));
                videoaddintent.putExtra("weibotopicid", weibotopicid);
                startActivityForResult(videoaddintent, Result_Comment);
            }
        } else {
            // Scrolls to the top before reloading, so the user sees page 0 when the refreshed list
            // arrives.
            if (resultCode == RESULT_OK) {
                recyclerView.scrollToPosition(0);
                loadTopic();
                loadData();
            }
        }
    }


    /**
     * Sort order of the list. All uses the default order and Hot adds orderby=hot.
     */
    private enum Tpye {
        All, Hot
    }

    /**
     * Loads page 0 for the current tab and replaces the whole list. Every success sets pageno back
     * to 0, so a later loadMore asks for page 1. Both failure paths stop the refresh spinner and
     * leave the current list as it is.
     */
    private void loadData() {
        CBSUserRequest request = null;
        switch (currentType) {
            case All:
                // The page argument is always the literal 0 here, regardless of pageno.
                request = new CBSUserRequest(String.format(dataUrl, Global.getServerHost(), 0, weibotopicid));
                break;
            case Hot:
                request = new CBSUserRequest(String.format(dataUrl + "&orderby=hot", Global.getServerHost(), 0, weibotopicid));
                break;
        }
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibolist) {
                // The list is cleared only after a response arrives, so a failed reload keeps the
                // posts already on screen.
                refreshLayout.endRefreshing();
                pageno = 0;
                weibos.clear();
                weibos.addAll(weibolist);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Requests page pageno + 1 in the current order and appends it to the list. For example, after
     * the first page (pageno 0) it asks for page 1, and pageno becomes 1 only if that page has
     * posts.
     */
    private void loadMore() {
        CBSUserRequest request = null;
        switch (currentType) {
            case All:
                request = new CBSUserRequest(String.format(dataUrl, Global.getServerHost(), pageno + 1, weibotopicid));
                break;
            case Hot:
                request = new CBSUserRequest(String.format(dataUrl + "&orderby=hot", Global.getServerHost(), pageno + 1, weibotopicid));
                break;
        }
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibolist) {
                // endLoadingMore is called on every outcome, so the footer spinner cannot get
                // stuck.
                refreshLayout.endLoadingMore();
                if (weibolist.size() > 0) {
                    pageno++;
                    weibos.addAll(weibolist);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page turns off further paging until the user changes tabs.
                    isLoadingMore = false;
                    Toast.show("没有更多内容了");
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取列表失败");
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取列表失败");
                refreshLayout.endLoadingMore();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Renders the shared weibos list under the header view. RecyclerViewAdapter supplies the
     * header and empty-view handling and calls the content hooks with positions inside dataSource
     * only.
     */
    private class WeiboAdapter extends RecyclerViewAdapter {
        private List<Weibo> dataSource;

        public WeiboAdapter(List<Weibo> dataSource) {
            this.dataSource = dataSource;
        }

        /**
         * Every content row uses the same layout, so viewType is ignored.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_main_moments_list, parent, false);
            WeiboHolder holder = new WeiboHolder(view);
            return holder;
        }

        /**
         * Binds one post. Because holders are recycled, each branch must set every view's
         * visibility, text, tag and listener again, or a row would keep state from the post it
         * showed before. Valid posts get full content and actions. Deleted posts (isvalid != 1)
         * keep only their counters and have their tags and listeners cleared.
         */
        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Weibo weibo = dataSource.get(position);
            final WeiboHolder weiboHolder = (WeiboHolder) holder;
            CBSGlide.with(MomentsTopicDetailActivity.this)
                    .load(QiniuPath.getQiniuPath(weibo.getWeibouser().getAvatar()))
                    .transform(new GlideCircleTransform(MomentsTopicDetailActivity.this))
                    .error(R.mipmap.cbs_user_default_avatar).into(weiboHolder.avatarView);
            // A normal role shows a sex icon, female or else male. Any other role shows the
            // official tag.
            if (weibo.getWeibouser().getRoleId() == UserRoleidType.nomal.getValue()) {
                if (weibo.getWeibouser().getSex() == SexType.Female.getValue()) {
                    weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
                } else {
                    weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                }
            } else {
                weiboHolder.sexView.setImageResource(R.mipmap.tag_competition_official);
            }
            weiboHolder.nicknameView.setText(weibo.getWeibouser().getNickName());
            weiboHolder.timeView.setText(DateUtils.description(weibo.getTimestamp()));
            // Declared outside both branches because the valid and deleted branches each fill it
            // in from the collection list.
            boolean isCollection = false;
            if (weibo.getIsvalid() == 1) {
                if (weibo.getContent() == null || weibo.getContent().equals("")) {
                    weiboHolder.contentView.setVisibility(View.GONE);
                } else {
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
                    weiboHolder.contentView.loadContent(weibo.getContent());
                    weiboHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
                }
                // The author counts as followed when any relation in the author's watched list has
                // the current user as leftuserid. Logged-out users always see the follow button.
                List<WatchRelation> watchRelationList = weibo.getWeibouser().getWatchedlist();
                boolean isFollowed = false;
                if (UserModule.getUser() != null) {
                    for (WatchRelation it : watchRelationList) {
                        if (it.getLeftuserid() == UserModule.getUser().getId()) {
                            isFollowed = true;
                            break;
                        }
                    }
                }
                if (isFollowed) {
                    weiboHolder.watchView.setVisibility(View.GONE);
                    weiboHolder.unWatchView.setVisibility(View.VISIBLE);
                } else {
                    weiboHolder.watchView.setVisibility(View.VISIBLE);
                    weiboHolder.unWatchView.setVisibility(View.GONE);
                }
                // The topic label is hidden for posts without a topic and for forwards (origin !=
                // null). Its tag is cleared so topiclabelClick ignores taps on it.
                if (weibo.getWeibotopicid() == 0 || weibo.getWeibotopic() == null || weibo.getOrigin() != null) {
                    weiboHolder.topiclabelView.setText("");
                    weiboHolder.topiclabelView.setVisibility(View.GONE);
                    weiboHolder.topiclabelView.setTag(null);
                } else {
                    weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                    weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                    weiboHolder.topiclabelView.setTag(weibo);
                }
                // The follow button is hidden on the current user's own posts. The unfollow
                // button's visibility is left as the check above set it.
                if (UserModule.getUser() != null && weibo.getWeibouser().getId() == UserModule.getUser().getId()) {
                    weiboHolder.watchView.setVisibility(View.GONE);
                }
                // Copied into a new ArrayList so it can be passed as a parcelable list extra to
                // the photo viewer.
                final ArrayList<Picture> pictures = new ArrayList<>();
                pictures.addAll(weibo.getPictures());
                // weibotype 1 with at least one picture is shown as a video, and the first
                // picture's URL gives the preview frame. weibotype 0 with pictures is shown as an
                // image grid. Anything else hides both areas.
                if (weibo.getWeibotype() == 1 && pictures.size() > 0) {
                    weiboHolder.gridView.setVisibility(View.GONE);
                    weiboHolder.videoView.setVisibility(View.VISIBLE);
                    Glide.with(MomentsTopicDetailActivity.this)
                            .load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl()))
                            .into(weiboHolder.videopreView);
                } else if (weibo.getWeibotype() == 0 && pictures.size() > 0) {
                    weiboHolder.videoView.setVisibility(View.GONE);
                    weiboHolder.gridView.setVisibility(View.VISIBLE);
                    weiboHolder.gridView.setAdapter(new ImageAdapter(pictures));
                    weiboHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MomentsTopicDetailActivity.this, CompetitionMatchPhotoActivity.class);
                            intent.putExtra("position", position);
                            intent.putExtra("photo_content", weibo.getContent());
                            intent.putParcelableArrayListExtra("pictures", pictures);
                            startActivity(intent);
                        }
                    });
                } else {
                    weiboHolder.gridView.setVisibility(View.GONE);
                    weiboHolder.videoView.setVisibility(View.GONE);
                }
                // A forward shows its original post in an inner block. The inner block's tags
                // carry the origin, so taps there open the original rather than the forward.
                if (weibo.getOrigin() == null) {
                    weiboHolder.weiboView.setVisibility(View.GONE);
                } else {
                    final Weibo origin = weibo.getOrigin();
                    weiboHolder.weiboView.setVisibility(View.VISIBLE);
                    if (origin.getIsvalid() == 1) {
                        // The original is shown as "@nickname :content" inside the same rich text
                        // view, so the author's name comes first.
                        weiboHolder.weiboContentView.loadContent("@" + origin.getWeibouser().getNickName() + " :" + origin.getContent());
                        final ArrayList<Picture> originpictures = new ArrayList<>();
                        originpictures.addAll(origin.getPictures());
                        if (origin.getWeibotype() == 1 && originpictures.size() > 0) {
                            weiboHolder.weiboGridView.setVisibility(View.GONE);
                            weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                            Glide.with(MomentsTopicDetailActivity.this)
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
                        // The inner grid opens the original post on ACTION_UP. Returning false
                        // leaves the event unconsumed, so the grid still handles the touch itself.
                        weiboHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                    Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsDetailActivity.class);
                                    intent.putExtra("subjectId", origin.getId());
                                    startActivity(intent);
                                }
                                return false;
                            }
                        });
                        // Unlike the outer label, the origin's topic label is shown whenever the
                        // origin has a topic.
                        if (origin.getWeibotopicid() == 0 || origin.getWeibotopic() == null) {
                            weiboHolder.orgintopiclabelView.setText("");
                            weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                            weiboHolder.orgintopiclabelView.setTag(null);
                        } else {
                            weiboHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                            weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                            weiboHolder.orgintopiclabelView.setTag(origin);
                        }
                    } else {
                        // A deleted original shows placeholder text, and clearing every tag makes
                        // its views ignore taps.
                        weiboHolder.weiboContentView.setVisibility(View.VISIBLE);
                        weiboHolder.weiboContentView.loadContent("该内容已被删除");
                        weiboHolder.weiboContentView.setTag(null);
                        weiboHolder.weiboGridView.setVisibility(View.GONE);
                        weiboHolder.weiboView.setTag(null);
                        weiboHolder.orgintopiclabelView.setText("");
                        weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                        weiboHolder.orgintopiclabelView.setTag(null);
                        weiboHolder.originvideoView.setVisibility(View.GONE);
                    }
                }
                // The current user has liked the post when a collection entry carries their user
                // id. That entry is kept so the unlike request can delete it by its id.
                List<WeiboCollection> collectionList = weibo.getCollections();
                WeiboCollection weiboCollection = null;
                if (UserModule.getUser() != null) {
                    for (WeiboCollection it : collectionList) {
                        if (it.getUserid() == UserModule.getUser().getId()) {
                            isCollection = true;
                            weiboCollection = it;
                            break;
                        }
                    }
                }
                // Zero likes shows the word "点赞"; otherwise the count is shown, so 3 likes shows
                // "3".
                weiboHolder.collectionTextView.setText(collectionList.size() == 0 ? "点赞" : "" + collectionList.size());
                if (isCollection) {
                    weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                    weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                    // A final copy is needed because the anonymous listener captures this value.
                    final WeiboCollection finalWeiboCollection = weiboCollection;
                    weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike deletes the collection by its own id. On success the cached
                            // entry is removed and the list redrawn, which turns the button back
                            // to the like state without a reload.
                            Request request = new CBSUserUIRequest(MomentsTopicDetailActivity.this,
                                    String.format(uncollectionUrl, Global.getServerHost(), finalWeiboCollection.getId()));
                            request.delete();
                            request.setResponseHandler(new SimpleResponseHandler() {
                                @Override
                                public void onSuccess(Object o) {
                                    Toast.show("取消点赞成功");
                                    weibo.getCollections().remove(finalWeiboCollection);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int i, String s) {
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
                    weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                    weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                    // Like posts the weibo id as a form field and decodes the WeiboCollection that
                    // comes back. That object is added to the cached list so a later unlike has
                    // the id it needs.
                    weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (UserModule.getUser() == null) {
                                UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                    }
                                });
                            } else {
                                Request request = new CBSUserUIRequest(MomentsTopicDetailActivity.this,
                                        String.format(collectionUrl, Global.getServerHost()));
                                request.post(new FormEncodingBuilder().add("weiboid", "" + weibo.getId()).build());
                                request.setDecoder(new GsonDecoder(WeiboCollection.class));
                                request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
                                    @Override
                                    public void onSuccess(WeiboCollection weiboCollection) {
                                        Toast.show("点赞成功");
                                        weibo.getCollections().add(weiboCollection);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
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
                        }
                    });
                }
                // Zero forwards or comments show the word labels instead of the counts.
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
                // The more menu needs a logged-in user. It offers delete and share, and passes the
                // row's itemView to the dialog.
                weiboHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserModule.getUser() == null) {
                            UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                }
                            });
                        } else {
                            MomentMoreDialogFragment fragment = new MomentMoreDialogFragment();
                            fragment.setWeibo(weibo, weiboHolder.itemView);
                            fragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
                                @Override
                                public void onDelete(final Weibo weibo) {
                                    // Deletion runs only after a confirm dialog. The dialog is
                                    // dismissed after the server answers, whether the request
                                    // succeeded or failed.
                                    ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                                    dialogFragment.setTitle("提示");
                                    dialogFragment.setContent("是否删除该鸽友圈");
                                    dialogFragment.setCancel(true);
                                    dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(final CBSDialogFragment dialog) {
                                            Request request = new CBSUserUIRequest(MomentsTopicDetailActivity.this,
                                                    String.format(deleteUrl, Global.getServerHost(), weibo.getId()));
                                            request.delete();
                                            request.setResponseHandler(new SimpleResponseHandler() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    // A successful delete marks the cached post invalid
                                                    // rather than removing it. The row is redrawn in its
                                                    // deleted form and list positions do not change.
                                                    weibo.setIsvalid(0);
                                                    adapter.notifyDataSetChanged();
                                                    Toast.show("删除成功");
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onFailure(int i, String s) {
                                                    Toast.show("删除失败");
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onException(Request request, Exception e) {
                                                    super.onException(request, e);
                                                    Toast.show("删除失败");
                                                    dialog.dismiss();
                                                }
                                            });
                                            Global.getHttpClient().send(request);
                                        }
                                    });
                                    dialogFragment.show(getSupportFragmentManager(), "delete");
                                }
                            });
                            fragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
                                @Override
                                public void onShare(View view) {
                                    if (weibo != null) {
                                        LinkShareMessage message = new LinkShareMessage();
                                        // The share image is the first picture's URL if there is
                                        // one, otherwise the launcher icon bitmap. Empty content
                                        // is replaced by a fixed share sentence.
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
                                        DiscussionModule.getShareService().share(MomentsTopicDetailActivity.this, 7, message);
                                    }
                                }
                            });
                            fragment.show(MomentsTopicDetailActivity.this.getSupportFragmentManager(), "more");
                        }
                    }
                });
                // These tags are what the shared click listeners read to find the post. The
                // invalid branch below sets them to null so those listeners do nothing.
                weiboHolder.userView.setTag(weibo);
                weiboHolder.watchView.setTag(weibo);
                weiboHolder.unWatchView.setTag(weibo);
                weiboHolder.forwardView.setTag(weibo);
                weiboHolder.commentView.setTag(weibo);
                weiboHolder.itemView.setTag(weibo);
                weiboHolder.contentView.setTag(weibo);
                weiboHolder.videoView.setTag(weibo);
            } else {
                // Deleted posts keep their like, forward and comment counts but lose every action.
                // The collection view and the more menu have their listeners removed as well.
                weiboHolder.contentView.loadContent("该内容已删除");
                weiboHolder.contentView.setVisibility(View.VISIBLE);
                weiboHolder.topiclabelView.setText("");
                weiboHolder.topiclabelView.setVisibility(View.GONE);
                weiboHolder.topiclabelView.setTag(null);
                weiboHolder.videoView.setTag(null);
                List<WeiboCollection> collectionList = weibo.getCollections();
                if (UserModule.getUser() != null) {
                    for (WeiboCollection it : collectionList) {
                        if (it.getUserid() == UserModule.getUser().getId()) {
                            isCollection = true;
                            break;
                        }
                    }
                }
                weiboHolder.collectionTextView.setText(collectionList.size() == 0 ? "点赞" : "" + collectionList.size());
                if (isCollection) {
                    weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                    weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
                } else {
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
            }
        }

        /**
         * Only the data rows are counted here; the header is handled by the base adapter.
         */
        @Override
        public int getContentCount() {
            return dataSource.size();
        }
    }

    /**
     * Holds the views of one post row. The constructor attaches the shared listener fields once,
     * and each bind only changes the tags those listeners read.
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

        public WeiboHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.item_avatar);
            sexView = view.findViewById(R.id.item_sex);
            nicknameView = view.findViewById(R.id.item_nickname);
            timeView = view.findViewById(R.id.item_time);
            watchView = view.findViewById(R.id.item_watch);
            unWatchView = view.findViewById(R.id.item_unwathch);
            userView = view.findViewById(R.id.item_user);
            contentView = view.findViewById(R.id.item_content);
            gridView = view.findViewById(R.id.item_images);
            weiboView = view.findViewById(R.id.item_weibo);
            forwardView = view.findViewById(R.id.item_forward);
            commentView = view.findViewById(R.id.item_comment);
            collectionView = view.findViewById(R.id.item_collection);
            moreView = view.findViewById(R.id.item_more);
            forwordTextView = view.findViewById(R.id.item_forward_text);
            commentTextView = view.findViewById(R.id.item_comment_text);
            collectionTextView = view.findViewById(R.id.item_collection_text);
            collectionImageView = view.findViewById(R.id.item_collection_image);
            weiboContentView = view.findViewById(R.id.item_weibo_content);
            weiboGridView = view.findViewById(R.id.item_weibo_images);
            topiclabelView = view.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = view.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = view.findViewById(R.id.item_weibo_video);
            videopreView = view.findViewById(R.id.item_weibo_video_pre);
            originvideoView = view.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = view.findViewById(R.id.item_weibo_origin_video_pre);

            // Listener fields are instance fields that are set before any holder is created, so
            // every holder shares the same listener objects.
            view.setOnClickListener(itemClick);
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
        }
    }

    /**
     * Plays the post's video. Its path is the first picture's URL, the same entry used for the
     * preview frame.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsTopicDetailActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };

    /**
     * Grid adapter for a post's pictures. A row's picture list is used directly, in order.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<Picture> dataSource;

        public ImageAdapter(List<Picture> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Picture getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the grid offers one and keeps its ImageView in an ImageHolder
         * tag, so findViewById runs only when a cell is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_moments_image, parent, false);
                holder = new ImageHolder();
                holder.imageView = convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            Picture picture = getItem(position);
            Glide.with(MomentsTopicDetailActivity.this)
                    .using(new QiniuUrlLoader(MomentsTopicDetailActivity.this))
                    .load(new LimitShortUrl(QiniuPath.getQiniuPath(picture.getUrl())))
                    .into(holder.imageView);
            return convertView;
        }
    }

    private class ImageHolder {
        private ImageView imageView;
    }

    /**
     * Holder for the icon, desc and tip views of a row layout.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;

        public TextView descView;

        public TextView tipView;

        public NoneHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
            tipView = itemView.findViewById(R.id.tip);
        }
    }

    /**
     * Long-press on post content opens a copy dialog. The text is read from the tag only when copy
     * is chosen. A null tag (deleted post) returns false so the press is not consumed.
     */
    private View.OnLongClickListener contentlongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            if (v.getTag() == null) {
                return false;
            }
            MomentCopyDialogFragment momentCopyDialogFragment = new MomentCopyDialogFragment();
            momentCopyDialogFragment.setonCopyListener(new MomentCopyDialogFragment.CopyListener() {
                @Override
                public void onCopy() {
                    final Weibo weibo = (Weibo) v.getTag();
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cm.setText(weibo.getContent());
                }
            });
            momentCopyDialogFragment.show(getSupportFragmentManager(), "copy");
            return true;
        }
    };

    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View v, String nickname) {
            if (v.getTag() != null) {
                Intent intent = new Intent(MomentsTopicDetailActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", nickname);
                startActivity(intent);
            }
        }
    };

    /**
     * Tapping the whole row opens the detail of the post stored in its tag.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * Opens a new instance of this activity for the tagged post's topic, using the same
     * "subjectId" extra that onCreate reads.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) view.getTag();
            Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };
    /**
     * Taps on the forwarded-original block open the origin post, because its tag holds the origin.
     */
    private View.OnClickListener weiboClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };
    /**
     * Opens the author's home page by user id, taken from the post in the tag.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                Weibo weibo = (Weibo) view.getTag();
                Intent intent = new Intent(MomentsTopicDetailActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", weibo.getUserid());
                startActivity(intent);
            }
        }
    };
    /**
     * Follow posts the author's id as rightuserid and adds the returned WatchRelation to the
     * author's cached watched list. The redraw then finds the current user in that list and shows
     * the unfollow button.
     */
    private View.OnClickListener watchClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                } else {
                    final Weibo weibo = (Weibo) view.getTag();
                    Request request = new CBSUserUIRequest(MomentsTopicDetailActivity.this,
                            String.format(watchUrl, Global.getServerHost()));
                    request.post(new FormEncodingBuilder().add("rightuserid", "" + weibo.getUserid()).build());
                    request.setDecoder(new GsonDecoder(WatchRelation.class));
                    request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                        @Override
                        public void onSuccess(WatchRelation watchRelation) {
                            Toast.show("关注成功");
                            weibo.getWeibouser().getWatchedlist().add(watchRelation);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int i, String s) {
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
        }
    };

    /**
     * Unfollow asks for confirmation, then finds the current user's relation in the author's
     * watched list and deletes it by id. The loop keeps the last match, and if none is found
     * nothing is sent.
     */
    private View.OnClickListener unWatchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                dialogFragment.setTitle("提示");
                dialogFragment.setContent("确定不再关注该用户");
                dialogFragment.setCancel(true);
                dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(final CBSDialogFragment dialog) {
                        dialog.dismiss();
                        final Weibo weibo = (Weibo) v.getTag();
                        final List<WatchRelation> watchRelationList = weibo.getWeibouser().getWatchedlist();
                        WatchRelation watchRelation = null;
                        for (WatchRelation it : watchRelationList) {
                            if (it.getLeftuserid() == UserModule.getUser().getId()) {
                                watchRelation = it;
                            }
                        }
                        if (watchRelation == null) {
                            return;
                        }
                        final int id = watchRelation.getId();
                        String url = String.format(unwatchUrl, Global.getServerHost(), id);
                        Request request = new CBSUserUIRequest(MomentsTopicDetailActivity.this, url);
                        request.delete();
                        request.setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess(Object o) {
                                Toast.show("取消关注成功");
                                // Removes the relation from the shared cached list, so every row
                                // by the same author switches back to follow on redraw. The break
                                // ends the loop right after the removal.
                                for (WatchRelation it : watchRelationList) {
                                    if (it.getId() == id) {
                                        watchRelationList.remove(it);
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int i, String s) {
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
                dialogFragment.show(getSupportFragmentManager(), "confirm");
            }
        }
    };

    /**
     * Forwarding needs a logged-in user and a post that belongs to a topic. The topic must not be
     * notstart or finished and must have allowugc non-zero. A post with no topic does nothing when
     * tapped.
     */
    private View.OnClickListener forwardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                } else {
                    final Weibo weibo = (Weibo) view.getTag();
                    if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null) {
                        if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()) {
                            Toast.show("活动尚未开始，不能转发");
                        } else if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()) {
                            Toast.show("活动已结束，不能转发");
                        } else if (weibo.getWeibotopic().getAllowugc() == 0) {
                            Toast.show("该鸽友圈消息不支持转发");
                        } else {
                            Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsAddActivity.class);
                            // Serialises the tapped post to JSON for the post screen. Fields whose
                            // names contain collections, watchlist or watchedlist are skipped, so
                            // those lists are left out of the Intent extra.
                            GsonBuilder builder = new GsonBuilder();
                            builder.setExclusionStrategies(new ExclusionStrategy() {
                                @Override
                                public boolean shouldSkipField(FieldAttributes f) {
                                    return f.getName().contains("collections") || f.getName().contains("watchlist") || f.getName().contains("watchedlist");
                                }

                                @Override
                                public boolean shouldSkipClass(Class<?> clazz) {
                                    return false;
                                }
                            });
                            intent.putExtra("weibo", builder.create().toJson(view.getTag()));
                            intent.putExtra("weibotopicid", weibotopicid);
                            MomentsTopicDetailActivity.this.startActivityForResult(intent, Result_Comment);
                        }
                    }
                }
            }
        }
    };
    /**
     * Commenting needs a logged-in user. Posts in a topic that is notstart or finished are blocked
     * with a toast, and every other post opens the comment screen with Result_Comment so a success
     * reloads this list.
     */
    private View.OnClickListener commentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(MomentsTopicDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                } else {
                    Weibo weibo = (Weibo) view.getTag();
                    if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null) {
                        if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()) {
                            Toast.show("活动尚未开始，不能评论");
                        } else if (weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()) {
                            Toast.show("活动已结束，不能评论");
                        } else {
                            Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsCommentAddActivity.class);
                            intent.putExtra("subjectId", weibo.getId());
                            UserModuleUI.startActivityForResult(MomentsTopicDetailActivity.this, intent, Result_Comment);
                        }
                    } else {
                        Intent intent = new Intent(MomentsTopicDetailActivity.this, MomentsCommentAddActivity.class);
                        intent.putExtra("subjectId", weibo.getId());
                        UserModuleUI.startActivityForResult(MomentsTopicDetailActivity.this, intent, Result_Comment);
                    }
                }
            }
        }
    };
}
