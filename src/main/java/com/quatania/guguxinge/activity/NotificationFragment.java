package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSFragment;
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

public class NotificationFragment extends CBSFragment {

    /**
     * 官方通知的入口
     */
    private LinearLayout toOfficalView;
    /**
     * 评论通知的入口
     */
    private LinearLayout toCommentView;
    /**
     * 转发通知的入口
     */
    private LinearLayout toForwarding;
    /**
     * at通知的入口
     */
    private LinearLayout toAt;
    /**
     * 刷新控件
     */
    private BGARefreshLayout refreshView;
    private RecyclerView notificationView;
    private MyAdapter myAdapter;
    /**
     * 顶部view
     */
    private View headView;
    /**
     * 官方通知的内容
     */
    private TextView contentOfficalView;
    /**
     * 评论内容
     */
    private TextView contentcommentView;
    /**
     * 转发内容
     */
    private TextView contentforwardingView;
    /**
     * at内容
     */
    private TextView contentatView;
    /**
     * 官方通知显示的小红点
     */
    private ImageView officialPointView;
    /**
     * 评论通知新消息的小红点
     */
    private ImageView commentPointView;
    /**
     * 转发通知新消息的小红点
     */
    private ImageView forwardPointView;
    /**
     * at通知小红点
     */
    private ImageView atPointView;

    private String url_organizer = "%s/organizer/api/v1/organizernotifications?userid=%d&isdistinct=1";
    private String url_offical = "%s/officialnotification/api/v1/officialnotifications";
    private String url_weibo_comment = "%s/weibo/api/v1/users/{uid}/weibonotificationcomments?limit=1";
    private String url_weibo_forward = "%s/weibo/api/v1/users/{uid}/weibonotificationforwardings?limit=1";
    private String url_weibo_at = "%s/weibo/api/v1/users/{uid}/weibonotificationats";


