/*
 * Shows one announcement, identified by the "subjectId" extra, in a WebView. A popup menu offers
 * commenting, liking, unliking and sharing. Each onResume calls loadData, which sends two
 * requests. One fetches the announcement, stores it in the announcement field, asks getUser for
 * the publisher's nickname and fills the views through display. The other reads the comment count
 * for forum 21 from a response header. The popup reads the stored announcement's collection list
 * to tell whether the signed-in user already liked it. toCollection and disCollection edit that
 * list on success, so the next popup matches without a reload.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.social.ui.discussion.DiscussionModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.android.component.share.shareinterface.entity.LinkShareMessage;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.webview.WebView;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Announcement;
import com.quatania.guguxinge.entry.AnnouncementCollection;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.url.ShareUrl;
import com.quatania.guguxinge.url.WebViewUrl;
import com.squareup.okhttp.FormEncodingBuilder;

public class OrganizerAnnouncementActivity extends CBSActivity {
	private final static String TAG = "com.quatania.guguxinge.activity.OrganizerAnnouncementActivity";

	/**
	 * Read from the "subjectId" extra; it fills every announcement URL and is passed on as the
	 * discussion subject.
	 */
	private int announcementId;

	// 公告界面元素
	private TextView titleView;
	private TextView organizerView;
	private TextView timeView;
	private WebView contentView;
	private TextView commentsnumView;
	private TextView readcountView;
	private Organizer organizer;

	/**
	 * Filled with the server host and announcementId.
	 */
	private String announcementsurl = "%s/announcement/api/v1/announcements/%d";
	// 评论url
	private String url_commentsnum = "%s/social/api/v1/forums/%d/subjects/%d/comments";
	// 点赞接口
	private String url_discollection = "%s/announcement/api/v1/announcementcollections/%d";
	/**
	 * "{uid}" is not a format specifier, so String.format leaves it in the URL unchanged and fills
	 * only the host and the announcement id.
	 */
	private String url_tocollection = "%s/announcement/api/v1/users/{uid}/announcements/%d/announcementcollection";
	/**
	 * Stays null until the first successful load. The popup, display and the like handlers all
	 * read it.
	 */
	private Announcement announcement = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_organizer_announcenent);

		// -1 means the extra was missing; the screen closes before any view is wired.
		announcementId = this.getIntent().getIntExtra("subjectId", -1);
		if (announcementId == -1) {
			Toast.show("参数错误");
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.item_title);
		commentsnumView = (TextView) findViewById(R.id.commentsnumView);
		readcountView = (TextView) findViewById(R.id.readcountView);
		organizerView = (TextView) findViewById(R.id.item_name);
		timeView = (TextView) findViewById(R.id.item_competition_prospectus_time);
		contentView = (WebView) findViewById(R.id.item_competition_prospectus_content);
		// Zoom, wide viewport, DOM storage and file access are set for the announcement page that
		// display loads into this view.
		contentView.getSettings().setSupportZoom(true);
		contentView.getSettings().setUseWideViewPort(true);
		contentView.getSettings().setBuiltInZoomControls(true);
		contentView.getSettings().setDomStorageEnabled(true);
		contentView.getSettings().setAllowFileAccess(true);
		// The popup is rebuilt on every tap, so the choice between like and unlike reflects the
		// collection list as it is at that moment.
		findViewById(R.id.more).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater layoutInflater = getLayoutInflater();
				View fatherView = layoutInflater.inflate(
						R.layout.popupwindow_news_detail, null);

				// 加入菜单的点击事件
				final PopupWindow popupWindow = new PopupWindow(fatherView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						true);
				TextView comment = (TextView) fatherView
						.findViewById(R.id.news_detail_comment);
				TextView tocollection = (TextView) fatherView
						.findViewById(R.id.news_detail_tocollection);
				TextView discollection = (TextView) fatherView
						.findViewById(R.id.news_detail_discollection);
				TextView share = (TextView) fatherView
						.findViewById(R.id.news_detail_share);
				int flag = 0;// 0代表没点赞1代表已点赞
				int announcementCollectionid = 0;
				// The like state is checked only when a user is signed in and the announcement has
				// loaded. Otherwise the entries keep the visibility set in the layout.
				if (UserModule.getUser() != null
						&& announcement != null
						&& announcement.getAnnouncementcollections() != null) {
					for (AnnouncementCollection item : announcement
							.getAnnouncementcollections()) {
						// A match means the current user already liked it. That entry's id is kept
						// because the unlike request deletes by collection id, not by announcement
						// id.
						if (item.getUserid() == UserModule.getUser().getId()) {
							flag = 1;
							announcementCollectionid = item.getId();
							break;
						}
					}
					if (flag == 1) {
						tocollection.setVisibility(View.GONE);
						discollection.setVisibility(View.VISIBLE);
					}
				}
				comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 评论进入评论列表界面
						Intent intent = new Intent(
								OrganizerAnnouncementActivity.this,
								OrganizerAnnouncementDiscussionListActivity.class);
						intent.putExtra("subjectId", announcementId);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});
				tocollection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 未登录则跳转登录界面
						if (UserModule.getUser() == null) {
							// The login result handler is empty, so no like is sent after signing
							// in; the user must tap the like entry again.
							UserModuleUI.login(
									OrganizerAnnouncementActivity.this,
									new CBSActivityResultHandler() {

										@Override
										public void onActivityResult(
												int requestCode, int resultCode,
												Intent intent) {
										}
									});
						} else {
							toCollection();
							// 发送请求到后台
						}
						popupWindow.dismiss();
					}
				});
				// Copied into a local that is never reassigned, because the anonymous listener
				// below can only capture an effectively final variable, and
				// announcementCollectionid is reassigned in the loop.
				int finalAnnouncementCollectionid = announcementCollectionid;
				discollection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						disCollection(finalAnnouncementCollectionid);
						popupWindow.dismiss();
					}
				});
				share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Does nothing, and leaves the popup open, until the announcement has
						// loaded. The message carries the title, the ShareUrl link for the
						// announcement id and the launcher icon.
						if (announcement != null) {
							LinkShareMessage message = new LinkShareMessage()
									.setContent(announcement.getTitle())

									.setUrl(ShareUrl
											.getAnnouncementUrl(announcement
													.getId()))
									.setImageBitmap(BitmapFactory
											.decodeResource(getResources(),
													R.mipmap.ic_launcher));
							DiscussionModule.getShareService().share(
									OrganizerAnnouncementActivity.this,
									7,
									message);
							popupWindow.dismiss();
						}
					}
				});
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// PopupWindow needs a background drawable for the outside-touch setting to close
				// it; an empty BitmapDrawable provides one without drawing anything.
				popupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				popupWindow.showAsDropDown(findViewById(R.id.image_more), 0, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the comment count and the like list after the user
		// comes back from the discussion list.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		Request request = new CBSUserRequest(String.format(announcementsurl,
				Global.getServerHost(), announcementId));
		request.setDecoder(new GsonDecoder(new TypeToken<Announcement>() {
		}.getType()));
		request.setResponseHandler(new SimpleResponseHandler<Announcement>() {
			@Override
			public void onSuccess(Announcement announcement) {
				if (announcement != null) {
					// The field is set before display runs, because display reads the field rather
					// than the callback's parameter.
					OrganizerAnnouncementActivity.this.announcement = announcement;
					getUser(OrganizerAnnouncementActivity.this.announcement
							.getUserid());
					display();
				}
			}

			@Override
			public void onFailure(int status, String content) {
				Toast.show("获取公告失败");
			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取公告失败");
			}
		});
		Global.getHttpClient().send(request);

		Request requestcommentsnum = new CBSUserRequest(String.format(
				url_commentsnum, Global.getServerHost(), 21, announcementId));
		// The handler below reads only the "count" response header, so the decoded body is not
		// used here.
		requestcommentsnum.setDecoder(new GsonDecoder(new TypeToken<News>() {
		}.getType()));
		requestcommentsnum.setResponseHandler(new ResponseHandler() {

			@Override
			public void onResponse(Response response) {
				String count = response.getHeaders().get("count");
				// A missing or empty count hides the counter instead of showing a blank.
				if (!TextUtils.isEmpty(count)) {
					commentsnumView.setText(count);
					commentsnumView.setVisibility(View.VISIBLE);
				} else {
					commentsnumView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onException(Request request, Exception e) {
				Toast.show("获取数据失败");
			}
		});
		Global.getHttpClient().send(requestcommentsnum);
	}

	/**
	 * 界面刷新
	 */
	private void display() {
		titleView.setText(announcement.getTitle());
		timeView.setText(F.Date.format(announcement.getTimestamp(),
				"yyyy-MM-dd HH:mm"));
		// The count is joined to "" so that setText receives a String; an int argument would be
		// taken as a string resource id.
		readcountView.setText("" + announcement.getReadcount());
		// The page loads only when a content URL is present, with "?cbszoom=1" appended to the URL
		// that WebViewUrl builds.
		if (!(announcement.getContenturl() == null || announcement
				.getContenturl().equals(""))) {
			contentView.loadUrl(WebViewUrl.getAnnouncementUrl(announcement
					.getContenturl()) + "?cbszoom=1");
		}
	}

	/**
	 * 获取发布这个公告的用户
	 */
	private void getUser(int userid) {
		Request request = new CBSUserUIRequest(this, String.format(
				"%s/user/api/v1/organizers/%d", Global.getServerHost(), userid));
		request.setDecoder(new GsonDecoder(Organizer.class));
		request.setResponseHandler(new SimpleResponseHandler<Organizer>() {
			@Override
			public void onSuccess(Organizer organizer) {
				if (organizer != null) {
					OrganizerAnnouncementActivity.this.organizer = organizer;
					organizerView.setText(OrganizerAnnouncementActivity.this.organizer
							.getNickName());
				}
			}

			// A failure is ignored, and the organizer name view keeps whatever text the layout
			// gave it.
			@Override
			public void onFailure(int status, String content) {
			}
		});
		Global.getHttpClient().send(request);
	}

	// 取消点赞接口,传入的参数是公告点赞id
	private void disCollection(final int announcementcollectionid) {
		Request request = new CBSUserUIRequest(this, String.format(
				url_discollection, Global.getServerHost(),
				announcementcollectionid));
		request.delete();
		request.setResponseHandler(new SimpleResponseHandler() {

			@Override
			public void onSuccess(Object object) {
				Toast.show("取消点赞成功");
				// Removing the matching entry makes the next popup offer like again. The break
				// right after remove stops the loop before it touches the changed list, which
				// would otherwise throw ConcurrentModificationException.
				for (AnnouncementCollection item : announcement
						.getAnnouncementcollections()) {
					if (item.getId() == announcementcollectionid) {
						announcement.getAnnouncementcollections().remove(item);
						break;
					}
				}
			}

			@Override
			public void onFailure(int status, String content) {
				Toast.show("取消点赞失败");
			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取数据失败");
			}
		});
		Global.getHttpClient().send(request);
	}

	// 点赞接口
	private void toCollection() {
		Request request = new CBSUserUIRequest(this, String.format(url_tocollection,
				Global.getServerHost(), announcement.getId()));
		request.setDecoder(new GsonDecoder(
				new TypeToken<AnnouncementCollection>() {
				}.getType()));
		// Sent as a POST with an empty form body; the announcement id travels only in the URL.
		request.post(new FormEncodingBuilder().build());
		request.setResponseHandler(new SimpleResponseHandler<AnnouncementCollection>() {

			@Override
			public void onSuccess(AnnouncementCollection announcementCollection) {
				Toast.show("点赞成功");
				// The returned collection is appended so the next popup finds the user's entry and
				// offers unlike.
				if (announcementCollection != null)
					announcement.getAnnouncementcollections().add(
							announcementCollection);
			}

			@Override
			public void onFailure(int status, String content) {
				Toast.show("点赞失败");
			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);
				Toast.show("获取数据失败");
			}
		});
		Global.getHttpClient().send(request);
	}

	@Override
	protected boolean enableGesture() {
		// Returns false to turn off the base activity's gesture handling for this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contentView != null) {
			// Loading about:blank on destroy clears the announcement page from the WebView.
			contentView.loadUrl("about:blank");
		}
	};
}
