/*
 * Shows a pull-to-refresh feed of moments (Weibo items) in a RecyclerView: all posts, or only
 * posts from followed users when iswatch is set. loadData fetches page 0, filters out blocked
 * items and rebuilds the shared weibos list with a header row (viewtype -2) first, plus a
 * placeholder row (viewtype -1) when nothing remains; loadMore appends later pages. Outside watch
 * mode, loadData also fills weiboTopics and weibos_top, which the header row renders as a banner
 * and a pinned list. Rows keep their Weibo in view tags, which the shared click listeners read
 * before opening screens or sending follow, like and delete requests.
 */
package com.quatania.guguxinge.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.MomentBlockListCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.MomentCopyDialogFragment;
import com.quatania.guguxinge.dialog.MomentMoreDialogFragment;
import com.quatania.guguxinge.entry.MomentBlock;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboCollection;
import com.quatania.guguxinge.entry.WeiboTopic;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.SexType;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.type.WeiboTopicStatusType;
import com.quatania.guguxinge.ui.MyLinearLayoutInterface;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.ClickUtils;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.LinkMovementClickMethod;
import com.quatania.guguxinge.utils.QiniuPath;
import com.squareup.okhttp.FormEncodingBuilder;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * refresh, top and addWeibo use recyclerView, refreshLayout and adapter, and those are only
 * assigned in onCreateView, so those methods may only be called after the view has been created.
 */
public class MomentsPageFragment extends CBSFragment {
	private RecyclerView recyclerView;
	private BGARefreshLayout refreshLayout;
	private View view;
	private WeiboAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every removeBlock call, so it always points at the most recently opened
	 * "moment_block" cache.
	 */
	private RuntimeCache blockCache;
	/**
	 * The first %s takes the server host and the second takes the page number; the page size is
	 * fixed at 20. For example, loadMore with pageno 2 formats the query pageno=3&pagesize=20.
	 */
	private String dataUrl = "%s/weibo/api/v1/weibos?pageno=%s&pagesize=20";
	/**
	 * {uid} is not a format marker; String.format only fills the %s host and any %d id, so {uid}
	 * stays in the URL text exactly as written here and in the collection URL below.
	 */
	private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
	private String unwatchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
	private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";
	private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";
	private String deleteUrl = "%s/weibo/api/v1/weibos/%d";
	/**
	 * The topic request always asks for the first page of six, so the banner holds at most what
	 * that single page returns.
	 */
	private String weiboTopicurl = "%s/weibo/api/v1/weibotopics?pageno=0&pagesize=6";
	private String weiboTopurl="%s/weibo/api/v1/weibos/top";
	/**
	 * Backing list handed by reference to WeiboAdapter in onCreateView, so any change here is
	 * shown after notifyDataSetChanged. Besides real posts, it can hold the header sentinel (-2)
	 * and the empty placeholder (-1).
	 */
	private List<Weibo> weibos = new ArrayList<>();
	/**
	 * Pinned posts are drawn inside the header row by WeiboTopAdapter; they are never adapter rows
	 * of their own.
	 */
	private List<Weibo> weibos_top = new ArrayList<>();
	/**
	 * The banner click handler indexes this list by page position, so its contents must match the
	 * pages last passed to setPages.
	 */
	private List<WeiboTopic> weiboTopics = new ArrayList<>();
	/**
	 * Number of the last page appended by loadMore; loadData sets it back to 0 when page 0
	 * arrives.
	 */
	private int pageno = 0;
	/**
	 * Chooses the request URL and class, whether topics and pinned posts are fetched, which
	 * placeholder text is shown, and the follow filter in addWeibo.
	 */
	private boolean iswatch = false;

	public MomentsPageFragment() {
	}