    private List<OrganizerNotification> organizerNotificationList = new ArrayList<OrganizerNotification>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_notification, container, false);
        notificationView = view.findViewById(R.id.main_notification_rv);

        headView = inflater.inflate(R.layout.item_notification_top, null);
        toOfficalView = headView.findViewById(R.id.item_main_notification_toNotification_offical);
        toCommentView = headView.findViewById(R.id.item_main_notification_toNotificationComment);
        toForwarding = headView.findViewById(R.id.item_main_notification_toNotificationforwarding);
        toAt = headView.findViewById(R.id.item_main_notification_toNotificationAt);
        contentOfficalView = headView.findViewById(R.id.item_main_notification_offical);
        contentcommentView = headView.findViewById(R.id.item_main_notification_comment);
        contentforwardingView = headView.findViewById(R.id.item_main_notification_forward);
        contentatView = headView.findViewById(R.id.item_main_notification_at);
        officialPointView = headView.findViewById(R.id.item_main_notification_offical_point);
        commentPointView = headView.findViewById(R.id.item_main_notification_comment_point);
        forwardPointView = headView.findViewById(R.id.item_main_notification_forward_point);
        atPointView = headView.findViewById(R.id.item_main_notification_at_point);
        myAdapter = new MyAdapter();
        myAdapter.addHeaderView(headView);
        notificationView.setLayoutManager(new LinearLayoutManager(getContext()));
        notificationView.setAdapter(myAdapter);

        refreshView = view.findViewById(R.id.main_notification_bgarl);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
                loadDataForOffical();
                loadDataForWeiboComment();
                loadDataForWeiboForward();
                loadDataForWeiboat();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });


        //官方
        toOfficalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShitModule.deleteShit(ShitType.Notification_Official.getValue(),0);
                officialPointView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), OfficialNotificationActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });
        //评论
        toCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShitModule.deleteShit(ShitType.Notification_Comment.getValue(),0);
                commentPointView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), NotificationCommentActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });
        //转发
        toForwarding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShitModule.deleteShit(ShitType.Notification_Forward.getValue(),0);
                forwardPointView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), NotificationForwardingActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });
        //@
        toAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShitModule.deleteShit(ShitType.Notification_At.getValue(),0);
                atPointView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent(getActivity(), NotificationAtActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headView != null) {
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
            myAdapter.notifyDataSetChanged();
        }
        loadData();
        loadDataForOffical();
        loadDataForWeiboComment();
        loadDataForWeiboForward();
        loadDataForWeiboat();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (headView != null && !hidden) {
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
            myAdapter.notifyDataSetChanged();
            loadData();
            loadDataForOffical();
            loadDataForWeiboComment();
            loadDataForWeiboForward();
            loadDataForWeiboat();
        }
    }

    /**
     * 最新的官方通知
     */
    private void loadDataForOffical() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_offical, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<OfficialNotification>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<OfficialNotification>>() {
            @Override
            public void onSuccess(List<OfficialNotification> officialNotifications) {
                if (officialNotifications.size() > 0) {
                    OfficialNotification officialNotification = officialNotifications.get(0);
                    contentOfficalView.setText(officialNotification.getTitle());
                } else {
                    contentOfficalView.setText("暂无官方通知");
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ErrorResponse errorResponse = new Gson().fromJson(error, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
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
     * 最新的微博@通知
     */
    private void loadDataForWeiboat() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_weibo_at, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationAt>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationAt>>() {
            @Override
            public void onSuccess(List<WeiboNotificationAt> weiboNotificationAts) {
                if (weiboNotificationAts.size() > 0) {
                    WeiboNotificationAt weiboNotificationAt = weiboNotificationAts.get(0);
                    contentatView.setText(weiboNotificationAt.getContent());
                } else {
                    contentatView.setText("暂无@通知");
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ErrorResponse errorResponse = new Gson().fromJson(error, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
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
     * 最新的微博转发信息
     */
    private void loadDataForWeiboForward() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_weibo_forward, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationForwarding>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationForwarding>>() {
            @Override
            public void onSuccess(List<WeiboNotificationForwarding> weiboNotificationForwardings) {
                if (weiboNotificationForwardings.size() > 0) {
                    WeiboNotificationForwarding weiboNotificationForwarding = weiboNotificationForwardings.get(0);
                    contentforwardingView.setText(weiboNotificationForwarding.getWeibo().getContent());
                } else {
                    contentforwardingView.setText("暂无转发");
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {

                ErrorResponse errorResponse = new Gson().fromJson(error, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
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
     * 最新的微博评论信息
     */
    private void loadDataForWeiboComment() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_weibo_comment, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WeiboNotificationComment>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WeiboNotificationComment>>() {
            @Override
            public void onSuccess(List<WeiboNotificationComment> weiboNotificationComments) {
                if (weiboNotificationComments.size() > 0) {
                    WeiboNotificationComment weiboNotificationComment = weiboNotificationComments.get(0);
                    contentcommentView.setText(weiboNotificationComment.getWeibocomment().getContent());
                } else {
                    contentcommentView.setText("暂无评论");
                }


            }

            @Override
            public void onFailure(int statusCode, String error) {

                ErrorResponse errorResponse = new Gson().fromJson(error, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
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
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_organizer, Global.getServerHost(), UserModule.getUser().getId()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<OrganizerNotification>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<OrganizerNotification>>() {
            @Override
            public void onSuccess(List<OrganizerNotification> notificationPosts) {
                refreshView.endRefreshing();
                if (notificationPosts != null && notificationPosts.size() > 0) {
                    organizerNotificationList.clear();
                    organizerNotificationList.addAll(notificationPosts);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }


    private class MyAdapter extends AdvancedAdapter {

        @Override
        protected int getAdvanceCount() {
            return organizerNotificationList.size();
        }

        @Override
        protected void onBindAdvanceViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrganizerNotification organizerNotification = organizerNotificationList.get(position);
            Organizer organizer = organizerNotification.getOrganizer();
            ContentHolder contentHolder = (ContentHolder) holder;
            CBSGlide.with(NotificationFragment.this)
                    .load(QiniuPath.getQiniuPath(organizerNotification.getOrganizer().getAvatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(getContext()))
                    .into(contentHolder.avatarView);
            contentHolder.titleView.setText(organizerNotification.getOrganizer().getNickName());
            contentHolder.timeView.setText(F.Date.format(organizerNotification.getTimestamp(), "yyyy-MM-dd HH:mm"));
            if (ShitModule.getShit(ShitType.Notification_Organizer.getValue(), organizer.getId()) == null) {
                contentHolder.pointView.setVisibility(View.INVISIBLE);
            } else {
                contentHolder.pointView.setVisibility(View.VISIBLE);
            }
            contentHolder.itemView.setTag(organizerNotification);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
            View convertView = View.inflate(getActivity(), R.layout.item_notification, null);
            ContentHolder contentHolder = new ContentHolder(convertView);
            return contentHolder;
        }

        @Override
        public int getAdvanceViewType(int position) {
            return -1;
        }
    }

    /**
     * 组织通知条目的点击
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                OrganizerNotification organizerNotification = (OrganizerNotification) v.getTag();
                ShitModule.deleteShit(ShitType.Notification_Organizer.getValue(), organizerNotification.getOrganizer().getId());
                myAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getCBSActivity(), OrganizerNotificationsActivity.class);
                intent.putExtra("organizer", F.getGson().toJson(organizerNotification.getOrganizer()));
                getCBSActivity().startActivity(intent);
            }
        }
    };

    private class ContentHolder extends RecyclerView.ViewHolder {
        /**
         * 头像
         */
        private ImageView avatarView;
        /**
         * 推荐标签
         */
        private ImageView labelrecommendView;
        /**
         * 通知标题
         */
        private TextView titleView;
        /**
         * 通知时间
         */
        private TextView timeView;
        /**
         * 新通知小红点
         */
        private ImageView pointView;

        public ContentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.item_notification_avatar);
            labelrecommendView = itemView.findViewById(R.id.item_notification_avatar_label_recommend);
            titleView = itemView.findViewById(R.id.item_notification_titile);
            timeView = itemView.findViewById(R.id.item_notification_time);
            pointView = itemView.findViewById(R.id.item_point);
            itemView.setOnClickListener(itemClick);
        }
    }


}
