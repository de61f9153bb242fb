package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.entry.OfficialNotification;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.entry.OrganizerNotification;
import com.quatania.guguxinge.entry.WeiboNotificationAt;
import com.quatania.guguxinge.entry.WeiboNotificationComment;
import com.quatania.guguxinge.entry.WeiboNotificationForwarding;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Notification hub: a header with four entry rows (official, comment, forward, @), each showing
 * its latest text and a red dot, above a list of organizer notifications.
 */
public class NotificationActivity extends CBSActivity {
	private RecyclerView notificationView;
	private BGARefreshLayout refreshView;
	private MyAdapter myAdapter;
	private View headView;
	private LinearLayout toOfficalView;
	private LinearLayout toCommentView;
	private LinearLayout toForwarding;
	private LinearLayout toAt;
	private TextView contentOfficalView;
	private TextView contentcommentView;
	private TextView contentforwardingView;
	private TextView contentatView;
	private ImageView officialPointView;
	private ImageView commentPointView;
	private ImageView forwardPointView;
	private ImageView atPointView;
	/**
	 * Filled with the server host and the current user id. The %d needs an integral id.
	 */
	private String url_organizer = "%s/organizer/api/v1/organizernotifications?userid=%d&isdistinct=1";
	private String url_offical = "%s/officialnotification/api/v1/officialnotifications";
	/**
	 * String.format only fills %s here. The {uid} braces are not format specifiers, so they pass
	 * through unchanged into the request URL.
	 */
	private String url_weibo_comment = "%s/weibo/api/v1/users/{uid}/weibonotificationcomments?limit=1";
	private String url_weibo_forward = "%s/weibo/api/v1/users/{uid}/weibonotificationforwardings?limit=1";
	/**
	 * Unlike the comment and forward URLs, this one sets no limit, yet only the first element is
	 * used.
	 */
	private String url_weibo_at = "%s/weibo/api/v1/users/{uid}/weibonotificationats";

	private List<OrganizerNotification> organizerNotificationList = new ArrayList<OrganizerNotification>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notificationView = (RecyclerView) findViewById(R.id.main_notification_rv);
		headView = View.inflate(NotificationActivity.this,
				R.layout.item_notification_top, null);
		toOfficalView = (LinearLayout) headView
				.findViewById(R.id.item_main_notification_toNotification_offical);
		toCommentView = (LinearLayout) headView
				.findViewById(R.id.item_main_notification_toNotificationComment);
		toForwarding = (LinearLayout) headView
				.findViewById(R.id.item_main_notification_toNotificationforwarding);
		toAt = (LinearLayout) headView
				.findViewById(R.id.item_main_notification_toNotificationAt);
		contentOfficalView = (TextView) headView
				.findViewById(R.id.item_main_notification_offical);
		contentcommentView = (TextView) headView
				.findViewById(R.id.item_main_notification_comment);
		contentforwardingView = (TextView) headView
				.findViewById(R.id.item_main_notification_forward);
		contentatView = (TextView) headView
				.findViewById(R.id.item_main_notification_at);
		officialPointView=(ImageView)headView
				.findViewById(R.id.item_main_notification_offical_point);
		commentPointView=(ImageView)headView
				.findViewById(R.id.item_main_notification_comment_point);
		forwardPointView=(ImageView)headView
				.findViewById(R.id.item_main_notification_forward_point);
		atPointView=(ImageView)headView
				.findViewById(R.id.item_main_notification_at_point);

		myAdapter = new MyAdapter();
		// The header goes through the adapter so the four entry rows scroll together with the
		// organizer list.
		myAdapter.addHeaderView(headView);
		notificationView.setLayoutManager(new LinearLayoutManager(this));
		notificationView.setAdapter(myAdapter);

		refreshView = (BGARefreshLayout) findViewById(R.id.main_notification_bgarl);
		refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
		refreshView
				.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
					@Override
					public void onBGARefreshLayoutBeginRefreshing(
							BGARefreshLayout bgaRefreshLayout) {
						// Pull-to-refresh reruns all five requests, but only loadData() ends the
						// refresh animation. The spinner stops when the organizer request settles,
						// whether or not the other four have finished.
						loadData();
						loadDataForOffical();loadDataForWeiboComment();
						loadDataForWeiboForward();loadDataForWeiboat();
					}

