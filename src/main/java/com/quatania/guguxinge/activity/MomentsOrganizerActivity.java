/*
 * Shows one user's posts as a scrolling list. The user id arrives in the launching Intent.
 * loadData fetches that user's posts from the server, stores them in weiboList and refreshes
 * MyAdapter, which binds each post into a WeiboHolder, or binds a single placeholder into a
 * NoneHolder when the result is empty. weiboList is the state shared by the loader, the adapter
 * and the two date-section helpers, and it is replaced wholesale on every load, including
 * pull-to-refresh. Binding puts the relevant Weibo into the tag of each clickable view, and the
 * listener fields read that tag back to decide which screen to open; a null tag makes a tap do
 * nothing.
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
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.Gson;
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

public class MomentsOrganizerActivity extends CBSActivity {

    /**
     * Set from the Intent in onCreate; -1 means the extra was absent or invalid.
     */
    private int userid;
    private BGARefreshLayout refreshView;
    private RecyclerView momentsListView;
    private MyAdapter myAdapter;
    /**
     * Backing list shared by the adapter and the section helpers; it is cleared and refilled on
     * each successful load, and holds one placeholder item with view type -1 when the server
     * returns no posts.
     */
    private List<Weibo> weiboList = new ArrayList<>();
    /**
     * Template filled by loadData: %s takes the server host and %d takes userid.
     */
    private String url = "%s/weibo/api/v1/users/%d/weibos";

    /**
     * Opens the news discussion list for a shared-news post, passing its news id; bound to
     * shareView, whose tag is cleared for deleted posts so the early return applies.
     */
    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            Weibo item = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsOrganizerActivity.this, NewsDiscussionListActivity.class);
            intent.putExtra("subjectId", item.getNewsid());
            startActivity(intent);
        }
    };

    /**
     * Opens video playback for the tagged post's first picture entry, whose url QiniuPath turns
     * into a full path; videoView is only made visible for type 1 posts with at least one picture,
     * which keeps get(0) in range.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            Weibo item = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsOrganizerActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(item.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };

    /**
     * Opens the topic detail screen for the tagged post's topic; the bind code only sets these
     * tags when getWeibotopic() is non-null, which guards the dereference here.
     */
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            Weibo item = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsOrganizerActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", item.getWeibotopic().getId());
            startActivity(intent);
        }
    };

    /**
     * Opens the detail of the tagged Weibo; shared by the whole row and the quoted-origin block,
     * so tapping the origin block opens the original post because that view is tagged with the
     * origin.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            Weibo item = (Weibo) v.getTag();
            Intent intent = new Intent(MomentsOrganizerActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId", item.getId());
            startActivity(intent);
        }
    };

    /**
     * Handles the rich-text body of a post or of a quoted origin: a plain tap opens that post's
     * detail, and a tap on a link opens a user home screen.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null == view.getTag()) {
                return;
            }
            Weibo item = (Weibo) view.getTag();
            Intent intent = new Intent(MomentsOrganizerActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId", item.getId());
            startActivity(intent);
        }

        // The link's href is passed as the nickname extra; the tag is only checked, never read, so
        // links inside a deleted or untagged body do nothing.
        @Override
        public void onHref(View view, String href) {
            if (null == view.getTag()) {
                return;
            }
            Intent intent = new Intent(MomentsOrganizerActivity.this, OrganizerAndUserHomeActivity.class);
            intent.putExtra("nickname", href);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_organizer);

        // A missing extra yields -1 and is treated as bad input; returning right after finish()
        // skips the view setup and the first load.
        userid = getIntent().getIntExtra("userid", -1);
        if (userid == -1) {
            Toast.show("参数错误");
            finish();
            return;
        }

        refreshView = findViewById(R.id.moments_organizer_bgarl);
        momentsListView = findViewById(R.id.moments_organizer_rv);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // Pull-to-refresh calls loadData again, which replaces the whole list; returning false
        // from the load-more callback starts no load-more, so the list has no paging.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });

        // myAdapter is created before the first loadData, since the response handler calls
        // notifyDataSetChanged on it.
        myAdapter = new MyAdapter();
        momentsListView.setLayoutManager(new LinearLayoutManager(this));
        momentsListView.setAdapter(myAdapter);
        loadData();
    }

    /**
     * Builds a request for this user's posts, decodes the body as a JSON array into List<Weibo>
     * through the Gson TypeToken, and sends it through the shared HTTP client; success, failure
     * and exception each end the refresh indicator.
     */
    private void loadData() {
        CBSUserRequest request = new CBSUserRequest(String.format(url, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> value) {
                // The list is replaced, not appended. An empty array becomes one placeholder Weibo
                // with view type -1, so the adapter shows the empty-state row instead of a blank
                // list.
                refreshView.endRefreshing();
                weiboList.clear();
                if (value.size() > 0) {
                    weiboList.addAll(value);
                } else {
                    Weibo weibo = new Weibo();
                    weibo.setViewtype(-1);
                    weiboList.add(weibo);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The failure body is parsed as an ErrorResponse JSON object and its message is
                // shown to the user.
                ErrorResponse errorResponse = new Gson().fromJson(response, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception exp) {
                // Network or decoding exceptions keep the superclass handling, then show a generic
                // message and stop the refresh indicator.
                super.onException(request, exp);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Formats the timestamp of the post at position as yyyy-MM-dd; this string is the date section
     * key for that row.
     */
    public String getSectionForPosition(int position) {
        return F.Date.format(weiboList.get(position).getTimestamp(), "yyyy-MM-dd");
    }

    /**
     * Linear scan for the first position whose formatted date equals section, or -1 if none;
     * MyAdapter compares the result with the bound position so only the first row of each date
     * shows the date header.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < weiboList.size(); i++) {
            if (F.Date.format(weiboList.get(i).getTimestamp(), "yyyy-MM-dd").equals(section)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binds weiboList rows. getItemViewType returns each Weibo's own view type, and
     * onCreateViewHolder inflates a post row for type 0 and the empty-state row for any other
     * value.
     */
    private class MyAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.item_organizer_moments, parent, false);
                return new WeiboHolder(view);
            } else {
                View view = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }
        }

        /**
         * The view type checks here and in onCreateViewHolder must agree: an item with -1 is cast
         * to NoneHolder and every other item to WeiboHolder, so post items are expected to carry
         * view type 0.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Weibo weibo = weiboList.get(position);

            if (weibo.getViewtype() == -1) {
                ((NoneHolder) holder).descView.setText("主办方还未发布鸽友圈动态");

            } else {
                WeiboHolder weiboHolder = (WeiboHolder) holder;

                final Weibo orgin = weibo.getOrigin();
                // Date header: in a key of the form yyyy-MM-dd, substring(8, 10) is the two-digit
                // day and substring(5, 7) the two-digit month. With three rows of the same day at
                // positions 4, 5 and 6, getPositionForSection returns 4, so only row 4 shows the
                // header and rows 5 and 6 hide it.
                String sectionStr = getSectionForPosition(position);
                if (position == getPositionForSection(sectionStr)) {
                    weiboHolder.dayView.setVisibility(View.VISIBLE);
                    weiboHolder.monthView.setVisibility(View.VISIBLE);
                    weiboHolder.dayView.setText(sectionStr.substring(8, 10));
                    weiboHolder.monthView.setText(sectionStr.substring(5, 7) + "月");
                } else {
                    weiboHolder.dayView.setVisibility(View.GONE);
                    weiboHolder.monthView.setVisibility(View.GONE);
                }

                // A valid post (isvalid 1) is bound in full; any other value falls to the
                // deleted-post branch at the end, which resets every view this branch may have
                // shown on the recycled holder.
                if (weibo.getIsvalid() == 1) {
                    // An empty body hides the text view so no blank line is left above the media.
                    weiboHolder.contentView.loadContent(weibo.getContent());
                    if (TextUtils.isEmpty(weibo.getContent())) {
                        weiboHolder.contentView.setVisibility(View.GONE);
                    } else {
                        weiboHolder.contentView.setVisibility(View.VISIBLE);
                    }

                    // Weibo type 2 is a shared news item: its title and news image fill the share
                    // panel, with the image loaded through QiniuUrlLoader from a LimitShortUrl.
                    if (weibo.getWeibotype() == 2) {
                        weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                        Glide.with(MomentsOrganizerActivity.this).using(new QiniuUrlLoader(MomentsOrganizerActivity.this))
                                .load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
                                .into(weiboHolder.shareImageView);
                        weiboHolder.shareView.setVisibility(View.VISIBLE);
                    } else {
                        weiboHolder.shareView.setVisibility(View.GONE);
                    }

                    //先处理标签
                    if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
                        // The post's own topic label shows only when it has a topic and is not a
                        // repost; reposts show the origin's topic label further below instead.
                        weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                        weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                        weiboHolder.topiclabelView.setTag(weibo);
                    } else {
                        weiboHolder.topiclabelView.setText("");
                        weiboHolder.topiclabelView.setVisibility(View.GONE);
                        weiboHolder.topiclabelView.setTag(null);
                    }

                    //再处理图片或视频
                    ArrayList<Picture> list = new ArrayList<>();
                    // Media is chosen by type. Type 1 with at least one picture shows a video
                    // cover built from the first picture's url. Type 0 with pictures shows the
                    // image grid. Every other case, including type 2 or an empty picture list,
                    // hides both.
                    list.addAll(weibo.getPictures());
                    if (weibo.getWeibotype() == 1 && list.size() > 0) {
                        weiboHolder.imagesView.setVisibility(View.GONE);
                        weiboHolder.videoView.setVisibility(View.VISIBLE);
                        Glide.with(MomentsOrganizerActivity.this)
                                .load(QiniuPath.getQiniuVideoPrePath(list.get(0).getUrl()))
                                .into(weiboHolder.videopreView);

                    } else if (weibo.getWeibotype() == 0 && list.size() > 0) {
                        weiboHolder.videoView.setVisibility(View.GONE);
                        weiboHolder.imagesView.setVisibility(View.VISIBLE);
                        weiboHolder.imagesView.setAdapter(new ImageAdapter(MomentsOrganizerActivity.this, list, weibo.getContent(), true));
                    } else {
                        weiboHolder.imagesView.setVisibility(View.GONE);
                        weiboHolder.videoView.setVisibility(View.GONE);
                    }

                    // Reposts show the quoted origin block. A valid origin is rendered like a
                    // post, with its author's nickname prefixed. A deleted origin shows a
                    // placeholder text, with its media, share panel and label hidden and its tags
                    // cleared.
                    if (weibo.getOrigin() != null) {
                        //处理转发部分
                        weiboHolder.orginView.setVisibility(View.VISIBLE);
                        if (weibo.getOrigin().getIsvalid() == 1) {
                            // The quoted body is formatted as @nickname :content; getWeibouser()
                            // is dereferenced here, so a valid origin is expected to carry its
                            // user.
                            weiboHolder.referenceContentView.loadContent("@" + weibo.getOrigin().getWeibouser().getNickName() + " :" + weibo.getOrigin().getContent());
                            Weibo originWeibo = weibo.getOrigin();

                            if (originWeibo.getWeibotype() == 2) {
                                weiboHolder.originshareTitleView.setText(originWeibo.getNewstitle());
                                Glide.with(MomentsOrganizerActivity.this).using(new QiniuUrlLoader(MomentsOrganizerActivity.this))
                                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(originWeibo.getNewsimage())))
                                        .into(weiboHolder.originshareImageView);
                                weiboHolder.originshareView.setVisibility(View.VISIBLE);
                                weiboHolder.originshareView.setTag(originWeibo);
                            } else {
                                weiboHolder.originshareView.setVisibility(View.GONE);
                            }

                            ArrayList<Picture> originPictures = new ArrayList<>();
                            originPictures.addAll(originWeibo.getPictures());

                            // Applies the same media rule as the outer post to the origin's own
                            // pictures and type.
                            if (originWeibo.getWeibotype() == 1 && originPictures.size() > 0) {
                                weiboHolder.referenceimagesView.setVisibility(View.GONE);
                                weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                                Glide.with(MomentsOrganizerActivity.this)
                                        .load(QiniuPath.getQiniuVideoPrePath(originPictures.get(0).getUrl()))
                                        .into(weiboHolder.originvideopreView);

                            } else if (originWeibo.getWeibotype() == 0 && originPictures.size() > 0) {
                                weiboHolder.originvideoView.setVisibility(View.GONE);
                                weiboHolder.referenceimagesView.setVisibility(View.VISIBLE);
                                weiboHolder.referenceimagesView.setAdapter(new ImageAdapter(MomentsOrganizerActivity.this, originPictures, originWeibo.getContent(), false));
                            } else {
                                weiboHolder.referenceimagesView.setVisibility(View.GONE);
                                weiboHolder.originvideoView.setVisibility(View.GONE);
                            }
                            //点击引用的图片区域时打开原动态详情
                            weiboHolder.referenceimagesView.setOnTouchListener(new View.OnTouchListener() {
                                // A touch listener is used rather than a click listener: it acts
                                // only on ACTION_UP and returns false, leaving the event
                                // unconsumed so the grid's own handling still runs. It opens the
                                // detail of orgin, captured as a final local during this bind.
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                        Intent intent = new Intent(MomentsOrganizerActivity.this, MomentsDetailActivity.class);
                                        intent.putExtra("subjectId", orgin.getId());
                                        startActivity(intent);
                                    }
                                    return false;
                                }
                            });

                            // Tagging both the quoted text and the origin block with the origin
                            // makes contentClick and itemClick open the original post, not the
                            // repost.
                            weiboHolder.referenceContentView.setTag(orgin);
                            weiboHolder.orginView.setTag(orgin);

                            // Unlike the outer label, the origin's topic label does not depend on
                            // whether the origin itself is a repost.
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
                            weiboHolder.referenceContentView.setVisibility(View.VISIBLE);
                            weiboHolder.referenceContentView.loadContent("该内容已被删除");
                            weiboHolder.referenceimagesView.setVisibility(View.GONE);
                            // Clearing these tags makes taps on a deleted origin's text or block
                            // hit the listeners' early return.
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

                    // The outer views carry the post itself, so row, body, video and share taps
                    // act on this post; these assignments replace any tag left from an earlier
                    // bind of the recycled holder.
                    weiboHolder.contentView.setTag(weibo);
                    weiboHolder.itemView.setTag(weibo);
                    weiboHolder.videoView.setTag(weibo);
                    weiboHolder.shareView.setTag(weibo);
                } else {
                    // Deleted post: a placeholder body is shown; the images, origin, topic label,
                    // video and share views are hidden; and the tags are cleared so every listener
                    // returns early.
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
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
        }

        @Override
        public int getItemViewType(int position) {
            // The placeholder created in loadData returns -1 here; real posts supply their own
            // view type from the decoded data.
            return weiboList.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return weiboList.size();
        }
    }

    /**
     * Caches the post row's views and attaches the listener fields once per holder; which Weibo a
     * tap acts on comes from the tags set in onBindViewHolder, not from the holder itself.
     */
    private class WeiboHolder extends RecyclerView.ViewHolder {
        private TextView dayView;
        private TextView monthView;
        private AtTextView contentView;
        private WrapHeightGridView imagesView;
        private LinearLayout orginView;
        private AtTextView referenceContentView;
        private WrapHeightGridView referenceimagesView;
        private TextView topiclabelView;//用来显示是来自于活动
        private TextView orgintopiclabelView;//用来显示转发的原动态来自于活动
        private FrameLayout videoView;//用来显示视频的封面
        private ImageView videopreView;
        private FrameLayout originvideoView;//用来显示原动态视频的封面
        private ImageView originvideopreView;

        private LinearLayout shareView;
        private ImageView shareImageView;
        private TextView shareTitleView;

        private LinearLayout originshareView;
        private ImageView originshareImageView;
        private TextView originshareTitleView;

        public WeiboHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.item_momemts_organizer_day);
            monthView = itemView.findViewById(R.id.item_momemts_organizer_month);
            contentView = itemView.findViewById(R.id.item_momemts_organizer_content);
            imagesView = itemView.findViewById(R.id.item_momemts_organizer_gv);
            orginView = itemView.findViewById(R.id.item_weibo_orgin);
            referenceContentView = itemView.findViewById(R.id.item_weibo_reference_content);
            referenceimagesView = itemView.findViewById(R.id.item_weibo_reference_image);
            topiclabelView = itemView.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = itemView.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = itemView.findViewById(R.id.item_weibo_video);
            videopreView = itemView.findViewById(R.id.item_weibo_video_pre);
            originvideoView = itemView.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = itemView.findViewById(R.id.item_weibo_origin_video_pre);

            shareView = itemView.findViewById(R.id.item_share);
            shareImageView = itemView.findViewById(R.id.item_share_img);
            shareTitleView = itemView.findViewById(R.id.item_share_title);
            originshareView = itemView.findViewById(R.id.item_weibo_share);
            originshareImageView = itemView.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = itemView.findViewById(R.id.item_weibo_share_title);

            // The body and quoted body share contentClick, and the row and origin block share
            // itemClick; the tag on each view tells the shared listener whether to act on the post
            // or on its origin.
            contentView.setOnClickListener(contentClick);
            referenceContentView.setOnClickListener(contentClick);
            itemView.setOnClickListener(itemClick);
            orginView.setOnClickListener(itemClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            shareView.setOnClickListener(shareClick);
        }
    }

    /**
     * Empty-state row used for the view type -1 placeholder; onBindViewHolder sets only its
     * description text.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            descView = itemView.findViewById(R.id.desc);
        }
    }
}