	/**
	 * Only stores the flag; nothing reloads, so it has to be set before the first refresh to take
	 * effect.
	 */
	public void setIswatch(boolean iswatch) {
		this.iswatch = iswatch;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because both adapters inflate their rows with this inflater long after onCreateView
		// returns.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_main_moments_page, container, false);

		refreshLayout = view.findViewById(R.id.main_moments_refresh);
		// 设置下拉刷新和上拉加载更多的风格
		refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), true));
		// 设置下拉刷新和上拉加载多的回调
		refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
			// A pull-down refresh always reloads from page 0 through loadData.
			@Override
			public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
				loadData();
			}

			// Returning true keeps the layout in its loading-more state until one of loadMore's
			// handlers calls endLoadingMore.
			@Override
			public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
				loadMore();
				return true;
			}
		});

		recyclerView = view.findViewById(R.id.main_moments_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The adapter receives the same list object as the weibos field, not a copy.
		adapter = new WeiboAdapter(weibos);

		recyclerView.setAdapter(adapter);
		// Starts the first refresh as soon as the view exists; the delegate above turns that into
		// a loadData call.
		refreshLayout.beginRefreshing();

		return view;
	}

	/**
	 * Jumps to the first row, then reloads page 0 through the refresh delegate; pageno is reset
	 * when the response arrives.
	 */
	public void refresh() {
		recyclerView.scrollToPosition(0);
		refreshLayout.beginRefreshing();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// view being null means onCreateView has not run yet. Because every successful loadData
		// adds the header row, the list is only empty until the first load succeeds, so showing
		// the fragment again retries only in that case.
		if (!hidden && view != null && weibos.size() == 0)
			refreshLayout.beginRefreshing();
	}

	/**
	 * Scrolls only; unlike refresh, nothing is fetched.
	 */
	public void top() {
		recyclerView.scrollToPosition(0);
	}

	/**
	 * Inserts a post locally at index 0 without a network call. In watch mode the post is added
	 * only if its author's watchedlist has a relation whose left user is the logged-in user, i.e.
	 * when the current user follows the author; otherwise it is dropped silently.
	 */
	public void addWeibo(Weibo weibo) {
		if (iswatch) {
			for (WatchRelation r : weibo.getWeibouser().getWatchedlist()) {
				if (r.getLeftuserid() == UserModule.getUser().getId()) {
					// When the list is exactly one placeholder row, the placeholder is removed
					// before the real post goes in.
					if (weibos.size() == 1 && weibos.get(0).getViewtype() == -1)
						weibos.clear();

					weibos.add(0, weibo);
					adapter.notifyDataSetChanged();
					// Stops at the first matching relation so that a duplicate relation cannot
					// insert the same post twice.
					break;
				}
			}
		}
		else {
			if (weibos.size() == 1 && weibos.get(0).getViewtype() == -1)
				weibos.clear();

			weibos.add(0, weibo);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Filters the given list in place and returns that same list object, so callers receive their
	 * own argument back with the blocked items removed.
	 */
	private List<Weibo> removeBlock(List<Weibo> weibos) {// 删除屏蔽列表
		blockCache = new RuntimeCache(getContext(), "moment_block");
		// The cache is read on every call, so an item blocked from the more dialog takes effect on
		// the next load without restarting the fragment.
		List<MomentBlock> blocks = (List<MomentBlock>) blockCache.getValue(MomentBlockListCache.class);
		List<Integer> blockuserIds = new ArrayList();
		List<Integer> blockmomentIds = new ArrayList();
		for (MomentBlock block : blocks) {
			// A zero id counts as unset: a block entry can name a user, a single moment, or both,
			// and only its non-zero ids are collected.
			if (block.getUserid() != 0)
				blockuserIds.add(block.getUserid());
			if (block.getMomentid() != 0)
				blockmomentIds.add(block.getMomentid());
		}

		// Removal goes through Iterator.remove because removing from the list inside a for-each
		// loop would throw ConcurrentModificationException.
		Iterator<Weibo> it = weibos.iterator();
		while (it.hasNext()) {
			Weibo weibo = it.next();
			// For example, an entry with userid 7 and momentid 0 drops every post by user 7, while
			// an entry with userid 0 and momentid 42 drops only post 42.
			if (blockuserIds.contains(weibo.getUserid()) || blockmomentIds.contains(weibo.getId())) {
				it.remove();
			}
		}

		return weibos;
	}

	private void loadData() {
		Request request = null;
		// Watch mode uses CBSUserUIRequest tied to the activity and appends iswatched=1; the full
		// feed uses CBSUserRequest without an activity.
		if (iswatch) {
			request = new CBSUserUIRequest(getCBSActivity(),
					String.format(dataUrl, Global.getServerHost(), 0) + "&iswatched=1");
		} else {
			request = new CBSUserRequest(String.format(dataUrl, Global.getServerHost(), 0));
		}

		// The anonymous TypeToken subclass keeps the generic List<Weibo> type so that Gson can
		// decode the JSON array into Weibo objects.
		request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
			@Override
			public void onSuccess(List<Weibo> weiboList) {
				// Blocked items are filtered out before the shared list is touched, so they never
				// reach the adapter.
				List<Weibo> weibos = removeBlock(weiboList);// 屏蔽列表
				refreshLayout.endRefreshing();

				// With pageno back at 0, the next loadMore asks for page 1.
				pageno = 0;
				MomentsPageFragment.this.weibos.clear();
				MomentsPageFragment.this.weibos.addAll(weibos);
				// The placeholder is only added when nothing survives the filter. Example: the
				// server returns 3 posts and 1 is blocked, so the list becomes header plus 2
				// posts; if all 3 were blocked, it would be header plus placeholder.
				if (MomentsPageFragment.this.weibos.size() == 0) {
					Weibo w = new Weibo();
					w.setViewtype(-1);
					MomentsPageFragment.this.weibos.add(w);
				}
				Weibo w = new Weibo();
				w.setViewtype(-2);
				// The header row is inserted in both modes. In watch mode the topic and pinned
				// requests are skipped, so those lists keep whatever they held before (empty for a
				// fragment only ever used in watch mode), and the header hides both sections.
				MomentsPageFragment.this.weibos.add(0,w);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// On failure the previously shown list stays as it was; only the spinner is
				// stopped.
				Toast.show("获取列表失败");
				refreshLayout.endRefreshing();
			}

			@Override
			public void onException(Request request, Exception e) {
				// The base handler runs first, and then the same toast as for onFailure is shown.
				super.onException(request, e);

				Toast.show("获取列表失败");
				refreshLayout.endRefreshing();
			}
		});
		Global.getHttpClient().send(request);

		// This request runs alongside the main one, and neither response is guaranteed to arrive
		// first; each success calls notifyDataSetChanged, which rebinds the header row with
		// whatever data has arrived by then.
		if(!iswatch) {//最新tab才加载话题和置顶
			Request topicRequest = new CBSUserRequest(String.format(weiboTopicurl, Global.getServerHost()));
			topicRequest.setDecoder(new GsonDecoder(new TypeToken<List<WeiboTopic>>() {
			}.getType()));
			topicRequest.setResponseHandler(new SimpleResponseHandler<List<WeiboTopic>>() {
				@Override
				public void onSuccess(List<WeiboTopic> weiboTopics) {
					// The contents are replaced in the existing list object, so the banner click
					// handler, which holds no copy, reads the new topics. A failure is ignored and
					// the old topics stay.
					MomentsPageFragment.this.weiboTopics.clear();
					MomentsPageFragment.this.weiboTopics.addAll(weiboTopics);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {

				}
			});
			Global.getHttpClient().send(topicRequest);
		}
		// Pinned posts go through the same block filter as the feed, so a blocked author
		// disappears from the pinned list too.
		if (!iswatch) {
			Request topRequest = new CBSUserRequest(String.format(weiboTopurl, Global.getServerHost()));
			topRequest.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
			}.getType()));
			topRequest.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
				@Override
				public void onSuccess(List<Weibo> weibos) {
					List<Weibo> weiboList = removeBlock(weibos);// 屏蔽列表
					if (weiboList != null) {
						MomentsPageFragment.this.weibos_top.clear();
						MomentsPageFragment.this.weibos_top.addAll(weiboList);
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {

				}
			});
			Global.getHttpClient().send(topRequest);
		}
	}

	/**
	 * Asks for the page after the last appended one; pageno itself only changes on a non-empty
	 * result.
	 */
	private void loadMore() {
		Request request = null;
		if (iswatch) {
			request = new CBSUserUIRequest(getCBSActivity(),
					String.format(dataUrl, Global.getServerHost(), pageno + 1) + "&iswatched=1");
		} else {
			request = new CBSUserRequest(String.format(dataUrl, Global.getServerHost(), pageno + 1));
		}

		request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
			@Override
			public void onSuccess(List<Weibo> weiboList) {
				List<Weibo> weibos = removeBlock(weiboList);// 屏蔽列表
				refreshLayout.endLoadingMore();

				// Failure or an empty page leaves pageno unchanged, so the next pull-up asks for
				// the same page again. Example: with pageno 0 the request is for page 1, and a
				// non-empty answer sets pageno to 1, so the next request is for page 2.
				if (weibos.size() > 0) {
					pageno++;
					MomentsPageFragment.this.weibos.addAll(weibos);
					adapter.notifyDataSetChanged();
				}
				else {
					// An empty result only ends the loading state and shows the "no more content"
					// toast; the list is left untouched.
					Toast.show("没有更多内容了");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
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
	 * Row holder used by both WeiboAdapter and WeiboTopAdapter. Its constructor attaches the
	 * fragment-wide click listeners, and those decide what to do from each view's tag, so every
	 * bind has to set or clear the tags of the views it shows.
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

			avatarView = itemView.findViewById(R.id.item_avatar);
			sexView = itemView.findViewById(R.id.item_sex);
			nicknameView = itemView.findViewById(R.id.item_nickname);
			timeView = itemView.findViewById(R.id.item_time);
			watchView = itemView.findViewById(R.id.item_watch);
			unWatchView = itemView.findViewById(R.id.item_unwathch);
			userView = itemView.findViewById(R.id.item_user);
			contentView = itemView.findViewById(R.id.item_content);
			gridView = itemView.findViewById(R.id.item_images);
			weiboView = itemView.findViewById(R.id.item_weibo);
			forwardView = itemView.findViewById(R.id.item_forward);
			commentView = itemView.findViewById(R.id.item_comment);
			collectionView = itemView.findViewById(R.id.item_collection);
			moreView = itemView.findViewById(R.id.item_more);
			forwordTextView = itemView.findViewById(R.id.item_forward_text);
			commentTextView = itemView.findViewById(R.id.item_comment_text);
			collectionTextView = itemView.findViewById(R.id.item_collection_text);
			collectionImageView = itemView.findViewById(R.id.item_collection_image);
			weiboContentView = itemView.findViewById(R.id.item_weibo_content);
			weiboGridView = itemView.findViewById(R.id.item_weibo_images);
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

			// The whole row opens the post's detail screen; binding clears this tag for deleted
			// posts so that tapping a deleted row does nothing.
			itemView.setOnClickListener(itemClick);
			// Binding tags this view with the forwarded original rather than the row's own post,
			// so the same listener opens the original's detail.
			weiboView.setOnClickListener(weiboClick);
			userView.setOnClickListener(userClick);
			watchView.setOnClickListener(watchClick);
			unWatchView.setOnClickListener(unWatchClick);
			forwardView.setOnClickListener(forwardClick);
			commentView.setOnClickListener(commentClick);

			// The row text handles both tap and long-press; the forwarded text only handles tap,
			// using the original post as its tag.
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
	 * Opens the discussion list for the news item the post shares, identified by getNewsid of the
	 * tagged post.
	 */
	private View.OnClickListener shareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), NewsDiscussionListActivity.class);
			intent.putExtra("subjectId", weibo.getNewsid());
			startActivity(intent);
		}
	};

	/**
	 * For video posts the first picture entry holds the video URL. The view is only made visible
	 * when weibotype is 1 and the pictures list is non-empty, so get(0) has an element whenever it
	 * can be tapped.
	 */
	private View.OnClickListener videoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
			intent.putExtra("path", QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
			startActivity(intent);
		}
	};

	/**
	 * Shared by the row's own topic label and the forwarded post's label; each label is tagged
	 * only when its post has a topic object.
	 */
	private View.OnClickListener topiclabelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), MomentsTopicDetailActivity.class);
			intent.putExtra("subjectId", weibo.getWeibotopic().getId());
			startActivity(intent);
		}
	};

	/**
	 * A null tag returns false, leaving the long-press unhandled. Otherwise a copy dialog is
	 * shown, and the text is put on the clipboard only if the user confirms.
	 */
	private View.OnLongClickListener contentlongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View v) {
			if (v.getTag() == null)
				return false;

			MomentCopyDialogFragment dialogFragment = new MomentCopyDialogFragment();
			dialogFragment.setonCopyListener(new MomentCopyDialogFragment.CopyListener() {
				@Override
				public void onCopy() {
					// The tag is read when Copy is chosen, not when the dialog first opened.
					Weibo weibo = (Weibo) v.getTag();
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(weibo.getContent());
				}
			});

			dialogFragment.show(getFragmentManager(), "copy");

			// Returning true consumes the long-press, so Android does not also fire the tap
			// listener on release.
			return true;
		}
	};

	/**
	 * Listener type from TextViewForFullHtml: onClick handles taps on plain text, and onHref
	 * handles taps on links inside the rendered content.
	 */
	private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Weibo weibo = (Weibo) v.getTag();
				Intent intent = new Intent(getActivity(), MomentsDetailActivity.class);
				intent.putExtra("subjectId", weibo.getId());
				startActivity(intent);
			}
		}

		// The link target string is sent to the profile screen as a nickname rather than a user
		// id; the tag check only confirms that the row is bound to a live post.
		@Override
		public void onHref(View v, String target) {
			if (v.getTag() != null) {// 去个人主页
				Intent intent = new Intent(getActivity(), OrganizerAndUserHomeActivity.class);
				intent.putExtra("nickname", target);
				startActivity(intent);
			}
		}
	};

	/**
	 * Row-level tap; it has the same effect as tapping the content text.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), MomentsDetailActivity.class);
			intent.putExtra("subjectId", weibo.getId());
			startActivity(intent);
		}
	};

	/**
	 * Because weiboView is tagged with the origin post, this opens the forwarded original, not the
	 * forwarding post.
	 */
	private View.OnClickListener weiboClick = new View.OnClickListener() {// 原微博内容点击
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), MomentsDetailActivity.class);
			intent.putExtra("subjectId", weibo.getId());
			startActivity(intent);
		}
	};

	/**
	 * Opens the author's profile by numeric user id, which differs from the nickname lookup used
	 * for links.
	 */
	private View.OnClickListener userClick = new View.OnClickListener() {// 作者头像点击
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			Weibo weibo = (Weibo) v.getTag();
			Intent intent = new Intent(getActivity(), OrganizerAndUserHomeActivity.class);
			intent.putExtra("userid", weibo.getUserid());
			startActivity(intent);
		}
	};

	/**
	 * Following requires a login. The login call gets an empty result handler, so nothing resumes
	 * after login and the user has to tap again.
	 */
	private View.OnClickListener watchClick = new View.OnClickListener() {// 关注
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			if (UserModule.getUser() == null) {
				UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {

					}
				});
				return;
			}

			final Weibo weibo = (Weibo) v.getTag();

			Request request = new CBSUserUIRequest(getCBSActivity(),
					String.format(watchUrl, Global.getServerHost()));
			// rightuserid is the author being followed; binding later matches relations by
			// getLeftuserid against the current user.
			request.post(new FormEncodingBuilder()
					.add("rightuserid", "" + weibo.getUserid())
					.build());

			request.setDecoder(new GsonDecoder(WatchRelation.class));
			request.setResponseHandler(new SimpleResponseHandler<WatchRelation>() {
				@Override
				public void onSuccess(WatchRelation watchRelation) {
					Toast.show("关注成功");
					// The returned relation is added to the author's watchedlist in memory, so the
					// rebind swaps the follow button for the unfollow button without a reload.
					weibo.getWeibouser().getWatchedlist().add(watchRelation);
					adapter.notifyDataSetChanged();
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
	};

	/**
	 * The unfollow button is only visible when binding found a relation from the logged-in user,
	 * so getUser is non-null here unless the user logged out after that bind.
	 */
	private View.OnClickListener unWatchClick = new View.OnClickListener() {// 取消关注
		@Override
		public void onClick(final View v) {
			if (v.getTag() == null)
				return;

			// The request is sent only after the user confirms; the tag is read inside onConfirm.
			final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
			confirmDialogFragment.setTitle("提示");
			confirmDialogFragment.setContent("确定不再关注该用户");
			confirmDialogFragment.setCancel(true);
			confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
				@Override
				public void onConfirm(CBSDialogFragment dialogFragment) {
					dialogFragment.dismiss();

					final Weibo weibo = (Weibo) v.getTag();
					final List<WatchRelation> watchRelations = weibo.getWeibouser().getWatchedlist();
					WatchRelation relation = null;
					// There is no break, so if several relations match, the last one found is the
					// one deleted.
					for (WatchRelation r : watchRelations) {
						if (r.getLeftuserid() == UserModule.getUser().getId()) {
							relation = r;
						}
					}

					// Without a matching relation, the dialog simply closes and nothing is sent.
					if (relation == null)
						return;

					final int id = relation.getId();

					Request request = new CBSUserUIRequest(getCBSActivity(),
							String.format(unwatchUrl, Global.getServerHost(), id));
					request.delete();
					request.setResponseHandler(new SimpleResponseHandler() {
						@Override
						public void onSuccess(Object o) {
							Toast.show("取消关注成功");
							// Removes the relation whose id was deleted and breaks out at once;
							// continuing the for-each after a remove would throw
							// ConcurrentModificationException.
							for (WatchRelation r : watchRelations) {
								if (r.getId() == id) {
									watchRelations.remove(r);
									break;
								}
							}
							adapter.notifyDataSetChanged();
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
			confirmDialogFragment.show(getCBSActivity().getSupportFragmentManager(), "confirm");
		}
	};

	/**
	 * Opens the compose screen with the tagged post serialised as JSON under the "weibo" extra; a
	 * login is required first.
	 */
	private View.OnClickListener forwardClick = new View.OnClickListener() {// 转发
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			if (UserModule.getUser() == null) {
				UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {

					}
				});
				return;
			}

			Intent intent = new Intent(getActivity(), MomentsAddActivity.class);
			GsonBuilder gsonBuilder = new GsonBuilder();
			// Skips any field whose name contains one of these substrings, so collection and
			// follow lists are left out of the JSON; "watchedlist" is listed separately because it
			// does not contain "watchlist".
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
			// The tag is serialised as it is, so what gets forwarded is whatever Weibo binding
			// stored on forwardView.
			intent.putExtra("weibo", gsonBuilder.create().toJson(v.getTag()));
			// Uses Result_Comment as the request code, the same code the comment screen uses.
			startActivityForResult(intent, Result_Comment);
		}
	};

	/**
	 * Opens the comment screen when commenting is allowed; both topic checks below must pass
	 * before the status is looked at.
	 */
	private View.OnClickListener commentClick = new View.OnClickListener() {// 评论
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			if (UserModule.getUser() == null) {
				UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {

					}
				});
				return;
			}

			Weibo weibo = (Weibo) v.getTag();
			// Posts with no topic, or with a topic id but no topic object, can always be commented
			// on. Posts in a topic are blocked when its status is notstart or finished; any other
			// status opens the screen.
			if(weibo.getWeibotopicid() !=0 && weibo.getWeibotopic()!=null){
				if(weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.notstart.getValue()){
					Toast.show("活动尚未开始，不能评论");
				}
				else if(weibo.getWeibotopic().getStatus() == WeiboTopicStatusType.finished.getValue()){
					Toast.show("活动已结束，不能评论");
				}
				else {
					Intent intent = new Intent(getCBSActivity(), MomentsCommentAddActivity.class);
					intent.putExtra("subjectId", weibo.getId());
					UserModuleUI.startActivityForResult(getCBSActivity(), intent, Result_Comment);
				}
			}
			else{
				Intent intent = new Intent(getCBSActivity(), MomentsCommentAddActivity.class);
				intent.putExtra("subjectId", weibo.getId());
				UserModuleUI.startActivityForResult(getCBSActivity(), intent, Result_Comment);
			}
		}
	};

	/**
	 * A final int with a constant initialiser is a compile-time constant, so the listeners
	 * declared above can use it even though it is declared after them.
	 */
	private final int Result_Comment = 1;

	/**
	 * Caches the image view in the grid cell's tag so that recycled cells skip findViewById.
	 */
	private class ImageHolder {
		private ImageView imageView;
	}

	/**
	 * Grid adapter over one post's pictures; item ids are simply the positions.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;

			// A null convertView means a new cell: it is inflated and a holder stored in its tag.
			// Otherwise the holder already attached to the recycled cell is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_moments_image, parent, false);
				holder = new ImageHolder();
				holder.imageView = convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			Picture item = getItem(position);

			// The picture URL is run through QiniuPath.getQiniuPath and wrapped in LimitShortUrl,
			// and the custom QiniuUrlLoader fetches it for Glide.
			Glide.with(MomentsPageFragment.this).using(new QiniuUrlLoader(getContext()))
					.load(new LimitShortUrl(QiniuPath.getQiniuPath(item.getUrl())))
					.into(holder.imageView);

			return convertView;
		}
	}

	/**
	 * Raw adapter over the fragment's weibos list. The row kind comes entirely from each Weibo's
	 * viewtype, whether set by the server or by the sentinels added in loadData.
	 */
	private class WeiboAdapter extends RecyclerView.Adapter {
		private List<Weibo> dataSource;

		public WeiboAdapter(List<Weibo> dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// -1 is the empty placeholder, -2 the topics-and-pinned header, and every other value,
			// including any the server sends, inflates a post row.
			if (viewType == -1) {
				View view = inflater.inflate(R.layout.item_none, parent, false);
				return new NoneHolder(view);
			}
			else if(viewType == -2) {
				View view = inflater.inflate(R.layout.item_main_moments_weibotopics, parent, false);
				return new WeiboTopicHolder(view);
			}
			else {
				View view = inflater.inflate(R.layout.item_main_moments_list, parent, false);
				return new WeiboHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Binding switches on viewtype again, and each cast below depends on getItemViewType
			// having returned that same value when the holder was created.
			final Weibo weibo = dataSource.get(position);
			if (weibo.getViewtype() == -1) {
				NoneHolder noneHolder = (NoneHolder)holder;

				// The tip text is only set in watch mode; in the full feed the tip view keeps
				// whatever the layout defines.
				if (iswatch) {
					noneHolder.descView.setText("想快速查看感兴趣的鸽友圈，快去关注您感兴趣的主办方或鸽友吧！");
					noneHolder.tipView.setText("小提示：点击头像右边的“+关注”即可将他/她加入您的关注列表!");
				}
				else {
					noneHolder.descView.setText("暂无鸽友圈动态");
				}

				// Clearing the tag makes the shared listeners ignore taps on the placeholder.
				noneHolder.itemView.setTag(null);
			}
			else if(weibo.getViewtype() == -2) {
				final WeiboTopicHolder weiboTopicHolder = (WeiboTopicHolder) holder;
				// The banner is shown only when at least one topic has arrived; otherwise the
				// banner is hidden and its dots are removed.
				if (weiboTopics.size() > 0) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weiboTopicHolder.frameweiboBanner.getLayoutParams();

					// Banner height is a quarter of the list width; for example, a 1080-pixel-wide
					// list gives a 270-pixel banner.
					layoutParams.height = (int) (recyclerView.getWidth() / 4f);
					weiboTopicHolder.frameweiboBanner.setLayoutParams(layoutParams);
					weiboTopicHolder.frameweiboBanner.setVisibility(View.VISIBLE);
					// Pages are rebuilt from the current topics on every bind, so a late topic
					// response appears as soon as notifyDataSetChanged rebinds the header.
					weiboTopicHolder.weiboBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
						@Override
						public NetworkImageHolderView createHolder() {
							return new NetworkImageHolderView();
						}
					}, weiboTopics);
					// One indicator dot per topic, kept in sync by the page-change listener in
					// WeiboTopicHolder.
					weiboTopicHolder.setweiboPoints(weiboTopics.size());
					// Auto-scrolls every 5000 ms only when there is more than one page; with a
					// single page, turning is stopped.
					if (weiboTopics.size() > 1)
						weiboTopicHolder.weiboBanner.startTurning(5000);
					else
						weiboTopicHolder.weiboBanner.stopTurning();
				} else {
					weiboTopicHolder.frameweiboBanner.setVisibility(View.GONE);
					weiboTopicHolder.setweiboPoints(0);
				}

				// Pinned rows are rebuilt from scratch on every bind, so the old views have to be
				// removed first or they would pile up.
				weiboTopicHolder.weibotoplistView.removeAllViews();
				if (weibos_top.size() > 0) {
					// WeiboTopAdapter reads weibos_top directly; each getView call creates and
					// binds a fresh row view.
					WeiboTopAdapter weiboTopAdapter = new WeiboTopAdapter();
					for (int i = 0; i < weiboTopAdapter.getCount(); i++)
						weiboTopicHolder.weibotoplistView.addView(weiboTopAdapter.getView(i));

					weiboTopicHolder.weibotopView.setVisibility(View.VISIBLE);
				} else {
					weiboTopicHolder.weibotopView.setVisibility(View.GONE);
				}
			}
			else {
				// Post row. Because holders are recycled, every branch below must set or reset
				// each view it uses, or values from a previous post show through.
				final WeiboHolder weiboHolder = (WeiboHolder)holder;

				// Circular avatar; if loading fails, the default avatar resource is shown.
				CBSGlide.with(MomentsPageFragment.this)
						.load(QiniuPath.getQiniuPath(weibo.getWeibouser().getAvatar()))
						.transform(new GlideCircleTransform(getContext()))
						.error(R.mipmap.cbs_user_default_avatar)
						.into(weiboHolder.avatarView);

				// Only users with role nomal get a sex icon; any other role gets the official tag.
				if (weibo.getWeibouser().getRoleId() == UserRoleidType.nomal.getValue()) {
					if (weibo.getWeibouser().getSex() == SexType.Female.getValue())
						weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
					else
						weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
				} else {
					weiboHolder.sexView.setImageResource(R.mipmap.tag_competition_official);
				}

                weiboHolder.nicknameView.setText(weibo.getWeibouser().getNickName());
                weiboHolder.timeView.setText(DateUtils.description(weibo.getTimestamp()));

                if (weibo.getIsvalid() == 1) { // 微博有效 -- begin
                    // Both null and empty content hide the text view.
                    if (weibo.getContent() == null || weibo.getContent().equals("")) {
                        weiboHolder.contentView.setVisibility(View.GONE);
                    } else {
                        weiboHolder.contentView.setVisibility(View.VISIBLE);
                        weiboHolder.contentView.loadContent(weibo.getContent());
                        weiboHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
                    }

                    // weibotype 2 is a shared news item: its title and image fill the share card,
                    // which stays hidden for other types.
                    if (weibo.getWeibotype() == 2) {
                        weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                        Glide.with(MomentsPageFragment.this).using(new QiniuUrlLoader(getContext()))
                                .load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
                                .into(weiboHolder.shareImageView);

                        weiboHolder.shareView.setVisibility(View.VISIBLE);
                    } else {
                        weiboHolder.shareView.setVisibility(View.GONE);
                    }

                    // Followed means a relation whose left user is the current user; with nobody
                    // logged in, it stays false and the follow button shows.
                    List<WatchRelation> relations = weibo.getWeibouser().getWatchedlist();
                    boolean iswatched = false;
                    if (UserModule.getUser() != null) {
                        for (WatchRelation r : relations) {
                            if (r.getLeftuserid() == UserModule.getUser().getId()) {
                                iswatched = true;
                                break;
                            }
                        }
                    }
                    if (iswatched) {
                        weiboHolder.watchView.setVisibility(View.GONE);
                        weiboHolder.unWatchView.setVisibility(View.VISIBLE);
                    } else {
                        weiboHolder.watchView.setVisibility(View.VISIBLE);
                        weiboHolder.unWatchView.setVisibility(View.GONE);
                    }

                    // The topic label appears only on non-forwarded posts; a forwarded post shows
                    // the topic on the original's label instead.
                    if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
                        weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                        weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                        weiboHolder.topiclabelView.setTag(weibo);
                    } else {
                        weiboHolder.topiclabelView.setText("");
                        weiboHolder.topiclabelView.setVisibility(View.GONE);
                        weiboHolder.topiclabelView.setTag(null);
                    }

                    // This must run after the watch block above so that it overrides the follow
                    // button on the user's own posts.
                    if (UserModule.getUser() != null && weibo.getWeibouser().getId() == UserModule.getUser().getId()) {
                        weiboHolder.watchView.setVisibility(View.GONE);
                    }

                    // The pictures are copied into an ArrayList because
                    // putParcelableArrayListExtra requires one; the grid and the photo screen
                    // share this copy.
                    final ArrayList<Picture> pictures = new ArrayList<>();
                    pictures.addAll(weibo.getPictures());
                    // Type 1 with pictures shows a video preview of the first entry, and type 0
                    // with pictures shows the image grid. Any other combination, for example type
                    // 1 with no pictures, hides both.
                    if (weibo.getWeibotype() == 1 && pictures.size() > 0) {
                        weiboHolder.gridView.setVisibility(View.GONE);
                        weiboHolder.videoView.setVisibility(View.VISIBLE);
                        Glide.with(MomentsPageFragment.this).load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl()))
                                .into(weiboHolder.videopreView);
                    } else if (weibo.getWeibotype() == 0 && pictures.size() > 0) {
                        weiboHolder.videoView.setVisibility(View.GONE);
                        weiboHolder.gridView.setVisibility(View.VISIBLE);
                        weiboHolder.gridView.setAdapter(new ImageAdapter(pictures));

                        // The listener is recreated on every bind so that it captures this row's
                        // post and picture list, not those of a recycled row.
                        weiboHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(getCBSActivity(), CompetitionMatchPhotoActivity.class);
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

                    // Without an origin, the whole forwarded block is hidden and its inner views
                    // are left as they were.
                    if (weibo.getOrigin() == null) {
                        weiboHolder.weiboView.setVisibility(View.GONE);
                    } else { // 原微博不为空 -- begin
                        final Weibo origin = weibo.getOrigin();
                        weiboHolder.weiboView.setVisibility(View.VISIBLE);

                        if (origin.getIsvalid() == 1) { // 原微博有效
                            // The original is shown as "@nickname :content" in the AtTextView, so
                            // the author mention becomes part of the rendered text.
                            weiboHolder.weiboContentView.loadContent("@" + origin.getWeibouser().getNickName()
                                    + " :" + origin.getContent());

                            if (origin.getWeibotype() == 2) {
                                weiboHolder.originshareTitleView.setText(origin.getNewstitle());
                                Glide.with(MomentsPageFragment.this).using(new QiniuUrlLoader(getContext()))
                                        .load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage())))
                                        .into(weiboHolder.originshareImageView);

                                weiboHolder.originshareView.setVisibility(View.VISIBLE);
                                // This tag is set only in the share branch; in the other branch
                                // the view is hidden and its old tag remains.
                                weiboHolder.originshareView.setTag(origin);
                            } else {
                                weiboHolder.originshareView.setVisibility(View.GONE);
                            }

                            final ArrayList<Picture> originpictures = new ArrayList<>();
                            originpictures.addAll(origin.getPictures());
                            if (origin.getWeibotype() == 1 && originpictures.size() > 0) {
                                weiboHolder.weiboGridView.setVisibility(View.GONE);
                                weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                                Glide.with(MomentsPageFragment.this)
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

                            // Tagging these with the origin makes contentClick and weiboClick open
                            // the original post.
                            weiboHolder.weiboContentView.setTag(origin);
                            weiboHolder.weiboView.setTag(origin);
                            // Any touch that ends on the original's grid opens the original's
                            // detail. Returning false lets the grid keep handling the event.
                            weiboHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                        Intent intent = new Intent(getActivity(), MomentsDetailActivity.class);
                                        intent.putExtra("subjectId", origin.getId());
                                        startActivity(intent);
                                    }
                                    return false;
                                }
                            });

                            // The original's topic label is shown whenever it has a topic, with no
                            // origin check because originals are not nested here.
                            if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
                                weiboHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
                                weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
                                weiboHolder.orgintopiclabelView.setTag(origin);
                            } else {
                                weiboHolder.orgintopiclabelView.setText("");
                                weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                                weiboHolder.orgintopiclabelView.setTag(null);
                            }
                        } else { // 原微博无效
                            // Deleted original: placeholder text is shown and the tags are cleared
                            // so that taps on the block do nothing.
                            weiboHolder.weiboContentView.setVisibility(View.VISIBLE);
                            weiboHolder.weiboContentView.loadContent("该内容已被删除");
                            weiboHolder.weiboContentView.setTag(null);
                            weiboHolder.weiboGridView.setVisibility(View.GONE);
                            weiboHolder.originvideoView.setVisibility(View.GONE);

                            weiboHolder.weiboView.setTag(null);

                            weiboHolder.orgintopiclabelView.setText("");
                            weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
                            weiboHolder.orgintopiclabelView.setTag(null);

                            weiboHolder.originshareView.setVisibility(View.GONE);
                            weiboHolder.originshareView.setTag(null);
                        }
                    }// 原微博不为空 -- end

                    // The current user's like, if any, is kept so the un-like handler knows which
                    // collection id to delete.
                    List<WeiboCollection> collections = weibo.getCollections();
                    boolean iscollected = false;
                    WeiboCollection collection = null;
                    if (UserModule.getUser() != null) {
                        for (WeiboCollection c : collections) {
                            if (c.getUserid() == UserModule.getUser().getId()) {
                                iscollected = true;
                                collection = c;
                                break;
                            }
                        }
                    }

                    // With zero likes the label shows the word for like; otherwise it shows the
                    // count, e.g. 3 likes display "3".
                    weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : "" + collections.size());
                    if (iscollected) {
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));

                        final WeiboCollection finalCollection = collection;
                        // Un-like: a DELETE for the found collection id. No login check is needed
                        // because this branch is only reached when a logged-in user's like was
                        // found. On success, that same object is removed from the list.
                        weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Request request = new CBSUserUIRequest(getCBSActivity(),
                                        String.format(uncollectionUrl, Global.getServerHost(), finalCollection.getId()));
                                request.delete();
                                request.setResponseHandler(new SimpleResponseHandler() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        Toast.show("取消点赞成功");
                                        weibo.getCollections().remove(finalCollection);
                                        adapter.notifyDataSetChanged();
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
                        weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
                        weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
                        // Like: a fast repeat tap is dropped by ClickUtils, keyed on the view id.
                        // A login is required, and on success the returned collection is appended
                        // so the count and icon update on rebind.
                        weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (ClickUtils.isFastDoubleClick(view.getId()))
                                    return;

                                if (UserModule.getUser() == null) {
                                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                        }
                                    });
                                    return;
                                }

                                Request request = new CBSUserUIRequest(getCBSActivity(),
                                        String.format(collectionUrl, Global.getServerHost()));
                                request.post(new FormEncodingBuilder()
                                        .add("weiboid", "" + weibo.getId())
                                        .build());

                                request.setDecoder(new GsonDecoder(WeiboCollection.class));
                                request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
                                    @Override
                                    public void onSuccess(WeiboCollection weiboCollection) {
                                        Toast.show("点赞成功");
                                        weibo.getCollections().add(weiboCollection);
                                        adapter.notifyDataSetChanged();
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

                    // Counts are shown when positive; zero shows the action word instead.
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

                    // More menu: delete, share and block, all of which require a login.
                    weiboHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (UserModule.getUser() == null) {
                                UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                    }
                                });
                                return;
                            }

                            MomentMoreDialogFragment dialogFragment = new MomentMoreDialogFragment();
                            // The dialog receives the post and the row view; what it does with the
                            // row view is up to the dialog.
                            dialogFragment.setWeibo(weibo, weiboHolder.itemView);
                            dialogFragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
                                // The parameter named id is the Weibo itself. After confirmation a
                                // DELETE is sent, and the confirm dialog is dismissed on success,
                                // failure and exception alike.
                                @Override
                                public void onDelete(final Weibo id) {
                                    final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                                    confirmDialogFragment.setTitle("提示");
                                    confirmDialogFragment.setContent("是否删除该鸽友圈");
                                    confirmDialogFragment.setCancel(true);
                                    confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(final CBSDialogFragment dialogFragment) {
                                            Request request = new CBSUserUIRequest(getCBSActivity(),
                                                    String.format(deleteUrl, Global.getServerHost(), id.getId()));
                                            request.delete();
                                            request.setResponseHandler(new SimpleResponseHandler() {
                                                @Override
                                                public void onSuccess(Object o) {
                                                    // Rather than removing the post from the list, it is
                                                    // marked invalid, so the rebind draws it with the
                                                    // deleted-content branch.
                                                    id.setIsvalid(0);

                                                    adapter.notifyDataSetChanged();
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
                                    confirmDialogFragment.show(getActivity().getSupportFragmentManager(), "delete");
                                }
                            });

                            dialogFragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
                                @Override
                                public void onShare(View v) {
                                    // The share image is the first picture if there is one,
                                    // otherwise the launcher icon bitmap. Empty content falls back
                                    // to a fixed default sentence, and the link comes from
                                    // ShareUrl for this post's id.
                                    if (weibo != null) {
                                        LinkShareMessage shareMessage = new LinkShareMessage();
                                        if (weibo.getPictures().size() > 0)
                                            shareMessage.setImageUrl(QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
                                        else
                                            shareMessage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                                        if (weibo.getContent() != null && weibo.getContent().length() > 0)
                                            shareMessage.setContent(weibo.getContent());
                                        else
                                            shareMessage.setContent("这是一条来自咕咕信鸽的分享");

                                        shareMessage.setUrl(ShareUrl.getMomentsUrl(weibo.getId()));

                                        DiscussionModule.getShareService().share(getActivity(), 7, shareMessage);
                                    }
                                }
                            });

                            dialogFragment.setBlockListener(new MomentMoreDialogFragment.BlockListener() {
                                @Override
                                public void onBlock(Weibo weibo) {
                                    // Blocking reloads page 0 so that removeBlock applies the new
                                    // cache entry; pages appended earlier are dropped.
                                    loadData();
                                }
                            });

                            dialogFragment.show(getActivity().getSupportFragmentManager(), "more");
                        }
                    });

                    // Tags are set last; the listeners attached in the WeiboHolder constructor
                    // decide what to do from these values.
                    weiboHolder.userView.setTag(weibo);
                    weiboHolder.watchView.setTag(weibo);
                    weiboHolder.unWatchView.setTag(weibo);
                    weiboHolder.forwardView.setTag(weibo);
                    weiboHolder.commentView.setTag(weibo);
                    weiboHolder.itemView.setTag(weibo);
                    weiboHolder.contentView.setTag(weibo);
                    weiboHolder.videoView.setTag(weibo);
                    weiboHolder.shareView.setTag(weibo);
                } // 微博有效 -- end
                else {
                    // Deleted post: counts and like state are still shown, but every tag and the
                    // like and more listeners are cleared, so nothing on the row responds to taps.
                    weiboHolder.contentView.loadContent("该内容已删除");
                    weiboHolder.contentView.setVisibility(View.VISIBLE);
                    weiboHolder.topiclabelView.setText("");
                    weiboHolder.topiclabelView.setVisibility(View.GONE);
                    weiboHolder.topiclabelView.setTag(null);
                    weiboHolder.videoView.setTag(null);

                    List<WeiboCollection> collections = weibo.getCollections();
                    boolean iscollected = false;
                    if (UserModule.getUser() != null) {
                        for (WeiboCollection c : collections) {
                            if (c.getUserid() == UserModule.getUser().getId()) {
                                iscollected = true;
                                break;
                            }
                        }
                    }

                    weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : "" + collections.size());
                    if (iscollected) {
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

                    // All media, the forwarded block and the follow buttons are hidden so that
                    // nothing from a recycled live post shows through.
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
		}

		/**
		 * Returns the stored viewtype, which onCreateViewHolder uses to choose the layout.
		 */
		@Override
		public int getItemViewType(int position) {
			return dataSource.get(position).getViewtype();
		}

		@Override
		public int getItemCount() {
			return dataSource.size();
		}
	}

	/**
	 * Builds one banner page per topic: the title image with a fixed cover image drawn over it.
	 */
	public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<WeiboTopic> {
		private ImageView imageView;
		private ImageView coverView;
		private FrameLayout frameLayout;

		@Override
		public View createView(Context context) {
			// The cover is added second, so it is drawn above the image; CENTER_CROP fills the
			// page, and the cover is stretched with FIT_XY.
			frameLayout = new FrameLayout(context);
			imageView = new ImageView(context);
			coverView = new ImageView(context);


			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			coverView.setImageResource(R.mipmap.over_organizer_background);
			coverView.setScaleType(ImageView.ScaleType.FIT_XY);
			frameLayout.addView(imageView);
			frameLayout.addView(coverView);
			return frameLayout;
		}

		/**
		 * Called by the banner for each page; it loads the topic's title image through
		 * QiniuPath.getQiniuPath.
		 */
		@Override
		public void UpdateUI(Context context, final int position, WeiboTopic data) {
			Glide.with(context)
					.load(QiniuPath.getQiniuPath(data.getTitleimage()))
					.into(imageView);
		}
	}

	/**
	 * Header row holder that owns the topic banner, its indicator dots and the pinned-post
	 * container.
	 */
	private class WeiboTopicHolder extends RecyclerView.ViewHolder{
		private ConvenientBanner weiboBanner;
		private FrameLayout frameweiboBanner;
		public LinearLayout weibopointsView;
		private List<ImageView> weibopoints = new ArrayList<>();

		private LinearLayout weibotopView;
		private LinearLayout weibotoplistView;

		public WeiboTopicHolder(View itemView) {
			super(itemView);

			weiboBanner = itemView.findViewById(R.id.main_monents_weibotopics);
			frameweiboBanner = itemView.findViewById(R.id.main_monents_frame_weibotopics);
			weibopointsView = itemView.findViewById(R.id.main_monents_frame_weibotopic_points);
			weibotopView = itemView.findViewById(R.id.main_moments_tab_1_top);
			weibotoplistView = itemView.findViewById(R.id.main_moments_top_list);

			// The position is used as an index into weiboTopics, which must still hold the topics
			// the pages were built from.
			weiboBanner.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					Intent intent = new Intent(getCBSActivity(), MomentsTopicDetailActivity.class);
					intent.putExtra("subjectId", weiboTopics.get(position).getId());
					startActivity(intent);
				}
			});
			weiboBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageSelected(int position) {
					// Only the dot at the selected position gets the selected image; all other
					// dots are reset to unselected.
					for (int i = 0; i < weibopoints.size(); i++) {
						if(i == position)
							weibopoints.get(i).setImageResource(R.mipmap.point_main_adver_select);
						else
							weibopoints.get(i).setImageResource(R.mipmap.point_main_adver_unselect);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}

		/**
		 * Rebuilds the indicator. Example: size 3 adds dot, spacer, dot, spacer, dot, i.e. five
		 * child views, keeps three entries in weibopoints and marks the first as selected. Size 0
		 * leaves the container empty.
		 */
		private void setweiboPoints(int size) {
			weibopointsView.removeAllViews();
			weibopoints.clear();

			// Spacers are margin_5dp wide and are placed only between dots, never before the
			// first.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.margin_5dp), ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					ImageView empty = new ImageView(getActivity());
					empty.setLayoutParams(params);
					weibopointsView.addView(empty);
				}
				ImageView imageView = new ImageView(getActivity());
				if (i == 0)
					imageView.setImageResource(R.mipmap.point_main_adver_select);
				else
					imageView.setImageResource(R.mipmap.point_main_adver_unselect);
				weibopointsView.addView(imageView);
				weibopoints.add(imageView);
			}
		}
	}

	/**
	 * Supplies fully bound row views for the pinned list, creating a new view and holder on every
	 * call with no recycling. Its binding matches the post branch of onBindViewHolder, so changes
	 * to one need the same change in the other.
	 */
	private class WeiboTopAdapter implements MyLinearLayoutInterface{

		@Override
		public int getCount() {
			return weibos_top.size();
		}

		@Override
		public Object getItem(int position) {
			return weibos_top.get(position);
		}

		@Override
		public View getView(int position) {
			// Inflated with a null parent, so the layout's root params are not applied until the
			// header adds the view.
			View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_main_moments_list, null, false);
			// The new holder attaches the same shared click listeners, so pinned rows respond to
			// taps exactly like feed rows.
			final WeiboHolder weiboHolder = new WeiboHolder(itemView);

			final Weibo weibo = weibos_top.get(position);
				CBSGlide.with(MomentsPageFragment.this)
						.load(QiniuPath.getQiniuPath(weibo.getWeibouser().getAvatar()))
						.transform(new GlideCircleTransform(getContext()))
						.error(R.mipmap.cbs_user_default_avatar)
						.into(weiboHolder.avatarView);

				if (weibo.getWeibouser().getRoleId() == UserRoleidType.nomal.getValue()) {
					if (weibo.getWeibouser().getSex() == SexType.Female.getValue())
						weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_female_default);
					else
						weiboHolder.sexView.setImageResource(R.mipmap.cbs_discussion_sex_male_default);
				} else {
					weiboHolder.sexView.setImageResource(R.mipmap.tag_competition_official);
				}

				weiboHolder.nicknameView.setText(weibo.getWeibouser().getNickName());
				weiboHolder.timeView.setText(DateUtils.description(weibo.getTimestamp()));

				// Same live/deleted split as in the feed rows; a pinned post deleted from the more
				// menu is redrawn as deleted when the header rebinds.
				if (weibo.getIsvalid() == 1) { // 微博有效 -- begin
					if (weibo.getContent() == null || weibo.getContent().equals("")) {
						weiboHolder.contentView.setVisibility(View.GONE);
					} else {
						weiboHolder.contentView.setVisibility(View.VISIBLE);
						weiboHolder.contentView.loadContent(weibo.getContent());
						weiboHolder.contentView.setMovementMethod(LinkMovementClickMethod.getInstance());
					}

					if (weibo.getWeibotype() == 2) {
						weiboHolder.shareTitleView.setText(weibo.getNewstitle());

						Glide.with(MomentsPageFragment.this).using(new QiniuUrlLoader(getContext()))
								.load(new LimitShortUrl(QiniuPath.getQiniuPath(weibo.getNewsimage())))
								.into(weiboHolder.shareImageView);

						weiboHolder.shareView.setVisibility(View.VISIBLE);
					} else {
						weiboHolder.shareView.setVisibility(View.GONE);
					}

					List<WatchRelation> relations = weibo.getWeibouser().getWatchedlist();
					boolean iswatched = false;
					if (UserModule.getUser() != null) {
						for (WatchRelation r : relations) {
							if (r.getLeftuserid() == UserModule.getUser().getId()) {
								iswatched = true;
								break;
							}
						}
					}
					if (iswatched) {
						weiboHolder.watchView.setVisibility(View.GONE);
						weiboHolder.unWatchView.setVisibility(View.VISIBLE);
					} else {
						weiboHolder.watchView.setVisibility(View.VISIBLE);
						weiboHolder.unWatchView.setVisibility(View.GONE);
					}

					if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
						weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
						weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
						weiboHolder.topiclabelView.setTag(weibo);
					} else {
						weiboHolder.topiclabelView.setText("");
						weiboHolder.topiclabelView.setVisibility(View.GONE);
						weiboHolder.topiclabelView.setTag(null);
					}

					if (UserModule.getUser() != null && weibo.getWeibouser().getId() == UserModule.getUser().getId()) {
						weiboHolder.watchView.setVisibility(View.GONE);
					}

					final ArrayList<Picture> pictures = new ArrayList<>();
					pictures.addAll(weibo.getPictures());
					// Same media rule as the feed: type 1 with pictures shows a video preview,
					// type 0 with pictures shows the grid, and anything else hides both.
					if (weibo.getWeibotype() == 1 && pictures.size() > 0) {
						weiboHolder.gridView.setVisibility(View.GONE);
						weiboHolder.videoView.setVisibility(View.VISIBLE);
						Glide.with(MomentsPageFragment.this).load(QiniuPath.getQiniuVideoPrePath(pictures.get(0).getUrl()))
								.into(weiboHolder.videopreView);
					} else if (weibo.getWeibotype() == 0 && pictures.size() > 0) {
						weiboHolder.videoView.setVisibility(View.GONE);
						weiboHolder.gridView.setVisibility(View.VISIBLE);
						weiboHolder.gridView.setAdapter(new ImageAdapter(pictures));

						weiboHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(getCBSActivity(), CompetitionMatchPhotoActivity.class);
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

					if (weibo.getOrigin() == null) {
						weiboHolder.weiboView.setVisibility(View.GONE);
					} else { // 原微博不为空 -- begin
						final Weibo origin = weibo.getOrigin();
						weiboHolder.weiboView.setVisibility(View.VISIBLE);

						if (origin.getIsvalid() == 1) { // 原微博有效
							weiboHolder.weiboContentView.loadContent("@" + origin.getWeibouser().getNickName()
									+ " :" + origin.getContent());

							if (origin.getWeibotype() == 2) {
								weiboHolder.originshareTitleView.setText(origin.getNewstitle());
								Glide.with(MomentsPageFragment.this).using(new QiniuUrlLoader(getContext()))
										.load(new LimitShortUrl(QiniuPath.getQiniuPath(origin.getNewsimage())))
										.into(weiboHolder.originshareImageView);

								weiboHolder.originshareView.setVisibility(View.VISIBLE);
								weiboHolder.originshareView.setTag(origin);
							} else {
								weiboHolder.originshareView.setVisibility(View.GONE);
							}

							final ArrayList<Picture> originpictures = new ArrayList<>();
							originpictures.addAll(origin.getPictures());
							if (origin.getWeibotype() == 1 && originpictures.size() > 0) {
								weiboHolder.weiboGridView.setVisibility(View.GONE);
								weiboHolder.originvideoView.setVisibility(View.VISIBLE);
								Glide.with(MomentsPageFragment.this)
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
							weiboHolder.weiboGridView.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View view, MotionEvent motionEvent) {
									if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
										Intent intent = new Intent(getActivity(), MomentsDetailActivity.class);
										intent.putExtra("subjectId", origin.getId());
										startActivity(intent);
									}
									return false;
								}
							});

							if (origin.getWeibotopicid() != 0 && origin.getWeibotopic() != null) {
								weiboHolder.orgintopiclabelView.setText("来自于活动:" + origin.getWeibotopic().getTitle());
								weiboHolder.orgintopiclabelView.setVisibility(View.VISIBLE);
								weiboHolder.orgintopiclabelView.setTag(origin);
							} else {
								weiboHolder.orgintopiclabelView.setText("");
								weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
								weiboHolder.orgintopiclabelView.setTag(null);
							}
						} else { // 原微博无效
							weiboHolder.weiboContentView.setVisibility(View.VISIBLE);
							weiboHolder.weiboContentView.loadContent("该内容已被删除");
							weiboHolder.weiboContentView.setTag(null);
							weiboHolder.weiboGridView.setVisibility(View.GONE);
							weiboHolder.originvideoView.setVisibility(View.GONE);

							weiboHolder.weiboView.setTag(null);

							weiboHolder.orgintopiclabelView.setText("");
							weiboHolder.orgintopiclabelView.setVisibility(View.GONE);
							weiboHolder.orgintopiclabelView.setTag(null);

							weiboHolder.originshareView.setVisibility(View.GONE);
							weiboHolder.originshareView.setTag(null);
						}
					}// 原微博不为空 -- end

					List<WeiboCollection> collections = weibo.getCollections();
					boolean iscollected = false;
					WeiboCollection collection = null;
					if (UserModule.getUser() != null) {
						for (WeiboCollection c : collections) {
							if (c.getUserid() == UserModule.getUser().getId()) {
								iscollected = true;
								collection = c;
								break;
							}
						}
					}

					weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : "" + collections.size());
					if (iscollected) {
						weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_select);
						weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_red_f45064));

						final WeiboCollection finalCollection = collection;
						weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Request request = new CBSUserUIRequest(getCBSActivity(),
										String.format(uncollectionUrl, Global.getServerHost(), finalCollection.getId()));
								request.delete();
								request.setResponseHandler(new SimpleResponseHandler() {
									@Override
									public void onSuccess(Object o) {
										Toast.show("取消点赞成功");
										// notifyDataSetChanged rebinds the header, which discards
										// these pinned views and builds new ones from weibos_top,
										// so the updated like state shows there.
										weibo.getCollections().remove(finalCollection);
										adapter.notifyDataSetChanged();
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
						weiboHolder.collectionImageView.setImageResource(R.mipmap.button_moments_collection_unselect);
						weiboHolder.collectionTextView.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
						weiboHolder.collectionView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (ClickUtils.isFastDoubleClick(view.getId()))
									return;

								if (UserModule.getUser() == null) {
									UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
										@Override
										public void onActivityResult(int requestCode, int resultCode, Intent data) {

										}
									});
									return;
								}

								Request request = new CBSUserUIRequest(getCBSActivity(),
										String.format(collectionUrl, Global.getServerHost()));
								request.post(new FormEncodingBuilder()
										.add("weiboid", "" + weibo.getId())
										.build());

								request.setDecoder(new GsonDecoder(WeiboCollection.class));
								request.setResponseHandler(new SimpleResponseHandler<WeiboCollection>() {
									@Override
									public void onSuccess(WeiboCollection weiboCollection) {
										Toast.show("点赞成功");
										weibo.getCollections().add(weiboCollection);
										adapter.notifyDataSetChanged();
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

					weiboHolder.moreView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (UserModule.getUser() == null) {
								UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
									@Override
									public void onActivityResult(int requestCode, int resultCode, Intent data) {

									}
								});
								return;
							}

							MomentMoreDialogFragment dialogFragment = new MomentMoreDialogFragment();
							dialogFragment.setWeibo(weibo, weiboHolder.itemView);
							dialogFragment.setDeleteListener(new MomentMoreDialogFragment.DeleteListener() {
								@Override
								public void onDelete(final Weibo id) {
									final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
									confirmDialogFragment.setTitle("提示");
									confirmDialogFragment.setContent("是否删除该鸽友圈");
									confirmDialogFragment.setCancel(true);
									confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
										@Override
										public void onConfirm(final CBSDialogFragment dialogFragment) {
											Request request = new CBSUserUIRequest(getCBSActivity(),
													String.format(deleteUrl, Global.getServerHost(), id.getId()));
											request.delete();
											request.setResponseHandler(new SimpleResponseHandler() {
												@Override
												public void onSuccess(Object o) {
													id.setIsvalid(0);

													adapter.notifyDataSetChanged();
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
									confirmDialogFragment.show(getActivity().getSupportFragmentManager(), "delete");
								}
							});

							dialogFragment.setShareListener(new MomentMoreDialogFragment.ShareListener() {
								@Override
								public void onShare(View v) {
									if (weibo != null) {
										LinkShareMessage shareMessage = new LinkShareMessage();
										if (weibo.getPictures().size() > 0)
											shareMessage.setImageUrl(QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
										else
											shareMessage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

										if (weibo.getContent() != null && weibo.getContent().length() > 0)
											shareMessage.setContent(weibo.getContent());
										else
											shareMessage.setContent("这是一条来自咕咕信鸽的分享");

										shareMessage.setUrl(ShareUrl.getMomentsUrl(weibo.getId()));

										DiscussionModule.getShareService().share(getActivity(), 7, shareMessage);
									}
								}
							});

							dialogFragment.setBlockListener(new MomentMoreDialogFragment.BlockListener() {
								@Override
								public void onBlock(Weibo weibo) {
									// Blocking from a pinned row also reloads page 0, which
									// refetches the pinned list and filters it again.
									loadData();
								}
							});

							dialogFragment.show(getActivity().getSupportFragmentManager(), "more");
						}
					});

					weiboHolder.userView.setTag(weibo);
					weiboHolder.watchView.setTag(weibo);
					weiboHolder.unWatchView.setTag(weibo);
					weiboHolder.forwardView.setTag(weibo);
					weiboHolder.commentView.setTag(weibo);
					weiboHolder.itemView.setTag(weibo);
					weiboHolder.contentView.setTag(weibo);
					weiboHolder.videoView.setTag(weibo);
					weiboHolder.shareView.setTag(weibo);
				} // 微博有效 -- end
				else {
					weiboHolder.contentView.loadContent("该内容已删除");
					weiboHolder.contentView.setVisibility(View.VISIBLE);
					weiboHolder.topiclabelView.setText("");
					weiboHolder.topiclabelView.setVisibility(View.GONE);
					weiboHolder.topiclabelView.setTag(null);
					weiboHolder.videoView.setTag(null);

					List<WeiboCollection> collections = weibo.getCollections();
					boolean iscollected = false;
					if (UserModule.getUser() != null) {
						for (WeiboCollection c : collections) {
							if (c.getUserid() == UserModule.getUser().getId()) {
								iscollected = true;
								break;
							}
						}
					}

					weiboHolder.collectionTextView.setText(collections.size() == 0 ? "点赞" : "" + collections.size());
					if (iscollected) {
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
					weiboHolder.shareView.setTag(null);
					weiboHolder.shareView.setVisibility(View.GONE);
				}

			// Returns the bound item view; the header adds it to its pinned container.
			return weiboHolder.itemView;

		}
	}

	/**
	 * Placeholder row for an empty feed. The binding only sets its two text views; the icon keeps
	 * the layout's image.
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
}
