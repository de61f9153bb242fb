/*
 * Shows a single post, fetched by the id in the subjectId extra, as a ListView header above a
 * tabbed list of that post's comments, forwards or likes, and handles liking, commenting,
 * forwarding, following, deleting and sharing. A pull-to-refresh runs loadData, which stores the
 * post in the weibo field, redraws the header through addHeader and then calls loadList, whose
 * request depends on the tag field. The header's RadioGroup changes tag and swaps the ListView
 * adapter. Each of the three lists backs its own BaseAdapter and holds a single viewtype -1 entry
 * when the server returns nothing. Actions that change the post either patch weibo and call
 * addHeader again, or restart the refresh.
 */
package com.quatania.guguxinge.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MomentCommentDialogFragment;
import com.quatania.guguxinge.dialog.MomentCopyDialogFragment;
import com.quatania.guguxinge.dialog.MomentMoreDialogFragment;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboCollection;
import com.quatania.guguxinge.entry.WeiboComment;
import com.quatania.guguxinge.entry.WeiboUser;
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
import com.squareup.okhttp.FormEncodingBuilder;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

public class MomentsDetailActivity extends CBSActivity{
    /**
     * The endpoint templates are filled with String.format, with the server host for %s and a
     * numeric id for %d. For example, a host of h and an id of 42 give h/weibo/api/v1/weibos/42.
     */
    private String weiboUrl = "%s/weibo/api/v1/weibos/%d";
    private String commentListUrl = "%s/weibo/api/v1/weibos/%d/weibocomments";
    private String forwardListUrl = "%s/weibo/api/v1/weibos/%d/weibos";//用来转发列表
    private String collectionListUrl = "%s/weibo/api/v1/weibos/%d/weibocollections";
    /**
     * String.format does not treat the {uid} token as a format specifier, so it stays in the URL
     * handed to the request object unchanged. Only %s is replaced here.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
    private String deleteUrl = "%s/weibo/api/v1/weibos/%d";//动态id
    private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";
    private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";
    private String commentDeleteUrl = "%s/weibo/api/v1/weibocomments/%d";
    /**
     * Id of the post being shown, read from the subjectId extra. A value of 0 means the extra was
     * missing, and onCreate stops early in that case. Every list request and the detail request
     * are built from this id.
     */
    private int id = 0;
    /**
     * Id of a comment to pin to the top of the comment list, from the commentid extra. It defaults
     * to 0 when the extra is absent.
     */
    private int commentid = 0;
    /**
     * Backing lists for the three tabs. They are cleared and refilled only inside loadList. When a
     * tab switch finds its list empty, it triggers a load.
     */
    private List<WeiboComment> comments = new ArrayList<>();
    private List<Weibo> weibos = new ArrayList<>();
    private List<WeiboCollection> collections = new ArrayList<>();
    private CommentAdapter commentAdapter;
    private ForwardAdapter forwardAdapter;
    private CollectionAdapter collectionAdapter;
    private FrameLayout forwardView,commentView,collectionView,moreView;
    private ImageView collectionImageView;
    private BGARefreshLayout refreshLayout;
    private ListView listView;
    private TextView forwordTextView,commentTextView,collectionTextView;
    /**
     * Selects which list loadList fetches and which adapter is active. It starts at Comment,
     * matching loadData installing commentAdapter on first load, and is changed only by the
     * header's RadioGroup listener.
     */
    private int tag = 1;
    /**
     * Values that tag can take; loadList branches on them in this order. They have no relation to
     * the RadioButton ids, which the group listener maps to these values by hand.
     */
    private final int Comment = 1;
    private final int Forward = 2;
    private final int Collection = 3;
    /**
     * The last post returned by loadData. It stays null until the first successful response, which
     * is why every bottom-bar click handler returns early while it is null.
     */
    private Weibo weibo;
    /**
     * Created lazily by the first addHeader call and reused afterwards. The bottom-bar and list
     * handlers dereference it, so they rely on addHeader having run at least once.
     */
    private HeaderHolder headerHolder;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_detail);
        // An id of 0 means the caller gave no subjectId. The activity shows an error toast and
        // finishes before any view wiring, so nothing below runs with an invalid id.
        id = getIntent().getIntExtra("subjectId",0);
        if (id==0){
            Toast.show("参数错误");
            finish();
            return;
        }
        commentid = getIntent().getIntExtra("commentid",0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });
        refreshLayout = (BGARefreshLayout) findViewById(R.id.moments_detail_refresh);
        // The second constructor argument is passed through as given. The holder only customises
        // the pull-to-refresh visuals.
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // A pull-down calls loadData. Only loadData or loadList ends the refresh spinner, through
        // endRefreshing in their handlers, so every path through those methods must end it.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing (BGARefreshLayout refreshLayout) {
                loadData();
            }

            // Returning false refuses load-more, because each list is fetched whole in one request
            // with no paging.
            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore (BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        // The three adapters are created once and swapped on the same ListView. None is installed
        // here; loadData attaches commentAdapter only after addHeader has added the header view.
        listView = (ListView) findViewById(R.id.moments_detail_list);
        commentAdapter = new CommentAdapter();
        forwardAdapter = new ForwardAdapter();
        collectionAdapter = new CollectionAdapter();
        forwardView = (FrameLayout) findViewById(R.id.item_forward);
        commentView = (FrameLayout) findViewById(R.id.item_comment);
        collectionView = (FrameLayout) findViewById(R.id.item_collection);
        moreView = (FrameLayout) findViewById(R.id.item_more);
        forwordTextView = (TextView) findViewById(R.id.item_forward_text);
        commentTextView = (TextView) findViewById(R.id.item_comment_text);
        collectionTextView = (TextView) findViewById(R.id.item_collection_text);
        collectionImageView = (ImageView) findViewById(R.id.item_collection_image);
        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Same three guards as the other bottom-bar buttons. There must be a loaded post,
                // it must be valid (isvalid == 1), and a user must be logged in. The login result
                // handler is empty, so nothing reloads after logging in from here.
                if (weibo==null){
                    return;
                }
                if (weibo.getIsvalid()!=1){
                    return;
                }
                if (UserModule.getUser()==null){
                    UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    Intent intent = new Intent(MomentsDetailActivity.this,MomentsAddActivity.class);
                    // The post is sent to the compose screen as JSON. A custom Gson skips bulky
                    // relation fields before serialising.
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Matching uses contains, not equals, so any field whose name merely
                            // includes one of these words is also dropped from the JSON. Renaming
                            // fields in the entry classes can therefore change what the compose
                            // screen receives.
                            return f.getName().contains("collections") || f.getName().contains("watchlist") || f.getName().contains("watchedlist");
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    });
                    Gson gson = gsonBuilder.create();
                    intent.putExtra("weibo",gson.toJson(weibo));
                    // Request code 1 is shared by the forward and comment launches.
                    // onActivityResult ignores the code and refreshes on any RESULT_OK.
                    UserModuleUI.startActivityForResult(MomentsDetailActivity.this,intent,1);
                }
            }
        });
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (weibo==null){
                    return;
                }
                if (weibo.getIsvalid()!=1){
                    return;
                }
                if (UserModule.getUser()==null){
                    UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    // Posts tied to a topic can be commented on only while the topic is neither
                    // not started nor finished. Any other status, or no topic at all (topic id 0
                    // or a null topic object), opens the comment composer with the post id.
                    if (weibo.getWeibotopicid()!=0&&weibo.getWeibotopic()!=null){
                        if (weibo.getWeibotopic().getStatus()== WeiboTopicStatusType.notstart.getValue()){
                            Toast.show("活动尚未开始，不能评论");
                        }else if (weibo.getWeibotopic().getStatus()==WeiboTopicStatusType.finished.getValue()){
                            Toast.show("活动已结束，不能评论");
                        }else {
                            Intent intent = new Intent(MomentsDetailActivity.this,MomentsCommentAddActivity.class);
                            intent.putExtra("subjectId",weibo.getId());
                            UserModuleUI.startActivityForResult(MomentsDetailActivity.this,intent,1);
                        }
                    }else {
                        Intent intent = new Intent(MomentsDetailActivity.this,MomentsCommentAddActivity.class);
                        intent.putExtra("subjectId",weibo.getId());
                        UserModuleUI.startActivityForResult(MomentsDetailActivity.this,intent,1);
                    }
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (weibo==null){
                    return;
                }
                if (weibo.getIsvalid()!=1){
                    return;
                }
                if (UserModule.getUser()==null){
                    UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    // The "more" sheet receives the post plus the header's share view. It reports
                    // back through two listeners: delete asks for confirmation and then sends a
                    // DELETE, while share builds a link message.
                    final MomentMoreDialogFragment fragment = new MomentMoreDialogFragment();
                    fragment.setWeibo(weibo,headerHolder.llshareView);
                    fragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
                        @Override
                        public void onDelete (final Weibo weibo) {
                            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                            dialogFragment.setTitle("提示");
                            dialogFragment.setContent("是否删除该鸽友圈");
                            dialogFragment.setCancel(true);
                            dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm (final CBSDialogFragment dialogFragment) {
                                    // The DELETE uses the post id from the listener argument,
                                    // which shadows the field. On success the activity finishes
                                    // without refreshing, because the post no longer exists. On
                                    // failure or exception only the confirm dialog is dismissed.
                                    Request request = new CBSUserUIRequest(MomentsDetailActivity.this, String.format(deleteUrl, Global.getServerHost(), weibo.getId()));
                                    request.delete();
                                    request.setResponseHandler(new SimpleResponseHandler() {
                                        @Override
                                        public void onSuccess (Object result) {
                                            Toast.show("删除成功");
                                            finish();
                                        }

                                        @Override
                                        public void onFailure (int code, String content) {
                                            Toast.show("删除失败");
                                            dialogFragment.dismiss();
                                        }

                                        @Override
                                        public void onException (Request request, Exception exception) {
                                            super.onException(request, exception);
                                            Toast.show("删除失败");
                                            dialogFragment.dismiss();
                                        }
                                    });
                                    Global.getHttpClient().send(request);
                                }
                            });
                            dialogFragment.show(getSupportFragmentManager(),"delete");
                        }
                    });
                    fragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
                        @Override
                        public void onShare (View view) {
                            // Builds the share payload from the current post. The image is the
                            // first picture's resolved URL when pictures exist, otherwise the
                            // launcher icon decoded as a bitmap. The text is the post content, or
                            // a fixed fallback when the content is null or empty.
                            if (weibo!=null){
                                LinkShareMessage message = new LinkShareMessage();
                                if(weibo.getPictures().size() > 0){
                                    message.setImageUrl(QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
                                } else {
                                    message.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                                }
                                if (weibo.getContent() != null && weibo.getContent().length() > 0){
                                    message.setContent(weibo.getContent());
                                } else {
                                    message.setContent("这是一条来自咕咕信鸽的分享");
                                }
                                message.setUrl(ShareUrl.getMomentsUrl(weibo.getId()));
                                // The share service gets this activity, the constant 7 as written
                                // and the message. The link is built from the post id by ShareUrl.
                                DiscussionModule.getShareService().share(MomentsDetailActivity.this,7,message);
                            }
                        }
                    });
                    fragment.show(getSupportFragmentManager(),"more");
                }
            }
        });
        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (weibo==null){
                    return;
                }
                if (weibo.getIsvalid()!=1){
                    return;
                }
                if (UserModule.getUser()==null){
                    UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        }
                    });
                } else {
                    // Toggles the current user's like. The loop looks for a collection entry whose
                    // user id equals the logged-in user's id. If one exists it is deleted by its
                    // own id; otherwise a new one is created for this post.
                    WeiboCollection find = null;
                    boolean exit = false;
                    for (WeiboCollection collection:weibo.getCollections()){
                        if (collection.getUserid()==UserModule.getUser().getId()){
                            exit=true;
                            find=collection;
                            break;
                        }
                    }
                    if (exit){
                        Request request = new CBSUserUIRequest(MomentsDetailActivity.this,String.format(uncollectionUrl,Global.getServerHost(),find.getId()));
                        request.delete();
                        final WeiboCollection finalWeiboCollection = find;
                        request.setResponseHandler(new SimpleResponseHandler() {
                            @Override
                            public void onSuccess (Object result) {
                                Toast.show("取消点赞成功");
                                // Removing the same object that was found keeps
                                // weibo.getCollections() in step with the server. addHeader then
                                // recounts the likes and recolours the like icon from that list.
                                weibo.getCollections().remove(finalWeiboCollection);
                                addHeader();
                            }
                            
                            @Override
                            public void onFailure (int code, String content) {
                                Toast.show("取消点赞失败");
                            }
                            
                            @Override
                            public void onException (Request request, Exception exception) {
                                super.onException(request, exception);
                                Toast.show("取消点赞失败");
                            }
                        });
                        Global.getHttpClient().send(request);
                    } else {
                        // The like is created by a form POST carrying weiboid. The decoded
                        // WeiboCollection is appended locally so that a later tap finds it and can
                        // delete it by id without reloading.
                        Request request = new CBSUserUIRequest(MomentsDetailActivity.this,String.format(collectionUrl,Global.getServerHost()));
                        request.post(new FormEncodingBuilder()
                                .add("weiboid",weibo.getId()+"")
                                .build());
                        request.setDecoder(new GsonDecoder(WeiboCollection.class));
                        request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
                            @Override
                            public void onSuccess (WeiboCollection result) {
                                Toast.show("点赞成功");
                                weibo.getCollections().add(result);
                                addHeader();
                            }
                            
                            @Override
                            public void onFailure (int code, String content) {
                                Toast.show("点赞失败");
                            }
                            
                            @Override
                            public void onException (Request request, Exception exception) {
                                super.onException(request, exception);
                                Toast.show("点赞失败");
                            }
                        });
                        Global.getHttpClient().send(request);
                    }
                }
            }
        });
        // Starting the refresh programmatically fires the delegate above, so the first loadData
        // runs here after all listeners are in place.
        refreshLayout.beginRefreshing();
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful child screen (forward, comment) triggers a full reload, because it may
        // have changed counts and lists. Cancelled results leave the screen as it is.
        if (resultCode == RESULT_OK) {
            refreshLayout.beginRefreshing();
        }
    }
    
    /**
     * Fetches the post with the plain user request class, decoded by Gson into a Weibo. On success
     * the chain is: store it in weibo, then addHeader, then attach an adapter if none is set, then
     * loadList. On failure it only ends the refresh, so any post already shown stays.
     */
    private void loadData(){
        Request request = new CBSUserRequest(String.format(weiboUrl, Global.getServerHost(), id));
        request.setDecoder(new GsonDecoder(Weibo.class));
        request.setResponseHandler(new SimpleResponseHandler<Weibo>() {
            @Override
            public void onSuccess (Weibo result) {
                // The field must be set before addHeader, which reads it unconditionally.
                weibo = result;
                addHeader();
                // The adapter is attached only once, and only after addHeader, so the header is
                // added before the ListView first gets an adapter. Older ListView versions reject
                // addHeaderView after setAdapter. Later reloads keep whichever tab adapter is
                // active.
                if (listView.getAdapter()==null){
                    listView.setAdapter(commentAdapter);
                }
                // The list for the current tag is refetched on every refresh. loadList is the step
                // that ends the spinner on this success path.
                loadList();
            }

            @Override
            public void onFailure (int code, String content) {
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException (Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fetches the whole list for the active tab and replaces the matching backing list. Each
     * branch ends the refresh and notifies only its own adapter, and only the active tab's list is
     * updated.
     */
    private void loadList(){
        if (tag==Comment){
            Request request = new CBSUserRequest(String.format(commentListUrl, Global.getServerHost(),id));
            request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboComment>>() {}.getType()));
            request.setResponseHandler(new SimpleResponseHandler<List<WeiboComment>>() {
                @Override
                public void onSuccess (List<WeiboComment> result) {
                    // Clearing before refilling means an empty response leaves exactly one
                    // placeholder row rather than stale data.
                    comments.clear();
                    // An empty result becomes one entry with viewtype -1, which the adapter draws
                    // as an empty-state row. This also makes the list size 1, so switching back to
                    // this tab does not refetch it.
                    if (result.size()==0){
                        WeiboComment none = new WeiboComment();
                        none.setViewtype(-1);
                        comments.add(none);
                    }else {
                        for (WeiboComment comment:result){
                            // The comment matching commentid is inserted at index 0, and the
                            // others keep server order. If several matched, each would be inserted
                            // at the front in turn, so the last one would end up first.
                            if (comment.getId()==commentid){
                                comments.add(0,comment);
                            }else {
                                comments.add(comment);
                            }
                        }
                        // The tab label uses the fetched list size, overriding the count addHeader
                        // took from the post. With an empty result the label keeps addHeader's
                        // value.
                        headerHolder.commentButton.setText("评论 "+comments.size());
                    }
                    // Ending the refresh here, rather than in loadData, keeps the spinner visible
                    // until both requests have finished.
                    refreshLayout.endRefreshing();
                    commentAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure (int code, String content) {
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onException (Request request, Exception exception) {
                    super.onException(request, exception);
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }
            });
            Global.getHttpClient().send(request);
        }else if (tag==Forward){
            Request request = new CBSUserRequest(String.format(forwardListUrl, Global.getServerHost(),id));
            request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {}.getType()));
            request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
                @Override
                public void onSuccess (List<Weibo> result) {
                    weibos.clear();
                    if (result.size()==0){
                        Weibo none = new Weibo();
                        none.setViewtype(-1);
                        weibos.add(none);
                    }else {
                        weibos.addAll(result);
                        headerHolder.forwordButton.setText("转发 "+weibos.size());
                    }
                    refreshLayout.endRefreshing();
                    forwardAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure (int code, String content) {
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onException (Request request, Exception exception) {
                    super.onException(request, exception);
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }
            });
            Global.getHttpClient().send(request);
        }else if (tag==Collection){
            Request request = new CBSUserRequest(String.format(collectionListUrl, Global.getServerHost(),id));
            request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboCollection>>() {}.getType()));
            request.setResponseHandler(new SimpleResponseHandler<List<WeiboCollection>>() {
                @Override
                public void onSuccess (List<WeiboCollection> result) {
                    collections.clear();
                    if (result.size()==0){
                        WeiboCollection none = new WeiboCollection();
                        none.setViewtype(-1);
                        collections.add(none);
                    }else {
                        collections.addAll(result);
                        headerHolder.collectionButton.setText("点赞 "+collections.size());
                    }
                    refreshLayout.endRefreshing();
                    collectionAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure (int code, String content) {
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }

                @Override
                public void onException (Request request, Exception exception) {
                    super.onException(request, exception);
                    Toast.show("获取列表失败");
                    refreshLayout.endRefreshing();
                }
            });
            Global.getHttpClient().send(request);
        }
    }

    /**
     * Redraws every header and bottom-bar view from the weibo field, and is called after each load
     * or like change. It inflates the header only on the first call, and each call after that
     * overwrites the same views. It assumes weibo, its user and its collections list are non-null.
     */
    private void addHeader(){
        // Network callbacks can arrive after finish(), and touching views then is pointless, so
        // the redraw is skipped.
        if (isFinishing()){
            return;
        }
        // Guarding on headerHolder keeps the header to a single view, however many times a refresh
        // or like calls this method.
        if (headerHolder==null){
            View view = getLayoutInflater().inflate(R.layout.item_moments_detail_header,listView,false);
            // Passing false for isSelectable keeps the header from being treated as a clickable
            // list item. Its own child views still get clicks.
            listView.addHeaderView(view,null,false);
            headerHolder = new HeaderHolder(view);
            // Tab switch. It stops any running refresh, swaps the adapter, sets tag so that
            // loadList and later refreshes target this tab, and fetches only when the list has
            // never been filled.
            headerHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged (RadioGroup group, int checkedId) {
                    // A refresh started on another tab would otherwise keep spinning, and its
                    // finishing branch would notify an adapter that is no longer shown.
                    refreshLayout.endRefreshing();
                    if(checkedId==R.id.item_tag_comment){
                        listView.setAdapter(commentAdapter);
                        tag=Comment;
                        // Placeholder entries count as content, so a tab that loaded with no
                        // results is not fetched again on switching. Only a pull-to-refresh
                        // reloads it.
                        if (comments.size()==0){
                            loadList();
                        }
                    }else if (checkedId==R.id.item_tag_forword){
                        listView.setAdapter(forwardAdapter);
                        tag=Forward;
                        if (weibos.size()==0){
                            loadList();
                        }
                    }else {
                        listView.setAdapter(collectionAdapter);
                        tag=Collection;
                        if (collections.size()==0){
                            loadList();
                        }
                    }
                }
            });
        }
        // The bottom bar shows the label when a count is zero and the bare number otherwise. For
        // example, 0 forwards shows the forward label, and 5 shows "5".
        forwordTextView.setText(weibo.getForwardcount()==0?"转发":""+weibo.getForwardcount());
        commentTextView.setText(weibo.getCommentcount()==0?"评论":""+weibo.getCommentcount());
        collectionTextView.setText(weibo.getCollections().size()==0?"点赞":""+weibo.getCollections().size());

        // Header tab buttons always show the label and count together, such as the comment label
        // followed by " 3". loadList may overwrite these with list sizes later.
        headerHolder.commentButton.setText("评论 "+weibo.getCommentcount());
        headerHolder.forwordButton.setText("转发 "+weibo.getForwardcount());
        headerHolder.collectionButton.setText("点赞 "+weibo.getCollections().size());
        
        // The logged-in user counts as having liked the post if any collection entry has their
        // user id. With no user logged in the loop is skipped, so the icon shows the unselected
        // state.
        List<WeiboCollection> collections = weibo.getCollections();
        boolean exit = false;
        if (UserModule.getUser()!=null){
            for (WeiboCollection collection:collections){
                if (collection.getUserid()==UserModule.getUser().getId()){
                    exit=true;
                    break;
                }
            }
        }
        if (exit){
            collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
            collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));
        } else {
            collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
            collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        }
        
        
        // Avatar URLs are resolved through QiniuPath and drawn as a circle, with the default
        // avatar on error. CBSGlide is used here, while list rows use Glide directly.
        final WeiboUser weiboUser = weibo.getWeibouser();
        CBSGlide.with(this)
                .load(QiniuPath.getQiniuPath(weiboUser.getAvatar()))
                .transform(new GlideCircleTransform(this))
                .error(R.mipmap.cbs_user_default_avatar)
                .into(headerHolder.avatarView);
        headerHolder.sexView.setVisibility(View.VISIBLE);
        // Users whose role id differs from the normal value get the official badge instead of a
        // sex icon. Among normal users, only the Female value gets the female icon; any other
        // value shows the male icon.
        if (weiboUser.getRoleId()==UserRoleidType.nomal.getValue()){
            if (weiboUser.getSex() == SexType.Female.getValue()){
                headerHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
            } else {
                headerHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
            }
        }else {
            headerHolder.sexView.setImageResource(R.mipmap.tag_competition_official);
        }
        headerHolder.nicknameView.setText(weiboUser.getNickName());
        // The timestamp is formatted as month-day only, unlike list rows, which use
        // DateUtils.description.
        headerHolder.timeView.setText(F.Date.format(weibo.getTimestamp(),"MM-dd"));
        // isvalid == 1 means the post is shown in full. Any other value takes the else branch,
        // which shows a removal message and hides media, follow buttons, topic and share card.
        if (weibo.getIsvalid()==1){
            headerHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
            // An empty content hides the text view and clears its tag. The tag is what
            // contentClick and contentlongClick read, so clearing it disables both for an empty
            // post.
            if (weibo.getContent().equals("")){
                headerHolder.contentView.setVisibility(View.GONE);
                headerHolder.contentView.setTag(null);
            }else {
                headerHolder.contentView.setVisibility(View.VISIBLE);
                headerHolder.contentView.loadContent(weibo.getContent());
                headerHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
                // Storing the post in the view tag lets the shared contentClick and long-click
                // listeners act on it. contentClick ignores it because its id equals the current
                // id.
                headerHolder.contentView.setTag(weibo);
            }
            // Type 2 posts show a share card with a title and an image, loaded through the
            // limited-URL loader. The tag is read by shareClick to open the news discussion by
            // newsid.
            if (weibo.getWeibotype()==2){
                headerHolder.shareTitleView.setText(weibo.getNewstitle());
                Glide.with(this)
                        .using(new QiniuUrlLoader(this))
                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
                        .into(headerHolder.shareImageView);
                headerHolder.shareView.setVisibility(View.VISIBLE);
                headerHolder.shareView.setTag(weibo);
            }else {
                headerHolder.shareView.setVisibility(View.GONE);
            }
            // The pictures are copied into an ArrayList because putParcelableArrayListExtra below
            // requires that concrete type. The copy also keeps later changes to the post's list
            // out of the grid.
            final ArrayList<Picture> pictures = new ArrayList<>();
            pictures.addAll(weibo.getPictures());
            // Type 1 with at least one picture shows a video preview. The first picture's URL is
            // turned into a preview frame URL, and the tag lets videoClick play the same first
            // URL.
            if (weibo.getWeibotype()==1&&pictures.size()>0){
                headerHolder.gridView.setVisibility(View.GONE);
                headerHolder.videoView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl()))
                        .into(headerHolder.videopreView);
                headerHolder.videoView.setTag(weibo);
            }else if (weibo.getWeibotype()==0&&pictures.size()>0){
                headerHolder.videoView.setVisibility(View.GONE);
                headerHolder.gridView.setVisibility(View.VISIBLE);
                headerHolder.gridView.setAdapter(new ImageAdapter(pictures));
                headerHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(MomentsDetailActivity.this, CompetitionMatchPhotoActivity.class);
                        intent.putExtra("position",position);
                        intent.putExtra("photo_content",weibo.getContent());
                        intent.putParcelableArrayListExtra("pictures", pictures);
                        startActivity(intent);
                    }
                });
            }else {
                headerHolder.gridView.setVisibility(View.GONE);
                headerHolder.videoView.setVisibility(View.GONE);
            }

            // Follow state comes from the author's watched list. If a relation has the logged-in
            // user on its left side, the unfollow button is shown. Without a login, or with no
            // match, the follow button is shown.
            List<WatchRelation> list = weibo.getWeibouser().getWatchedlist();
            boolean watched = false;
            if (UserModule.getUser()!=null){
                for (WatchRelation relation:list){
                    if (relation.getLeftuserid()==UserModule.getUser().getId()){
                        headerHolder.watchedView.setVisibility(View.GONE);
                        headerHolder.unWatchedView.setVisibility(View.VISIBLE);
                        watched=true;
                        break;
                    }
                }
            }
            if (!watched){
                headerHolder.watchedView.setVisibility(View.VISIBLE);
                headerHolder.unWatchedView.setVisibility(View.GONE);
            }
            // The topic label appears only for an original post (origin == null) that has a topic.
            // Forwards show the original's topic inside the embedded block instead.
            if (weibo.getWeibotopicid()!=0&&weibo.getWeibotopic()!=null&&weibo.getOrigin()==null){
                headerHolder.topiclabelView.setText("来自于活动:"+weibo.getWeibotopic().getTitle());
                headerHolder.topiclabelView.setVisibility(View.VISIBLE);
                headerHolder.topiclabelView.setTag(weibo);
            }else {
                headerHolder.topiclabelView.setText("");
                headerHolder.topiclabelView.setVisibility(View.GONE);
                headerHolder.topiclabelView.setTag(null);
            }
            // Hides the follow button on the user's own post. This runs after the watch state is
            // set, so it overrides it, while the unfollow visibility stays as set.
            if (UserModule.getUser()!=null&&weibo.getWeibouser().getId()==UserModule.getUser().getId()){
                headerHolder.watchedView.setVisibility(View.GONE);
            }
            // A non-null origin means this post forwards another one. The original is drawn in the
            // embedded weiboView block with its own media, counts and topic label.
            if (weibo.getOrigin()==null){
                headerHolder.weiboView.setVisibility(View.GONE);
            }else {
                headerHolder.weiboView.setVisibility(View.VISIBLE);
                final Weibo w = weibo.getOrigin();
                if (w.getIsvalid()==1){
                    // The embedded text prefixes the original author's nickname with "@" and " :".
                    // Its tag lets contentClick open the original post.
                    headerHolder.weiboContentView.loadContent("@"+w.getWeibouser().getNickName()+" :"+w.getContent());
                    headerHolder.weiboContentView.setTag(w);
                    if (w.getWeibotype()==2){
                        headerHolder.originshareTitleView.setText(w.getNewstitle());
                        Glide.with(this)
                                .using(new QiniuUrlLoader(this))
                                .load(new LimitShortUrl(QiniuPath.getQiniuPath(w.getNewsimage())))
                                .into(headerHolder.originshareImageView);
                        headerHolder.originshareView.setVisibility(View.VISIBLE);
                        headerHolder.originshareView.setTag(w);
                    }else {
                        headerHolder.originshareView.setVisibility(View.GONE);
                    }
                    final List<Picture> list1 = new ArrayList<>();
                    list1.addAll(w.getPictures());
                    // Same media rules as the main post: type 1 with pictures shows a video
                    // preview, type 0 with pictures shows an image grid, and anything else hides
                    // both. No click listener is set on the original's video block.
                    if (w.getWeibotype()==1&&list1.size()>0){
                        headerHolder.weiboGridView.setVisibility(View.GONE);
                        headerHolder.originvideoView.setVisibility(View.VISIBLE);
                        Glide.with(this)
                                .load(QiniuPath.getQiniuVideoPrePath(list1.get(0).getUrl()))
                                .into(headerHolder.originvideopreView);
                    }else if (w.getWeibotype()==0&&list1.size()>0) {
                        headerHolder.originvideoView.setVisibility(View.GONE);
                        headerHolder.weiboGridView.setVisibility(View.VISIBLE);
                        headerHolder.weiboGridView.setAdapter(new ImageAdapter(list1));
                    }else {
                        headerHolder.weiboGridView.setVisibility(View.GONE);
                        headerHolder.originvideoView.setVisibility(View.GONE);
                    }
                    // The grid would otherwise consume taps on the embedded post. This touch
                    // listener opens the original on ACTION_UP and returns false, so the grid
                    // still handles the event normally.
                    headerHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch (View v, MotionEvent event) {
                            if (event.getAction()==MotionEvent.ACTION_UP){
                                Intent intent = new Intent(MomentsDetailActivity.this, MomentsDetailActivity.class);
                                intent.putExtra("subjectId",w.getId());
                                startActivity(intent);
                            }
                            return false;
                        }
                    });
                    // weiboClick reads this tag, so the whole embedded block opens the original
                    // post. The counts come from the original's own fields and the size of its
                    // collections list.
                    headerHolder.weiboView.setTag(w);
                    headerHolder.commentCountView.setText(""+w.getCommentcount());
                    headerHolder.forwardCountView.setText(""+w.getForwardcount());
                    headerHolder.collectionCountView.setText(""+w.getCollections().size());
                    if (w.getWeibotopicid()!=0&&w.getWeibotopic()!=null){
                        headerHolder.orgintopiclabelView.setText("来自于活动:"+w.getWeibotopic().getTitle());
                        headerHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                        headerHolder.orgintopiclabelView.setTag(w);
                    }else {
                        headerHolder.orgintopiclabelView.setText("");
                        headerHolder.orgintopiclabelView.setVisibility(View.GONE);
                        headerHolder.orgintopiclabelView.setTag(null);
                    }
                }else {
                    // A deleted original keeps the embedded block visible but replaces its text.
                    // It hides media, counts, topic and share card, and nulls the tags so that
                    // clicks do nothing.
                    headerHolder.weiboContentView.setVisibility(View.VISIBLE);
                    headerHolder.weiboContentView.loadContent("该内容已被删除");
                    headerHolder.weiboView.setTag(null);
                    headerHolder.weiboGridView.setVisibility(View.GONE);
                    headerHolder.originvideoView.setVisibility(View.GONE);
                    headerHolder.countsView.setVisibility(View.GONE);
                    headerHolder.orgintopiclabelView.setText("");
                    headerHolder.orgintopiclabelView.setVisibility(View.GONE);
                    headerHolder.orgintopiclabelView.setTag(null);
                    headerHolder.originshareView.setVisibility(View.GONE);
                    headerHolder.originshareView.setTag(null);
                }
            }
        }else {
            // A deleted main post clears the content tag, so copy and open are disabled, and hides
            // everything interactive. The bottom-bar handlers refuse to act on it as well.
            headerHolder.contentView.setTag(null);
            headerHolder.contentView.loadContent("该内容已删除");
            headerHolder.gridView.setVisibility(View.GONE);
            headerHolder.videoView.setVisibility(View.GONE);
            headerHolder.weiboView.setVisibility(View.GONE);
            headerHolder.watchedView.setVisibility(View.GONE);
            headerHolder.unWatchedView.setVisibility(View.GONE);
            headerHolder.topiclabelView.setVisibility(View.GONE);
            headerHolder.videoView.setTag(null);
            headerHolder.shareView.setTag(null);
            headerHolder.shareView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Looks up every header view once when the header is inflated, and attaches the activity's
     * shared click listeners. The listener fields are instance initialisers, so they already exist
     * when this constructor runs from onCreate's callbacks.
     */
    private class HeaderHolder{
        private View headerView;
        private LinearLayout llshareView,weiboView,watchedView,unWatchedView,userView,countsView,shareView,originshareView;
        private RadioGroup radioGroup;
        private ImageView avatarView,sexView,videopreView,originvideopreView,shareImageView,originshareImageView;
        private TextView nicknameView,timeView,commentCountView,forwardCountView,collectionCountView,topiclabelView,orgintopiclabelView,shareTitleView,originshareTitleView;
        private AtTextView contentView,weiboContentView;
        private GridView gridView,weiboGridView;
        private FrameLayout originvideoView,videoView;
        private RadioButton commentButton,forwordButton,collectionButton;

        public HeaderHolder(View v){
            headerView=v;
            llshareView = (LinearLayout) headerView.findViewById(R.id.item_share);
            avatarView = (ImageView) headerView.findViewById(R.id.item_avatar);
            sexView = (ImageView) headerView.findViewById(R.id.item_sex);
            userView = (LinearLayout) headerView.findViewById(R.id.item_user);
            nicknameView = (TextView) headerView.findViewById(R.id.item_nickname);
            timeView = (TextView) headerView.findViewById(R.id.item_time);
            watchedView = (LinearLayout) headerView.findViewById(R.id.item_watch);
            unWatchedView = (LinearLayout) headerView.findViewById(R.id.item_unwathch);
            contentView = (AtTextView) headerView.findViewById(R.id.item_content);
            gridView = (GridView) headerView.findViewById(R.id.item_images);
            weiboView = (LinearLayout) headerView.findViewById(R.id.item_weibo);
            radioGroup = (RadioGroup) headerView.findViewById(R.id.item_tags);
            commentButton = (RadioButton) headerView.findViewById(R.id.item_tag_comment);
            forwordButton = (RadioButton) headerView.findViewById(R.id.item_tag_forword);
            collectionButton = (RadioButton) headerView.findViewById(R.id.item_tag_collection);
            weiboContentView = (AtTextView) headerView.findViewById(R.id.item_weibo_content);
            // The image grid is found as a WrapHeightGridView, a GridView subclass, so that the
            // cast can be stored in a GridView field.
            weiboGridView = (WrapHeightGridView) headerView.findViewById(R.id.item_weibo_images);
            commentCountView = (TextView) headerView.findViewById(R.id.item_comment_count);
            forwardCountView = (TextView) headerView.findViewById(R.id.item_forward_count);
            collectionCountView = (TextView) headerView.findViewById(R.id.item_collection_count);
            countsView = (LinearLayout) headerView.findViewById(R.id.item_counts);
            topiclabelView = (TextView) headerView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = (TextView) headerView.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = (FrameLayout) headerView.findViewById(R.id.item_weibo_video);
            videopreView = (ImageView) headerView.findViewById(R.id.item_weibo_video_pre);
            originvideoView = (FrameLayout) headerView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = (ImageView) headerView.findViewById(R.id.item_weibo_origin_video_pre);
            shareView = (LinearLayout) headerView.findViewById(R.id.item_shareview);
            shareImageView = (ImageView) headerView.findViewById(R.id.item_share_img);
            shareTitleView = (TextView) headerView.findViewById(R.id.item_share_title);
            originshareView = (LinearLayout) headerView.findViewById(R.id.item_weibo_share);
            originshareImageView = (ImageView) headerView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = (TextView) headerView.findViewById(R.id.item_weibo_share_title);
            // The content views and topic labels share the same listeners, which act on whatever
            // Weibo is stored in the clicked view's tag. A null tag makes them ignore the click.
            watchedView.setOnClickListener(watchClick);
            unWatchedView.setOnClickListener(unWatchClick);
            userView.setOnClickListener(userClick);
            contentView.setOnClickListener(contentClick);
            contentView.setOnLongClickListener(contentlongClick);
            weiboContentView.setOnClickListener(contentClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            weiboView.setOnClickListener(weiboClick);
            shareView.setOnClickListener(shareClick);
        }
    }
    
    /**
     * Adapter for the comment tab, reading the comments field directly. Rows are recycled only
     * when they carry a CommentHolder tag, so placeholder rows are never reused as data rows.
     */
    private class CommentAdapter extends BaseAdapter{

        @Override
        public int getCount () {
            return comments.size();
        }

        @Override
        public Object getItem (int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View view = null;
            final WeiboComment comment = comments.get(position);
            // The placeholder row is inflated fresh each time and never tagged. The NoneHolder
            // exists only to find and fill the description text.
            if (comment.getViewtype()==-1){
                view = getLayoutInflater().inflate(R.layout.item_none3,listView,false);
                NoneHolder holder = new NoneHolder();
                holder.descView = (TextView) view.findViewById(R.id.desc);
                holder.descView.setText("暂无评论");
            }else {
                final CommentHolder holder;
                // A null tag marks a placeholder view, which has a different layout. Requiring a
                // tag keeps such a view from being cast to CommentHolder.
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                    holder = (CommentHolder) view.getTag();
                } else {
                    view = getLayoutInflater().inflate(R.layout.item_moments_detail_list, listView, false);
                    holder = new CommentHolder();
                    holder.avatarView = (ImageView) view.findViewById(R.id.item_avatar);
                    holder.sexView = (ImageView) view.findViewById(R.id.item_sex);
                    holder.nicknameView = (TextView) view.findViewById(R.id.item_nickname);
                    holder.timeView = (TextView) view.findViewById(R.id.item_time);
                    holder.contentView = (AtTextView) view.findViewById(R.id.item_content);
                    holder.userView = (LinearLayout) view.findViewById(R.id.item_user);
                    view.setTag(holder);
                }
                // A comment may have no user. In that case the row shows the default avatar, the
                // male icon and an empty name, and the user-dependent actions return early.
                final WeiboUser user = comment.getWeibouser();
                if (user!=null){
                    Glide.with(MomentsDetailActivity.this)
                            .load(QiniuPath.getQiniuPath(user.getAvatar()))
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.nicknameView.setText(user.getNickName());
                    // The badge rules match the header, written in reverse order: a non-normal
                    // role gets the official badge, a normal Female user the female icon, and
                    // anyone else the male icon.
                    if (user.getRoleId() != UserRoleidType.nomal.getValue()){
                        holder.sexView.setImageResource(R.mipmap.tag_competition_official);
                    } else if (user.getSex() == SexType.Female.getValue()){
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
                    } else {
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    }
                }else {
                    Glide.with(MomentsDetailActivity.this)
                            .load(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    holder.nicknameView.setText("");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Toast.show("该用户不存在");
                        }
                    });
                }
                // Row times use DateUtils.description, which takes the comment timestamp, while
                // the header uses a fixed month-day format.
                holder.timeView.setText(DateUtils.description(comment.getTimestamp()));
                // Only valid comments get real content and actions. Invalid ones show a removal
                // text with no-op listeners, so that a recycled row does not keep the previous
                // comment's handlers.
                if (comment.getIsvalid()==1){
                    holder.contentView.loadContent(comment.getContent());
                    // Tapping the text opens the comment action sheet for this comment and the
                    // current post. Its delete listener closes the sheet, asks for confirmation,
                    // then sends a DELETE by comment id.
                    holder.contentView.setOnClickListener(new TextViewForFullHtml.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            if (user==null){
                                return;
                            }
                            MomentCommentDialogFragment fragment = new MomentCommentDialogFragment();
                            fragment.setWeiboComment(comment);
                            fragment.setWeibo(weibo);
                            fragment.setDeleteListener(new MomentCommentDialogFragment.DeleteListener() {
                                @Override
                                public void onDeleteListener (MomentCommentDialogFragment commentFragment, final WeiboComment weiboComment) {
                                    // The action sheet is dismissed before the confirmation dialog
                                    // is shown, so only one dialog is on screen.
                                    commentFragment.dismiss();
                                    final ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                                    dialogFragment.setTitle("提示");
                                    dialogFragment.setContent("是否删除该评论");
                                    dialogFragment.setCancel(true);
                                    dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm (final CBSDialogFragment f) {
                                            Request request = new CBSUserUIRequest(MomentsDetailActivity.this, String.format(commentDeleteUrl, Global.getServerHost(), comment.getId()));
                                            request.delete();
                                            request.setResponseHandler(new SimpleResponseHandler() {
                                                @Override
                                                public void onSuccess (Object result) {
                                                    Toast.show("评论删除成功");
                                                    // After a successful delete the comment list is
                                                    // refetched rather than edited locally. This relies
                                                    // on tag still being Comment, which holds while this
                                                    // tab's rows are visible.
                                                    loadList();
                                                    f.dismiss();
                                                }

                                                @Override
                                                public void onFailure (int code, String content) {
                                                    Toast.show("评论删除失败");
                                                    f.dismiss();
                                                }

                                                @Override
                                                public void onException (Request request, Exception exception) {
                                                    super.onException(request, exception);
                                                    Toast.show("评论删除失败");
                                                    f.dismiss();
                                                }
                                            });
                                            Global.getHttpClient().send(request);
                                        }
                                    });
                                    dialogFragment.show(getSupportFragmentManager(),"delete");
                                }
                            });
                            fragment.show(getSupportFragmentManager(),"comment");
                        }

                        // Links inside the comment text carry a nickname, which opens that user's
                        // home screen.
                        @Override
                        public void onHref (View v, String href) {
                            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("nickname", href);
                            startActivity(intent);
                        }
                    });
                }else {
                    holder.contentView.loadContent("该内容已删除");
                    holder.contentView.setOnClickListener(new TextViewForFullHtml.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                        }

                        @Override
                        public void onHref (View v, String href) {
                        }
                    });
                }
                // The avatar-and-name area opens the commenter's home by user id, and does nothing
                // when the comment has no user.
                holder.userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (user!=null){
                            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("userid", user.getId());
                            startActivity(intent);
                        }
                    }
                });
                // Whole-row taps open the same action sheet as tapping the text. Setting it on
                // every getView call replaces whatever listener a recycled view carried.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (user==null){
                            return;
                        }
                        final MomentCommentDialogFragment fragment = new MomentCommentDialogFragment();
                        fragment.setWeiboComment(comment);
                        fragment.setWeibo(weibo);
                        fragment.setDeleteListener(new MomentCommentDialogFragment.DeleteListener() {
                            @Override
                            public void onDeleteListener (MomentCommentDialogFragment commentFragment,final WeiboComment weiboComment) {
                                commentFragment.dismiss();
                                final ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                                dialogFragment.setTitle("提示");
                                dialogFragment.setContent("是否删除该评论");
                                dialogFragment.setCancel(true);
                                dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm (final CBSDialogFragment f) {
                                        Request request = new CBSUserUIRequest(MomentsDetailActivity.this, String.format(commentDeleteUrl, Global.getServerHost(), comment.getId()));
                                        request.delete();
                                        request.setResponseHandler(new SimpleResponseHandler() {
                                            @Override
                                            public void onSuccess (Object result) {
                                                Toast.show("评论删除成功");
                                                loadList();
                                                f.dismiss();
                                            }

                                            @Override
                                            public void onFailure (int code, String content) {
                                                Toast.show("评论删除失败");
                                                f.dismiss();
                                            }

                                            @Override
                                            public void onException (Request request, Exception exception) {
                                                super.onException(request, exception);
                                                Toast.show("评论删除失败");
                                                f.dismiss();
                                            }
                                        });
                                        Global.getHttpClient().send(request);
                                    }
                                });
                                dialogFragment.show(getSupportFragmentManager(),"delete");
                            }
                        });
                        fragment.show(getSupportFragmentManager(),"comment");
                    }
                });
            }
            return view;
        }
    }

    /**
     * Adapter for the forward tab. Each row is a forwarding post drawn with the same layout and
     * user rules as a comment row, and tapping a row opens that post's own detail screen.
     */
    private class ForwardAdapter extends BaseAdapter{

        @Override
        public int getCount () {
            return weibos.size();
        }

        @Override
        public Object getItem (int position) {
            return weibos.get(position);
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View view = null;
            // This local shadows the activity's weibo field, so in this method and its listeners
            // weibo means the forwarding post, not the post being viewed.
            final Weibo weibo = weibos.get(position);
            if (weibo.getViewtype()==-1){
                view = getLayoutInflater().inflate(R.layout.item_none3,listView,false);
                NoneHolder holder = new NoneHolder();
                holder.descView = (TextView) view.findViewById(R.id.desc);
                holder.descView.setText("暂无转发");
            }else {
                final ForwardHolder holder;
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                    holder = (ForwardHolder) view.getTag();
                } else {
                    view = getLayoutInflater().inflate(R.layout.item_moments_detail_list, listView, false);
                    holder = new ForwardHolder();
                    holder.avatarView = (ImageView) view.findViewById(R.id.item_avatar);
                    holder.sexView = (ImageView) view.findViewById(R.id.item_sex);
                    holder.nicknameView = (TextView) view.findViewById(R.id.item_nickname);
                    holder.timeView = (TextView) view.findViewById(R.id.item_time);
                    holder.contentView = (AtTextView) view.findViewById(R.id.item_content);
                    holder.userView = (LinearLayout) view.findViewById(R.id.item_user);
                    view.setTag(holder);
                }
                final WeiboUser user = weibo.getWeibouser();
                if (user!=null){
                    Glide.with(MomentsDetailActivity.this)
                            .load(QiniuPath.getQiniuPath(user.getAvatar()))
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.nicknameView.setText(user.getNickName());
                    if (user.getRoleId() != UserRoleidType.nomal.getValue()){
                        holder.sexView.setImageResource(R.mipmap.tag_competition_official);
                    } else if (user.getSex() == SexType.Female.getValue()){
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
                    } else {
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    }
                }else {
                    Glide.with(MomentsDetailActivity.this)
                            .load(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    holder.nicknameView.setText("");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Toast.show("该用户不存在");
                        }
                    });
                }
                holder.timeView.setText(DateUtils.description(weibo.getTimestamp()));
                if (weibo.getIsvalid()==1){
                    holder.contentView.loadContent(weibo.getContent());
                    holder.contentView.setOnClickListener(new TextViewForFullHtml.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            // Tapping the text opens a new detail screen for the forwarding post.
                            // A new activity is started even for the same class, and this screen
                            // stays on the back stack.
                            Intent intent = new Intent(MomentsDetailActivity.this, MomentsDetailActivity.class);
                            intent.putExtra("subjectId",weibo.getId());
                            startActivity(intent);
                        }

                        @Override
                        public void onHref (View v, String href) {
                            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("nickname", href);
                            startActivity(intent);
                        }
                    });
                }else {
                    holder.contentView.loadContent("该内容已删除");
                    holder.contentView.setOnClickListener(new TextViewForFullHtml.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                        }

                        @Override
                        public void onHref (View v, String href) {
                        }
                    });
                }
                holder.userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (user!=null){
                            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("userid", user.getId());
                            startActivity(intent);
                        }
                    }
                });
                // The row tap does the same as the text tap. Because it is set last, it replaces
                // the user-missing toast listener set above.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        Intent intent = new Intent(MomentsDetailActivity.this, MomentsDetailActivity.class);
                        intent.putExtra("subjectId",weibo.getId());
                        startActivity(intent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Adapter for the like tab. Rows show only avatar, badge and name, and tapping a row opens the
     * liker's home screen or shows a toast when the user is missing.
     */
    private class CollectionAdapter extends BaseAdapter{

        @Override
        public int getCount () {
            return collections.size();
        }

        @Override
        public Object getItem (int position) {
            return collections.get(position);
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View view = null;
            final WeiboCollection collection = collections.get(position);
            if (collection.getViewtype()==-1){
                view = getLayoutInflater().inflate(R.layout.item_none3,listView,false);
                NoneHolder holder = new NoneHolder();
                holder.descView = (TextView) view.findViewById(R.id.desc);
                holder.descView.setText("暂无点赞");
            }else {
                final CollectionHolder holder;
                if (convertView != null && convertView.getTag() != null) {
                    view = convertView;
                    holder = (CollectionHolder) view.getTag();
                } else {
                    // Like rows use a different layout, without time or content. For that reason
                    // CollectionHolder has only the three fields it fills.
                    view = getLayoutInflater().inflate(R.layout.item_moments_add_user_choose, listView, false);
                    holder = new CollectionHolder();
                    holder.avatarView = (ImageView) view.findViewById(R.id.item_avatar);
                    holder.sexView = (ImageView) view.findViewById(R.id.item_sex);
                    holder.nicknameView = (TextView) view.findViewById(R.id.item_nickname);
                    view.setTag(holder);
                }
                final WeiboUser user = collection.getWeibouser();
                if (user!=null){
                    Glide.with(MomentsDetailActivity.this)
                            .load(QiniuPath.getQiniuPath(user.getAvatar()))
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.nicknameView.setText(user.getNickName());
                    if (user.getRoleId() != UserRoleidType.nomal.getValue()){
                        holder.sexView.setImageResource(R.mipmap.tag_competition_official);
                    } else if (user.getSex() == SexType.Female.getValue()){
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
                    } else {
                        holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
                            intent.putExtra("userid", user.getId());
                            startActivity(intent);
                        }
                    });
                }else {
                    Glide.with(MomentsDetailActivity.this)
                            .load(R.mipmap.cbs_user_default_avatar)
                            .transform(new GlideCircleTransform(MomentsDetailActivity.this))
                            .error(R.mipmap.cbs_user_default_avatar)
                            .into(holder.avatarView);
                    holder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
                    holder.nicknameView.setText("");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            Toast.show("该用户不存在");
                        }
                    });
                }
            }
            return view;
        }
    }
    
    /**
     * The row holders are stored as view tags. A non-null tag is how the adapters tell a reusable
     * data row from a placeholder row.
     */
    private class CommentHolder{
        private ImageView avatarView;
        private ImageView sexView;
        private TextView nicknameView;
        private TextView timeView;
        private AtTextView contentView;
        private LinearLayout userView;
    }
    
    private class ForwardHolder{
        private ImageView avatarView;
        private ImageView sexView;
        private TextView nicknameView;
        private TextView timeView;
        private AtTextView contentView;
        private LinearLayout userView;
    }
    private class CollectionHolder{
        public ImageView avatarView;
        public ImageView sexView;
        public TextView nicknameView;
    }

    /**
     * Only descView is filled by the adapters. The holder is never attached to the view.
     */
    private class NoneHolder{
        public ImageView iconView;
        public TextView descView;
    }
    /**
     * Opens the news discussion for the newsid of the Weibo in the tag. addHeader sets that tag
     * only for type 2 posts and nulls it for deleted ones.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (v.getTag()==null){
                return;
            }
            Weibo w = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsDetailActivity.this,NewsDiscussionListActivity.class);
            intent.putExtra("subjectId",w.getNewsid());
            startActivity(intent);
        }
    };
    /**
     * Opens a new detail screen for the tagged Weibo, which is the forwarded original when set by
     * addHeader.
     */
    private View.OnClickListener weiboClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (v.getTag()==null){
                return;
            }
            Weibo w = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsDetailActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId",w.getId());
            startActivity(intent);
        }
    };
    /**
     * Plays the first picture URL of the tagged post. addHeader sets the tag only when a type 1
     * post has at least one picture, so get(0) has an element.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (v.getTag()==null){
                return;
            }
            Weibo w = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsDetailActivity.this,VideoPlayActivity.class);
            intent.putExtra("path",QiniuPath.getQiniuPath(w.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };
    /**
     * Opens the topic screen by the tagged post's topic id. The tag is set only when both the
     * topic id and the topic object are present.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (v.getTag()==null){
                return;
            }
            Weibo w = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsDetailActivity.this,MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", w.getWeibotopic().getId());
            startActivity(intent);
        }
    };
    /**
     * Long press offers copying the tagged post's content. Returning true consumes the event so
     * that no click follows. A null tag returns false and lets the press fall through.
     */
    private View.OnLongClickListener contentlongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick (final View v) {
            if (v.getTag()==null){
                return false;
            }
            final MomentCopyDialogFragment dialogFragment = new MomentCopyDialogFragment();
            dialogFragment.setonCopyListener(new MomentCopyDialogFragment.CopyListener() {
                @Override
                public void onCopy () {
                    // The tag is read again when the copy is chosen, not when the dialog opens. A
                    // redraw in between would therefore copy the newer post's text.
                    Weibo w = (Weibo) v.getTag();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(w.getContent());
                }
            });
            dialogFragment.show(getSupportFragmentManager(),"copy");
            return true;
        }
    };
    /**
     * Shared by the main and embedded content views. A text tap opens the tagged post's detail
     * screen, and a link tap opens a user by nickname.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (v.getTag()==null){
                return;
            }
            Weibo w = (Weibo) v.getTag();
            // Tapping the main post's own text would reopen this same screen, so a tagged post
            // whose id equals the current id is ignored.
            if (w.getId()==id){
                return;
            }
            Intent intent = new Intent(MomentsDetailActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId",w.getId());
            startActivity(intent);
        }

        // The link is followed only while the view has a tag, so links in an empty or deleted
        // content view do nothing.
        @Override
        public void onHref (View v, String href) {
            if (v.getTag()==null){
                return;
            }
            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
            intent.putExtra("nickname", href);
            startActivity(intent);
        }
    };
    /**
     * Opens the author's home using the post's user id. It reads the weibo field directly, which
     * is set before the header (and so this view) exists.
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            Intent intent = new Intent(MomentsDetailActivity.this, OrganizerAndUserHomeActivity.class);
            intent.putExtra("userid", weibo.getUserid());
            startActivity(intent);
        }
    };
    /**
     * Follows the post's author with a form POST carrying rightuserid. Without a login it starts
     * login and reloads the post on success, so the follow state is redrawn for the new user.
     */
    private View.OnClickListener watchClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (UserModule.getUser()==null){
                UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        // Unlike the bottom-bar handlers, this login callback reloads on success,
                        // because the follow buttons depend on who is logged in.
                        if (resultCode==RESULT_OK){
                            loadData();
                        }
                    }
                });
                return;
            }
            Request request = new CBSUserUIRequest(MomentsDetailActivity.this,String.format(watchUrl, Global.getServerHost()));
            request.post(new FormEncodingBuilder()
                    .add("rightuserid",weibo.getUserid()+"")
                    .build());
            request.setDecoder(new GsonDecoder(WatchRelation.class));
            request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
                @Override
                public void onSuccess (WatchRelation result) {
                    Toast.show("关注成功");
                    headerHolder.watchedView.setVisibility(View.GONE);
                    headerHolder.unWatchedView.setVisibility(View.VISIBLE);
                    // Appending the returned relation lets unWatchClick find its id without a
                    // reload.
                    weibo.getWeibouser().getWatchedlist().add(result);
                }

                @Override
                public void onFailure (int code, String content) {
                    Toast.show("关注失败");
                }

                @Override
                public void onException (Request request, Exception exception) {
                    super.onException(request, exception);
                    Toast.show("关注失败");
                }
            });
            Global.getHttpClient().send(request);
        }
    };
    /**
     * Unfollows after confirmation. It deletes the relation whose left user is the logged-in user,
     * identified by the relation's own id taken from the author's watched list.
     */
    private View.OnClickListener unWatchClick = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            if (UserModule.getUser()==null){
                UserModuleUI.login(MomentsDetailActivity.this, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult (int requestCode, int resultCode, Intent data) {
                        if (resultCode==RESULT_OK){
                            loadData();
                        }
                    }
                });
                return;
            }
            ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
            dialogFragment.setTitle("提示");
            dialogFragment.setContent("确定不再关注该用户");
            dialogFragment.setCancel(true);
            dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm (CBSDialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                    WatchRelation relation = null;
                    // The loop does not break, so if several relations match, the last one is
                    // used. With no match the confirm does nothing beyond closing the dialog.
                    for (WatchRelation item:weibo.getWeibouser().getWatchedlist()){
                        if (item.getLeftuserid()==UserModule.getUser().getId()){
                            relation=item;
                        }
                    }
                    if (relation==null){
                        return;
                    }
                    int relationid = relation.getId();
                    Request request = new CBSUserUIRequest(MomentsDetailActivity.this,String.format(unwatchUrl, Global.getServerHost(),relationid));
                    request.delete();
                    request.setResponseHandler(new SimpleResponseHandler() {
                        @Override
                        public void onSuccess (Object result) {
                            Toast.show("取消关注成功");
                            // Success swaps the buttons back to the follow state. The header
                            // redraws from the list again on the next addHeader.
                            headerHolder.watchedView.setVisibility(View.VISIBLE);
                            headerHolder.unWatchedView.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onFailure (int code, String content) {
                            Toast.show("取消关注失败");
                        }
                        
                        @Override
                        public void onException (Request request, Exception exception) {
                            super.onException(request, exception);
                            Toast.show("取消关注失败");
                        }
                    });
                    Global.getHttpClient().send(request);
                }
            });
            dialogFragment.show(getSupportFragmentManager(),"confirm");
        }
    };
    /**
     * Caches the single image view of a grid cell so that recycled cells skip findViewById.
     */
    private class ImageHolder{
        private ImageView imageView;
    }
    /**
     * Grid adapter over a fixed picture list passed in by addHeader, used for both the main and
     * the embedded grids. A new instance is created on every redraw.
     */
    private class ImageAdapter extends BaseAdapter{
        private List<Picture> dataSource;
        public ImageAdapter(List<Picture> dataSource){
            this.dataSource=dataSource;
        }
        @Override
        public int getCount () {
            return dataSource.size();
        }

        @Override
        public Picture getItem (int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId (int position) {
            return position;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            View view = null;
            // Only new cells are tagged here. A recycled cell always comes from this adapter's own
            // grid and already carries an ImageHolder.
            if (convertView==null){
                view = getLayoutInflater().inflate(R.layout.item_moments_image,parent,false);
                ImageHolder holder = new ImageHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            }else {
                view = convertView;
            }
            ImageHolder holder = (ImageHolder) view.getTag();
            Picture picture = getItem(position);
            // Each cell loads its picture URL, resolved through QiniuPath, into the cached image
            // view, replacing whatever a recycled cell showed before.
            CBSGlide.with(MomentsDetailActivity.this).load(QiniuPath.getQiniuPath(picture.getUrl())).into(holder.imageView);
            return view;
        }
    }
}