					@Override
					public boolean onBGARefreshLayoutBeginLoadingMore(
							BGARefreshLayout bgaRefreshLayout) {
						// Returning false means load-more is never started.
						return false;
					}
				});

		toOfficalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing the (type, 0) mark before leaving keeps the dot hidden on return,
				// because onResume checks that same key.
				ShitModule.deleteShit(ShitType.Notification_Official.getValue(), 0);
				officialPointView.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(NotificationActivity.this,
						OfficialNotificationActivity.class);
				startActivity(intent);
			}
		});

		toCommentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShitModule.deleteShit(ShitType.Notification_Comment.getValue(), 0);
				commentPointView.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(NotificationActivity.this,
						NotificationCommentActivity.class);
				startActivity(intent);
			}
		});

		toForwarding
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShitModule.deleteShit(ShitType.Notification_Forward.getValue(), 0);
						forwardPointView.setVisibility(View.INVISIBLE);

						Intent intent = new Intent(
								NotificationActivity.this,
								NotificationForwardingActivity.class);
						startActivity(intent);
					}
				});

		toAt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShitModule.deleteShit(ShitType.Notification_At.getValue(), 0);
				atPointView.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(NotificationActivity.this,
						NotificationAtActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// The four dots are read again on every resume, so marks cleared on other screens show up
		// here.
		if(headView!=null){  //需要在初始化head view 的基础上尝试进行显示小红点
			/**
			 * 尝试显示小红点
			 */
			if (ShitModule.getShit(ShitType.Notification_Official.getValue(), 0) == null) {
				officialPointView.setVisibility(View.INVISIBLE);
			} else {
				officialPointView.setVisibility(View.VISIBLE);
			}

			if (ShitModule.getShit(ShitType.Notification_Comment.getValue(), 0) == null) {
				commentPointView.setVisibility(View.INVISIBLE);
			} else {
				commentPointView.setVisibility(View.VISIBLE);
			}

			if (ShitModule.getShit(ShitType.Notification_Forward.getValue(), 0) == null) {
				forwardPointView.setVisibility(View.INVISIBLE);
			} else {
				forwardPointView.setVisibility(View.VISIBLE);
			}

			if (ShitModule.getShit(ShitType.Notification_At.getValue(), 0) == null) {
				atPointView.setVisibility(View.INVISIBLE);
			} else {
				atPointView.setVisibility(View.VISIBLE);
			}
			// Rebinds the organizer rows so their dots also match the current marks.
			myAdapter.notifyDataSetChanged();

		}
		// The first load also happens here, since onResume always follows onCreate. onCreate sends
		// no request of its own.
		loadData();
		loadDataForOffical();loadDataForWeiboComment();
		loadDataForWeiboForward();loadDataForWeiboat();
	}
	/**
	 * 通知栏-官方通知
	 */
	private void loadDataForOffical() {

		Request request = new CBSUserUIRequest(this, String.format(
				this.url_offical, Global.getServerHost()));

		request.setDecoder(new GsonDecoder(
				new TypeToken<List<OfficialNotification>>() {
				}.getType()));

		request.setResponseHandler(new SimpleResponseHandler<List<OfficialNotification>>() {
					@Override
					public void onSuccess(List<OfficialNotification> datas) {
						// An empty list shows placeholder text. Otherwise only the first element
						// is shown.
						if(datas.size() > 0) {
							OfficialNotification notification = datas.get(0);
							contentOfficalView.setText(notification.getTitle());
						} else {
							contentOfficalView.setText("暂无官方通知");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorBody) {
						// Expects errorBody to be ErrorResponse JSON.
						Toast.show(new Gson().fromJson(errorBody, ErrorResponse.class).getErrorMsg());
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
	 * 通知栏-@通知
	 */
	private void loadDataForWeiboat() {

		Request request = new CBSUserUIRequest(this, String.format(
				this.url_weibo_at, Global.getServerHost()));

		request.setDecoder(new GsonDecoder(
				new TypeToken<List<WeiboNotificationAt>>(){}.getType()));

		request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationAt>>() {
					@Override
					public void onSuccess(List<WeiboNotificationAt> datas) {
						if(datas.size() > 0) {
							WeiboNotificationAt notification = datas.get(0);
							contentatView.setText(notification.getContent());
						} else {
							contentatView.setText("暂无@通知");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorBody) {
						Toast.show(new Gson().fromJson(errorBody, ErrorResponse.class).getErrorMsg());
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
	 * 通知栏-转发通知
	 */
	private void loadDataForWeiboForward() {

		Request request = new CBSUserUIRequest(this, String.format(
				this.url_weibo_forward, Global.getServerHost()));

		request.setDecoder(new GsonDecoder(
				new TypeToken<List<WeiboNotificationForwarding>>(){}.getType()));

		request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationForwarding>>() {
					@Override
					public void onSuccess(List<WeiboNotificationForwarding> datas) {
						if(datas.size() > 0) {
							WeiboNotificationForwarding notification = datas.get(0);
							// A forward row shows the text of the forwarded weibo, not text of its
							// own.
							contentforwardingView.setText(notification.getWeibo().getContent());
						} else {
							contentforwardingView.setText("暂无转发");
						}
					}

					@Override
					public void onFailure(int errorCode, String errorBody) {
						Toast.show(new Gson().fromJson(errorBody, ErrorResponse.class).getErrorMsg());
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
	 * 通知栏-评论通知
	 */
	private void loadDataForWeiboComment() {

		Request request = new CBSUserUIRequest(this, String.format(
				this.url_weibo_comment, Global.getServerHost()));

		request.setDecoder(new GsonDecoder(
				new TypeToken<List<WeiboNotificationComment>>(){}.getType()));

		request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationComment>>() {
			@Override
			public void onSuccess(List<WeiboNotificationComment> datas) {
				if(datas.size() > 0) {
					WeiboNotificationComment notification = datas.get(0);
					// A comment row shows the comment's own text, taken from its nested
					// weibocomment.
					contentcommentView.setText(notification.getWeibocomment().getContent());
				} else {
					contentcommentView.setText("暂无评论");
				}
			}

			@Override
			public void onFailure(int errorCode, String errorBody) {
				Toast.show(new Gson().fromJson(errorBody, ErrorResponse.class).getErrorMsg());
			}

			@Override
			public void onException(Request request, Exception e) {
				super.onException(request, e);

				Toast.show("获取数据失败");
			}
		});

		Global.getHttpClient().send(request);
	}

	private void loadData() {

	// The URL needs the current user's id, so this runs only while UserModule.getUser() returns a
	// user.
	final Request request = new CBSUserUIRequest(this, String.format(
			this.url_organizer, Global.getServerHost(), UserModule.getUser().getId()));

	request.setDecoder(new GsonDecoder(
			new TypeToken<List<OrganizerNotification>>() {
			}.getType()));

	request.setResponseHandler(new SimpleResponseHandler<List<OrganizerNotification>>() {
				@Override
				public void onSuccess(List<OrganizerNotification> instituteNotifications) {
					// Every outcome ends the refresh: success, failure and exception. Without this
					// the pull-to-refresh header would stay open.
					refreshView.endRefreshing();
				}

				@Override
				public void onFailure(int errorCode, String errorBody) {
					refreshView.endRefreshing();
				}

				@Override
				public void onException(Request request, Exception e) {
					super.onException(request, e);

					refreshView.endRefreshing();
				}
			});

	Global.getHttpClient().send(request);
}

	/** RecyclerView Adapter  ********************************************************************/
	private class MyAdapter extends AdvancedAdapter {
		@Override
		protected int getAdvanceCount() {
			return organizerNotificationList.size();
		}

		@Override
		public int getAdvanceViewType(int position) {
			// All content rows share the single type -1, and onCreateAdvanceViewHolder ignores
			// viewType.
			return -1;
		}

		@Override
		protected void onBindAdvanceViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// The position indexes organizerNotificationList directly, matching the count from
			// getAdvanceCount().
			OrganizerNotification instituteNotification = organizerNotificationList.get(position);
			Organizer organizer = instituteNotification.getOrganizer();
			ContentHolder contentHolder = (ContentHolder) holder;

			/**
			 *设置头像
			 */
			CBSGlide.with(NotificationActivity.this).load(QiniuPath.getQiniuPath(instituteNotification.getOrganizer().getAvatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(NotificationActivity.this)).into(contentHolder.avatarView);

			contentHolder.titleView.setText(instituteNotification.getOrganizer().getNickName());
			contentHolder.timeView.setText(F.Date.format(instituteNotification.getTimestamp(), "yyyy-MM-dd HH:mm"));

			/**
			 *添加小红点 -默认为无
			 */
			if (ShitModule.getShit(ShitType.Notification_Organizer.getValue(), organizer.getId()) == null) {
				contentHolder.pointView.setVisibility(View.INVISIBLE);
			} else {
				contentHolder.pointView.setVisibility(View.VISIBLE);
			}

			// The tag carries the bound notification to the shared itemClick listener.
			contentHolder.itemView.setTag(instituteNotification);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
			// Inflated with a null parent, so the row gets no layout params from the RecyclerView.
			View content = View.inflate(NotificationActivity.this,
					R.layout.item_notification, null);
			return new ContentHolder(content);
		}
	}

	private class ContentHolder extends RecyclerView.ViewHolder {
		private ImageView avatarView;
		private ImageView labelrecommendView;
		private TextView titleView;
		private TextView timeView;
		private ImageView pointView;

		public ContentHolder(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.item_notification_avatar);
			labelrecommendView = (ImageView) itemView.findViewById(R.id.item_notification_avatar_label_recommend);
			titleView = (TextView) itemView.findViewById(R.id.item_notification_titile);
			timeView = (TextView) itemView.findViewById(R.id.item_notification_time);
			pointView= (ImageView)itemView.findViewById(R.id.item_point);
			// All rows share one listener. It finds the notification through the view tag, not the
			// adapter position.
			itemView.setOnClickListener(itemClick);
		}
	}

	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A row that was never bound has no tag, so its click does nothing.
			if (v.getTag() != null) {
				OrganizerNotification on = (OrganizerNotification) v.getTag();

				ShitModule.deleteShit(ShitType.Notification_Organizer.getValue(), on.getOrganizer().getId());
				// Rebinding right after deleting the mark hides the dot before the next screen
				// opens.
				myAdapter.notifyDataSetChanged();

				Intent intent = new Intent(NotificationActivity.this,
						OrganizerNotificationsActivity.class);
				// The organizer travels as a JSON string under the key "organizer", so the
				// receiving screen has to parse it with Gson.
				intent.putExtra("organizer",
						F.getGson().toJson(on.getOrganizer()));
				startActivity(intent);
			}
		}
	};

}
