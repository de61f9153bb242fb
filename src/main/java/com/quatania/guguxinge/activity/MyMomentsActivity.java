/*
 * Shows a paged list of weibo posts fetched from the users/{uid}/weibos endpoint, with
 * pull-to-refresh, load-more and day headers. Pulling down, or calling refresh(), runs loadData,
 * which fetches page 0 and replaces the shared weibos list. Pulling up runs loadMore, which
 * fetches the page after pageno and appends it. WeiboAdapter reads that same list to pick a row
 * layout, draw the day headers and fill the original, repost, share, video and topic parts. The
 * click listeners are built once and read the Weibo stored in each view's tag, so binding must set
 * or clear those tags on every row.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.adapter.ImageAdapter;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

public class MyMomentsActivity extends CBSActivity {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WeiboAdapter adapter;
    /**
     * Format template: the first %s takes the server host and the second takes the page number,
     * while String.format leaves {uid} as literal text. For host h and page 1 it yields
     * h/weibo/api/v1/users/{uid}/weibos?pageno=1&pagesize=20, so each page holds at most 20 posts.
     */
    private String dataUrl = "%s/weibo/api/v1/users/{uid}/weibos?pageno=%s&pagesize=20";
    private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";
    private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";
    private String deleteUrl = "%s/weibo/api/v1/weibos/%d";
    /**
     * Backing list shared by the response handlers and WeiboAdapter. After a refresh that returns
     * nothing, it holds a single placeholder whose view type is -1.
     */
    private List<Weibo> weibos = new ArrayList<>();
    /**
     * Index of the last page appended. loadData resets it to 0, and loadMore raises it only when
     * it gets a non-empty page, so an empty or failed load-more asks for the same next page again.
     */
    private int pageno = 0;

    /**
     * Opens the discussion list for a shared news item. The tag is the Weibo that binding puts on
     * shareView; a null tag, as set for deleted posts, makes the click do nothing.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(MyMomentsActivity.this, NewsDiscussionListActivity.class);
            intent.putExtra("subjectId", weibo.getNewsid());
            startActivity(intent);
        }
    };

    /**
     * Plays the post's video. Binding shows videoView only for type-1 posts with at least one
     * picture entry, and the first entry's URL is used as the video path.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(MyMomentsActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };

    /**
     * Opens the topic detail page. Both topic labels get a tag only when the post has a non-null
     * topic, so getWeibotopic() here is reached with a topic present.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(MyMomentsActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };

    /**
     * Whole-row and repost-box clicks open the detail page of the tagged Weibo. orginView is
     * tagged with the original post, so clicking the quoted box opens the original rather than the
     * repost.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MyMomentsActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Shared by the post text and the quoted original text. A plain click opens the tagged post's
     * detail page. onHref receives the linked text and opens a user home page with it as the
     * nickname. Both ignore views whose tag was cleared for deleted content.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Weibo weibo = (Weibo) v.getTag();
                Intent intent = new Intent(MyMomentsActivity.this, MomentsDetailActivity.class);
                intent.putExtra("subjectId", weibo.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onHref(View view, String href) {
            if (view.getTag() != null) {
                Intent intent = new Intent(MyMomentsActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("nickname", href);
                startActivity(intent);
            }
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_me_moments_activity);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMomentsActivity.this.finish();
            }
        });

        // The delegate routes pull-down to loadData and pull-up to loadMore. Returning true from
        // the load-more callback keeps the layout in its loading state until the handler calls
        // endLoadingMore.
        refreshLayout = (BGARefreshLayout) findViewById(R.id.main_moments_refresh);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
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

        recyclerView = (RecyclerView) findViewById(R.id.main_moments_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeiboAdapter();
        recyclerView.setAdapter(adapter);
        // Starting the refresh fires the delegate and so loadData. The adapter must already be
        // attached by this point, because the first response notifies it.
        refreshLayout.beginRefreshing();
    }

    /**
     * Jumps to the top first so the pull-down header is in view, then starts the same refresh path
     * that a pull-down uses.
     */
    public void refresh() {
        recyclerView.scrollToPosition(0);
        refreshLayout.beginRefreshing();
    }

    private void loadData() {
        // Always asks for page 0, whatever pageno currently holds.
        Request request = new CBSUserUIRequest(this, String.format(dataUrl, Global.getServerHost(), 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibos) {
                // The refresh header is closed first. The list is then replaced rather than
                // merged, so pages appended by earlier loadMore calls are dropped and pageno
                // starts over.
                refreshLayout.endRefreshing();
                pageno = 0;
                MyMomentsActivity.this.weibos.clear();
                MyMomentsActivity.this.weibos.addAll(weibos);
                // An empty result still leaves one item, so the adapter has a row on which to show
                // the empty message; getItemViewType returns -1 for it.
                if (MyMomentsActivity.this.weibos.size() == 0) {
                    // placeholder item shown when the list is empty
                    Weibo none = new Weibo();
                    none.setViewtype(-1);
                    MyMomentsActivity.this.weibos.add(none);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                // Runs the base handler first, then reports and closes the header in the same way
                // as onFailure.
                super.onException(request, e);
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadMore() {
        // Requests pageno + 1 without changing pageno yet. For example, right after a refresh
        // pageno is 0 and page 1 is requested; once page 1 arrives non-empty, the next call asks
        // for page 2.
        Request request = new CBSUserUIRequest(this, String.format(dataUrl, Global.getServerHost(), pageno + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> weibos) {
                refreshLayout.endLoadingMore();
                // An empty page marks the end of the data. pageno stays put and only a toast is
                // shown, so the next pull-up asks for the same page again.
                if (weibos.size() > 0) {
                    pageno++;
                    MyMomentsActivity.this.weibos.addAll(weibos);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.show("没有更多内容了");
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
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
     * Formats the post's timestamp as yyyy-MM-dd; the result is the day key used for headers.
     */
    public String getSectionForPosition(int position) {
        return F.Date.format(weibos.get(position).getTimestamp(), "yyyy-MM-dd");
    }

    /**
     * Linear scan for the first post whose day key equals section, returning -1 if there is none.
     * The scan always starts at index 0, so for a day that is present the result is its earliest
     * position in the list.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < weibos.size(); i++) {
            String sec = F.Date.format(weibos.get(i).getTimestamp(), "yyyy-MM-dd");
            if (sec.equals(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns each Weibo into a row. Rows are recycled, so each branch of onBindViewHolder resets
     * the visibility and tags that an earlier binding may have changed.
     */
    private class WeiboAdapter extends RecyclerView.Adapter {

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // -1 is the placeholder type set in loadData; every other value gets the normal post
            // layout.
            if (viewType == -1) {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
            View view = getLayoutInflater().inflate(R.layout.item_organizer_moments, parent, false);
            return new WeiboHolder(view);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Weibo weibo = weibos.get(position);
            // The placeholder row only gets the fixed empty message. Its tag is cleared so it
            // carries no Weibo.
            if (weibo.getViewtype() == -1) {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.descView.setText("暂无鸽友圈动态");
                noneHolder.itemView.setTag(null);
                return;
            }
            WeiboHolder weiboHolder = (WeiboHolder) holder;
            String day = getSectionForPosition(position);
            // The day header is shown only on the first post of each day. For example, if posts 0
            // and 1 share a day and post 2 falls on another, positions 0 and 2 match
            // getPositionForSection for their day and show the header, while post 1 hides it. In
            // the yyyy-MM-dd key, characters 8–9 are the day and 5–6 the month.
            if (position == getPositionForSection(day)) {
                weiboHolder.dayView.setVisibility(View.VISIBLE);
                weiboHolder.monthView.setVisibility(View.VISIBLE);
                weiboHolder.dayView.setText(day.substring(8, 10));
                weiboHolder.monthView.setText(day.substring(5, 7) + "月");
            } else {
                weiboHolder.dayView.setVisibility(View.GONE);
                weiboHolder.monthView.setVisibility(View.GONE);
            }
            // isvalid 1 marks a live post; any other value takes the deleted-post branch at the
            // end.
            if (weibo.getIsvalid() == 1) {
                weiboHolder.contentView.loadContent(weibo.getContent());
                if (TextUtils.isEmpty(weibo.getContent())) {
                    weiboHolder.contentView.setVisibility(View.GONE);
                } else {
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(weibo.getContent())) {
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
                } else {
                    weiboHolder.contentView.setVisibility(View.GONE);
                }
                //分享
                if (weibo.getWeibotype() == 2) {
                    weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                    Glide.with(MyMomentsActivity.this).using(new QiniuUrlLoader(MyMomentsActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage()))).into(weiboHolder.shareImageView);
                    weiboHolder.shareView.setVisibility(View.VISIBLE);
                } else {
                    weiboHolder.shareView.setVisibility(View.GONE);
                }
                //活动
                if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
                    weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                    weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                    weiboHolder.topiclabelView.setTag(weibo);
                } else {
                    weiboHolder.topiclabelView.setText("");
                    weiboHolder.topiclabelView.setVisibility(View.GONE);
                    weiboHolder.topiclabelView.setTag(null);
                }
                //图片
                final ArrayList<Picture> pictures = new ArrayList<>();
                pictures.addAll(weibo.getPictures());
                if (weibo.getWeibotype() == 1 && pictures.size() > 0) {
                    weiboHolder.imagesView.setVisibility(View.GONE);
                    weiboHolder.videoView.setVisibility(View.VISIBLE);
                    Glide.with(MyMomentsActivity.this).load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl())).into(weiboHolder.videopreView);
                } else if (weibo.getWeibotype() == 0 && pictures.size() > 0) {
                    weiboHolder.videoView.setVisibility(View.GONE);
                    weiboHolder.imagesView.setVisibility(View.VISIBLE);
                    ImageAdapter imageAdapter = new ImageAdapter(MyMomentsActivity.this, pictures, weibo.getContent(), true);
                    weiboHolder.imagesView.setAdapter(imageAdapter);
                } else {
                    weiboHolder.imagesView.setVisibility(View.GONE);
                    weiboHolder.videoView.setVisibility(View.GONE);
                }
                //引用微博
                if (weibo.getOrigin() != null) {
                    weiboHolder.orginView.setVisibility(View.VISIBLE);
                    if (weibo.getOrigin().getIsvalid() == 1) {
                        // The quoted text is prefixed with the original author's nickname, giving
                        // "@nickname :content".
                        weiboHolder.referenceContentView.loadContent("@" + weibo.getOrigin().getWeibouser().getNickName() + " :" + weibo.getOrigin().getContent());
                        Weibo refWeibo = weibo.getOrigin();
                        if (refWeibo.getWeibotype() == 2) {
                            weiboHolder.originshareTitleView.setText(refWeibo.getNewstitle());
                            Glide.with(MyMomentsActivity.this).using(new QiniuUrlLoader(MyMomentsActivity.this)).load(new LimitShortUrl(QiniuPath.getQiniuPath(refWeibo.getNewsimage()))).into(weiboHolder.originshareImageView);
                            weiboHolder.originshareView.setVisibility(View.VISIBLE);
                            weiboHolder.originshareView.setTag(refWeibo);
                        } else {
                            weiboHolder.originshareView.setVisibility(View.GONE);
                        }
                        final ArrayList<Picture> refPictures = new ArrayList<>();
                        refPictures.addAll(refWeibo.getPictures());
                        // Same media choice as for the outer post, applied to the original: type 1
                        // shows a video preview, type 0 shows an image grid, and otherwise both
                        // are hidden.
                        if (refWeibo.getWeibotype() == 1 && refPictures.size() > 0) {
                            weiboHolder.referenceimagesView.setVisibility(View.GONE);
                            weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                            Glide.with(MyMomentsActivity.this).load(QiniuPath.getQiniuVideoPrePath(refPictures.get(0).getUrl())).into(weiboHolder.originvideopreView);
                        } else if (refWeibo.getWeibotype() == 0 && refPictures.size() > 0) {
                            weiboHolder.originvideoView.setVisibility(View.GONE);
                            weiboHolder.referenceimagesView.setVisibility(View.VISIBLE);
                            ImageAdapter imageAdapter = new ImageAdapter(MyMomentsActivity.this, refPictures, refWeibo.getContent(), false);
                            weiboHolder.referenceimagesView.setAdapter(imageAdapter);
                        } else {
                            weiboHolder.referenceimagesView.setVisibility(View.GONE);
                            weiboHolder.originvideoView.setVisibility(View.GONE);
                        }
                        final Weibo orgin = weibo.getOrigin();
                        // The quoted post's image grid opens the original's detail page on
                        // ACTION_UP. Returning false lets the grid go on handling the touch
                        // itself.
                        weiboHolder.referenceimagesView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    Intent intent = new Intent(MyMomentsActivity.this, MomentsDetailActivity.class);
                                    intent.putExtra("subjectId", orgin.getId());
                                    startActivity(intent);
                                }
                                return false;
                            }
                        });
                        // Tagging these views with the original means contentClick and itemClick
                        // open the original, not the repost.
                        weiboHolder.referenceContentView.setTag(orgin);
                        weiboHolder.orginView.setTag(orgin);
                        //活动
                        if (orgin.getWeibotopicid() != 0 && orgin.getWeibotopic() != null) {
                            weiboHolder.orgintopiclabelView.setText("来自于活动:" + orgin.getWeibotopic().getTitle());
                            weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                            weiboHolder.orgintopiclabelView.setTag(orgin);
                        } else {
                            weiboHolder.orgintopiclabelView.setText("");
                            weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                            weiboHolder.orgintopiclabelView.setTag(null);
                        }
                    } else {
                        // A deleted original shows a fixed message. Its tags are cleared so clicks
                        // on it do nothing, and its media, share and topic parts are hidden.
                        weiboHolder.referenceContentView.setVisibility(View.VISIBLE);
                        weiboHolder.referenceContentView.loadContent("该内容已被删除");
                        weiboHolder.referenceimagesView.setVisibility(View.GONE);

                        weiboHolder.referenceContentView.setTag(null);
                        weiboHolder.orginView.setTag(null);

                        weiboHolder.orgintopiclabelView.setText("");
                        weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                        weiboHolder.orgintopiclabelView.setTag(null);

                        weiboHolder.originvideoView.setVisibility(View.GONE);
                        weiboHolder.originshareView.setVisibility(View.GONE);
                        weiboHolder.originshareView.setTag(null);
                    }
                } else {
                    weiboHolder.orginView.setVisibility(View.GONE);
                }

                // For live posts the tags are set last; the listeners read them to learn which
                // post a click belongs to.
                weiboHolder.contentView.setTag(weibo);
                weiboHolder.itemView.setTag(weibo);
                weiboHolder.videoView.setTag(weibo);
                weiboHolder.shareView.setTag(weibo);
            } else {
                //原创微博已删除
                weiboHolder.contentView.setVisibility(View.VISIBLE);
                // A deleted post shows only a fixed message. Every tag is cleared so clicks are
                // ignored, and the media, repost, share and topic parts are hidden.
                weiboHolder.contentView.loadContent("该内容已删除");
                weiboHolder.imagesView.setVisibility(View.GONE);
                weiboHolder.orginView.setVisibility(View.GONE);

                weiboHolder.itemView.setTag(null);
                weiboHolder.contentView.setTag(null);

                weiboHolder.topiclabelView.setText("");
                weiboHolder.topiclabelView.setVisibility(View.GONE);
                weiboHolder.topiclabelView.setTag(null);

                weiboHolder.videoView.setTag(null);
                weiboHolder.videoView.setVisibility(View.GONE);

                weiboHolder.shareView.setTag(null);
                weiboHolder.shareView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return weibos.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return weibos.size();
        }
    }

    /**
     * Holder for the empty-list row; binding writes only descView.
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
     * Looks up each sub-view once. The listeners are fixed here and shared by all holders, so
     * row-specific data reaches them only through the view tags set in onBindViewHolder.
     */
    public class WeiboHolder extends RecyclerView.ViewHolder {
        private TextView dayView;
        private TextView monthView;
        private AtTextView contentView;
        private WrapHeightGridView imagesView;
        private LinearLayout orginView;
        private AtTextView referenceContentView;
        private WrapHeightGridView referenceimagesView;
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
            this.dayView = (TextView) itemView.findViewById(R.id.item_momemts_organizer_day);
            this.monthView = (TextView) itemView.findViewById(R.id.item_momemts_organizer_month);
            this.contentView = (AtTextView) itemView.findViewById(R.id.item_momemts_organizer_content);
            this.imagesView = (WrapHeightGridView) itemView.findViewById(R.id.item_momemts_organizer_gv);
            this.orginView = (LinearLayout) itemView.findViewById(R.id.item_weibo_orgin);
            this.referenceContentView = (AtTextView) itemView.findViewById(R.id.item_weibo_reference_content);
            this.referenceimagesView = (WrapHeightGridView) itemView.findViewById(R.id.item_weibo_reference_image);
            this.topiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_label);
            this.orgintopiclabelView = (TextView) itemView.findViewById(R.id.item_weibo_topic_orgin_label);

            this.videoView = (FrameLayout) itemView.findViewById(R.id.item_weibo_video);
            this.videopreView = (ImageView) itemView.findViewById(R.id.item_weibo_video_pre);
            this.originvideoView = (FrameLayout) itemView.findViewById(R.id.item_weibo_origin_video);
            this.originvideopreView = (ImageView) itemView.findViewById(R.id.item_weibo_origin_video_pre);

            this.shareView = (LinearLayout) itemView.findViewById(R.id.item_share);
            this.shareImageView = (ImageView) itemView.findViewById(R.id.item_share_img);
            this.shareTitleView = (TextView) itemView.findViewById(R.id.item_share_title);
            this.originshareView = (LinearLayout) itemView.findViewById(R.id.item_weibo_share);
            this.originshareImageView = (ImageView) itemView.findViewById(R.id.item_weibo_share_img);
            this.originshareTitleView = (TextView) itemView.findViewById(R.id.item_weibo_share_title);

            // The original-post text reuses contentClick and the repost box reuses itemClick.
            // Which post they open depends only on the tag set during binding.
            this.contentView.setOnClickListener(contentClick);
            this.referenceContentView.setOnClickListener(contentClick);
            itemView.setOnClickListener(itemClick);
            this.orginView.setOnClickListener(itemClick);
            this.topiclabelView.setOnClickListener(topiclabelClick);
            this.orgintopiclabelView.setOnClickListener(topiclabelClick);
            this.videoView.setOnClickListener(videoClick);
            this.shareView.setOnClickListener(shareClick);
        }
    }

}
