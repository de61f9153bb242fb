/*
 * Shows the home page of one account: a regular account gets a posts feed plus a profile tab, and
 * an organizer-type account gets announcements, a competition entry and member-ordering buttons.
 * The role is known only after the account is fetched by id or by nickname. onCreate starts that
 * lookup. Its success handler stores user, builds the header with displayHeader, then starts the
 * role's follow-up requests, and each of these fills the header or one of the two lists. One
 * MyAdapter draws weiboList or announcementList under the header, and negative viewtype markers
 * stand for placeholder rows. Follow and unfollow change a watch relation on the server and then
 * re-fetch the profile, so the counts and buttons match it.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.bumptech.glide.RequestManager;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSSimpleActivityResultHandler;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ModuleHandler;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserKit;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.attextview.AtTextView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.activityh5.OrganizerMemberOrderWebActivity;
import com.quatania.guguxinge.adapter.AdvancedAdapter;
import com.quatania.guguxinge.adapter.ImageAdapter;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Announcement;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.entry.Picture;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.entry.Weibo;
import com.quatania.guguxinge.entry.WeiboUser;
import com.quatania.guguxinge.permission.CaptureModuleHelper;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.ui.WrapHeightGridView;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.StatisticsUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.analytics.MobclickAgent;
import com.xys.lib_tv_fullhtml.TextViewForFullHtml;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends CBSActivity {
    /**
     * Pull-to-refresh container. Its delegate reruns the profile lookup on pull-down and pages the
     * list that is currently shown on load-more.
     */
    private BGARefreshLayout refreshView;
    /**
     * Header inflated by displayHeader for the account's role. It is added to every new MyAdapter.
     * getreservation and setOrganizerhead look up views in it, so they only work after
     * displayHeader has run.
     */
    private View headView;
    private RecyclerView noticeListView;


    private ImageView avatarView;
    private TextView nicknameView;

    private ImageView labelRecommendView;
    private ImageView labelSubtypeView;
    private ImageView officalLabelView;
    private ImageView organizerMemberView, userMemberView;
    private TextView localorganizerView;
    private TextView localuserView;
    private TextView watchnumView;
    private TextView watchednumView;
    private LinearLayout unwatchView;
    private LinearLayout watchView;
    private RelativeLayout infobackView;
    private ImageView homeImageView;
    private LinearLayout organizerNoticeVagueView;
    /**
     * Relation in which the signed-in account follows this profile. It is found by scanning the
     * profile's watched list, and its id is the one disFollow deletes. It stays null until such a
     * relation has been found.
     */
    private WatchRelation watchRelation;
    private RadioGroup tabView;

    /**
     * Profile returned by the id or nickname lookup. Its role decides which branch every adapter
     * method, the load-more callback and the follow refresh take, so all of these read it after
     * that lookup has succeeded.
     */
    private User user;
    /**
     * URL templates are filled with String.format. The server host is always the first argument,
     * and the other values follow in the order their placeholders appear.
     */
    private String url_userinfobyid = "%s/user/api/v1/users/%d/information";
    private String url_userinfobyname = "%s/user/api/v1/nicknames?nickname=%s";
    private String url_organizer_detail = "%s/user/api/v1/organizers/%d";

    /**
     * Here the page number comes before the user id, unlike url_weibos, so the arguments are host,
     * page, userid. A page holds up to 20 rows.
     */
    private String url_organizer_announcement = "%s/announcement/api/v1/announcements?pageno=%d&pagesize=20&userid=%d";
    /**
     * Arguments are host and userid. The reply lists every competition of the organizer, and there
     * is no paging.
     */
    private String url_organizer_competition = "%s/compeittion/api/v1/competitions?userid=%d";
    private String url_weibouser_detail = "%s/user/api/v1/weibousers/%d";
    /**
     * Arguments are host, userid, page. Page 0 is the first page, and each page holds up to 20
     * posts.
     */
    private String url_weibos = "%s/weibo/api/v1/users/%d/weibos?pageno=%d&pagesize=20";
    /**
     * Only the host is formatted here. The {uid} token is left in the path unchanged, and the
     * target account goes in the form body instead.
     */
    private String url_tofollow = "%s/weibo/api/v1/users/{uid}/watchrelations";
    private String url_disfollow = "%s/weibo/api/v1/users/{uid}/watchrelations/%d";
    /**
     * Argument is the organizer's userid. The reply is decoded into ReservationSetting.
     */
    private String url_reservation = "%s/reservations/api/v1/reservations/%d/setting";
    private String collectionUrl = "%s/weibo/api/v1/users/{uid}/weibocollections";
    private String uncollectionUrl = "%s/weibo/api/v1/weibocollections/%d";
    private String deleteUrl = "%s/weibo/api/v1/weibos/%d";
    /**
     * Rows for the posts tab. When the feed is empty it holds a single Weibo with viewtype -2,
     * which the adapter shows as the empty-feed row.
     */
    private List<Weibo> weiboList = new ArrayList<Weibo>();
    /**
     * Rows for an organizer. A single item with viewtype -2 means there are no announcements, and
     * a single item with viewtype -3 means the organizer has no announcement service.
     */
    private List<Announcement> announcementList = new ArrayList<Announcement>();
    private LinearLayout itemOrganizerView;
    private LinearLayout itemuserView;
    private LinearLayout showMatch;
    /**
     * Target account id. It is -1 when only a nickname was passed, and the nickname lookup then
     * replaces it with the real id, because every later request is built from this field.
     */
    private int userid;
    /**
     * Set by setOrganizerhead. The past-competitions button and the -3 placeholder row read it,
     * and both check it for null because it stays null until the organizer reply arrives.
     */
    private Organizer organizer;
    private MyAdapter myAdapter;
    private String nickname;
    /**
     * True while the profile tab is checked. The adapter then shows one profile row instead of the
     * posts, and load-more is refused.
     */
    private boolean viewtype_userinfo = false;
    private final int Result_Comment = 1;
    /**
     * Last page loaded for the list on screen. The first-page loaders reset it to 0, and each
     * successful load-more adds one, even when that page comes back empty.
     */
    private int currentPage = 0;
    /**
     * Makes the organizer-visit statistic run once per activity, even though getOrganizer runs
     * again after every refresh and every follow change.
     */
    private boolean isStatistics = false;
    /**
     * Set by getreservation. It stays false until that request succeeds with isenabled 1, and
     * until then the member-order button only shows the not-started toast.
     */
    private boolean reservationsenabled = false;
    /**
     * Set after an upload of a new avatar or home image succeeds. While it is true, a profile
     * refresh skips reloading that image from the server, so the picture just chosen stays on
     * screen.
     */
    private boolean isChangedAvatar;
    private boolean isChangedHomeImage;

    /**
     * Set by getCompetiton when it finds a current competition. It decides whether the match
     * button opens that competition or the past competitions.
     */
    private boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizer_user_home);
        refreshView = (BGARefreshLayout) findViewById(R.id.weibo_home_bgarl);
        showMatch = (LinearLayout) findViewById(R.id.organizer_user_home_show_match_ll);
        noticeListView = (RecyclerView) findViewById(R.id.organizer_user_home_rv);
        // A missing userid extra reads as -1, which is the marker for looking the account up by
        // nickname.
        userid = getIntent().getIntExtra("userid", -1);
        nickname = getIntent().getStringExtra("nickname");
        boolean flag = userid == -1;
        // At least one of the two extras is needed, and with neither the page closes. The
        // non-short-circuit & still evaluates both sides, which gives the same result as && here.
        if (TextUtils.isEmpty(nickname) & flag) {
            Toast.show("参数错误");
            this.finish();
            return;
        }
        // When both extras are present, the id wins and the nickname is ignored.
        if (userid != -1) {
            getUserById();
        } else {
            getUserByName();
        }

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, true));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Pull-down reruns the whole profile lookup. That rebuilds the header and reloads
                // the role's data and the first page of the list, and that first-page reply ends
                // the refresh animation.
                if (userid != -1) {
                    getUserById();
                } else {
                    getUserByName();
                }
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false tells the layout that nothing is being loaded. A list with fewer
                // than 10 rows is taken as complete. For example, a first page of 20 posts gives
                // size 20, so page currentPage + 1 = 1 is requested. An empty feed holds only the
                // placeholder row, size 1, so nothing is requested.
                if (!isUser(user.getRoleId())) {
                    if (announcementList.size() < 10)
                        return false;
                    getMoreAnnouncement();
                } else if (isUser(user.getRoleId())) {
                    if (weiboList.size() < 10)
                        return false;
                    // The profile tab has a single row, so the feed is not paged while it is
                    // shown.
                    if (viewtype_userinfo)
                        return false;
                    getMoreWeibos();
                }
                return true;
            }
        });
        noticeListView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Appends the next announcement page, numbered currentPage + 1. currentPage advances on every
     * successful reply, empty or not, and the adapter is only notified when rows arrived.
     */
    private void getMoreAnnouncement() {
        Request request = new CBSUserRequest(String.format(this.url_organizer_announcement, Global.getServerHost(), currentPage + 1, userid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Announcement>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Announcement>>() {
            @Override
            public void onSuccess(List<Announcement> o) {
                refreshView.endLoadingMore();
                currentPage++;
                if (o.size() > 0) {
                    announcementList.addAll(o);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                // errorInfo is parsed as the server's JSON error body so that its message can be
                // shown. The loading footer is ended after the toast in both failure paths.
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                // Ending the load here as well keeps a network exception from leaving the footer
                // spinning.
                refreshView.endLoadingMore();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Same paging as getMoreAnnouncement, but for posts. It goes through CBSUserUIRequest, which
     * is given the activity. The page number is the last argument of url_weibos.
     */
    private void getMoreWeibos() {
        Request request = new CBSUserUIRequest(this, String.format(url_weibos, Global.getServerHost(), userid, currentPage + 1));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> o) {
                refreshView.endLoadingMore();
                currentPage++;
                if (o.size() > 0) {
                    weiboList.addAll(o);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
                refreshView.endLoadingMore();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endLoadingMore();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Looks up a profile by nickname. The reply is a list, and only its first match is used. On
     * success it copies the id into userid, because every later request is built from userid, and
     * then it builds the header and starts the role's loads.
     */
    private void getUserByName() {
        Request request = new CBSUserUIRequest(this, String.format(url_userinfobyname, Global.getServerHost(), nickname));
        request.setDecoder(new GsonDecoder(new TypeToken<List<User>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<User>>() {
            @Override
            public void onSuccess(List<User> o) {
                // An empty match list means there is no such account, so the page shows a toast
                // and closes.
                if (o.size() == 0) {
                    Toast.show("该用户不存在");
                    UserHomeActivity.this.finish();
                    return;
                }
                if (o.size() > 0) {
                    UserHomeActivity.this.user = o.get(0);
                    userid = user.getId();
                    // A regular account gets the feed header, its weibo user data and the first
                    // page of posts. An organizer role gets the organizer header, its details, the
                    // announcements and the competitions.
                    if (isUser(user.getRoleId())) {
                        displayHeader(true);
                        getWeibouser();
                        getWeibo();
                    } else if (!isUser(user.getRoleId())) {
                        displayHeader(false);
                        getOrganizer();
                        getAnnouncements();
                        getCompetiton();
                    }
                }

            }

            @Override
            public void onFailure(int code, String errorInfo) {
                // An error body that is not JSON is caught and only logged. When the message
                // equals the server's user-not-found text the page closes, and for any other
                // message it stays open with the toast.
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(errorInfo, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                    if(errorResponse.getErrorMsg().equals("用户不存在")){
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onException(Request request, Exception e) {
                // A transport exception only shows a toast, and the page stays open without a
                // header.
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Same flow by id. The reply is a single User, and a null body is handled as not found.
     */
    private void getUserById() {
        Request request = new CBSUserUIRequest(this, String.format(url_userinfobyid, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<User>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<User>() {
            @Override
            public void onSuccess(User o) {
                if (o == null) {
                    Toast.show("该用户不存在");
                    UserHomeActivity.this.finish();
                    return;
                }
                // user must be stored before displayHeader and the loaders run, since the adapter
                // and the follow handlers read its role.
                user = o;
                if (isUser(o.getRoleId())) {
                    displayHeader(true);
                    getWeibouser();
                    getWeibo();
                } else if (!isUser(o.getRoleId())) {
                    displayHeader(false);
                    getOrganizer();
                    getAnnouncements();
                    getCompetiton();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(errorInfo, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                    if(errorResponse.getErrorMsg().equals("用户不存在")){
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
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
     * Inflates the header layout for the role, binds its views into fields, wires the header
     * buttons, and installs a fresh MyAdapter that carries the header. It runs again on each
     * profile refresh, so every refresh replaces the header and the adapter. setWeiboUser or
     * setOrganizerhead then fills the new views.
     */
    private void displayHeader(boolean isUser) {
        if (isUser) {
            headView = View.inflate(UserHomeActivity.this, R.layout.item_user_home_top, null);
        } else {
            headView = View.inflate(UserHomeActivity.this, R.layout.item_organizer_home_top, null);
        }
        infobackView = (RelativeLayout) headView.findViewById(R.id.item_home_header_background);
        organizerNoticeVagueView = (LinearLayout) headView.findViewById(R.id.item_organizer_home_vague);
        WindowManager wm = this.getWindowManager();


        double width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        // The background is sized to the screen width divided by 1.8. A 1080 px wide screen gives
        // 1080 / 1.8 = 600 px of height.
        infobackView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (width / 1.8)));
        watchView = (LinearLayout) headView.findViewById(R.id.item_watch);
        unwatchView = (LinearLayout) headView.findViewById(R.id.item_unwathch);
        avatarView = (ImageView) headView.findViewById(R.id.item_home_header_avatar);
        nicknameView = (TextView) headView.findViewById(R.id.item_home_header_nickname);
        labelRecommendView = (ImageView) headView.findViewById(R.id.item_home_header_label_recommend);
        labelSubtypeView = (ImageView) headView.findViewById(R.id.item_home_header_label_subtype);
        officalLabelView = (ImageView) headView.findViewById(R.id.item_home_header_label_offical);
        localorganizerView = (TextView) headView.findViewById(R.id.item_home_organizer_location);
        localuserView = (TextView) headView.findViewById(R.id.item_home_user_location);
        watchnumView = (TextView) headView.findViewById(R.id.item_home_header_watchNum);
        watchednumView = (TextView) headView.findViewById(R.id.item_home_header_watchedNum);
        itemOrganizerView = (LinearLayout) headView.findViewById(R.id.item_home_header_organizer);
        itemuserView = (LinearLayout) headView.findViewById(R.id.item_weibo_home_user_ll);
        tabView = (RadioGroup) headView.findViewById(R.id.item_weibo_home_tab);
        homeImageView = (ImageView) headView.findViewById(R.id.item_homeimage);
        organizerMemberView = (ImageView) headView.findViewById(R.id.item_organizer_member_iv);
        // Switching tabs builds a new adapter instead of only notifying the old one, so holders
        // are created again for the new mode. The same header view is moved to the new adapter.
        tabView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.item_weibo_home_tab_moments:
                        viewtype_userinfo = false;
                        myAdapter = new MyAdapter();
                        myAdapter.addHeaderView(headView);
                        noticeListView.setAdapter(myAdapter);
                        break;
                    case R.id.item_weibo_home_tab_userinfo:
                        viewtype_userinfo = true;
                        myAdapter = new MyAdapter();
                        myAdapter.addHeaderView(headView);
                        noticeListView.setAdapter(myAdapter);
                        break;
                }
            }
        });
        // Opens the organizer detail page for the account being viewed.
        headView.findViewById(R.id.item_organizer_home_todetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHomeActivity.this, OrganizerDetailActivity.class);
                intent.putExtra("userid", userid);
                startActivity(intent);
            }
        });

        // Member ordering opens only after getreservation has reported it enabled, and only for a
        // signed-in account. Otherwise the button starts login, with a result handler that does
        // nothing on return.
        headView.findViewById(R.id.item_organizer_home_tomoments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!reservationsenabled) {
                    Toast.show("会员预定暂未开始，敬请期待");
                    return;
                }
                MobclickAgent.onEvent(UserHomeActivity.this, "OrgHomeMoment");
                if (UserModule.getUser() != null) {
                    Intent intent = new Intent(UserHomeActivity.this, OrganizerMemberOrderWebActivity.class);
                    intent.putExtra("userid", userid);
                    startActivity(intent);
                } else {
                    UserModuleUI.login(UserHomeActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }
            }
        });
        // Past competitions open only for a signed-in account whose membershipid is bojin, and
        // only once organizer has loaded. Other signed-in accounts get a dialog whose confirm
        // button opens the membership page.
        headView.findViewById(R.id.item_organizer_home_tobefore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue() && organizer != null) {
                        Intent intent = new Intent(UserHomeActivity.this, OrganizerBeforeCompetitionActivity.class);
                        intent.putExtra("id", organizer.getId());
                        intent.putExtra("name", organizer.getNickName());
                        startActivity(intent);
                    } else {
                        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                        confirmDialogFragment.setTitle("提示").setContent("请开通【铂金会员】，查看历史比赛").setCancel(true).setsubmitMsg("查看会员权益")
                                .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConfirm(CBSDialogFragment dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(UserHomeActivity.this, MemberWebActivity.class);
                                        startActivity(intent);
                                    }
                                });
                        confirmDialogFragment.show(UserHomeActivity.this.getSupportFragmentManager(), "confirm");
                    }
                } else {
                    UserModuleUI.login(UserHomeActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }
            }
        });
        // The score live list needs a signed-in account, and signed-out taps start login.
        headView.findViewById(R.id.item_organizer_home_toscorelive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    Intent intent = new Intent(UserHomeActivity.this, ScoreLiveListActivity.class);
                    startActivity(intent);
                } else {
                    UserModuleUI.login(UserHomeActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                        }
                    });
                }
            }
        });
        headView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The follow and fans lists get the profile's userid and are started through
        // UserModuleUI.startActivity, not through startActivity directly.
        headView.findViewById(R.id.item_home_header_tofollowlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHomeActivity.this, MomentsFollowActivity.class);
                intent.putExtra("userid", userid);
                UserModuleUI.startActivity(UserHomeActivity.this, intent);
            }
        });

        headView.findViewById(R.id.item_home_header_tofanslist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserHomeActivity.this, MomentsFansActivity.class);
                intent.putExtra("userid", userid);
                UserModuleUI.startActivity(UserHomeActivity.this, intent);
            }
        });
        // The adapter is installed at the end, so the header shows before any list data returns.
        // The loaders later fill the lists and notify this adapter.
        myAdapter = new MyAdapter();
        myAdapter.addHeaderView(headView);
        noticeListView.setAdapter(myAdapter);
    }

    /**
     * Fetches the images, role and follow lists of a regular account and hands them to
     * setWeiboUser. It is also the refresh step after a follow or unfollow on such an account.
     */
    private void getWeibouser() {
        Request request = new CBSUserRequest(String.format(url_weibouser_detail, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<WeiboUser>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<WeiboUser>() {
            @Override
            public void onSuccess(final WeiboUser weibouser) {
                setWeiboUser(weibouser);
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                try {
                    Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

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
     * Fills the regular-account header from a WeiboUser. It returns early once the activity is
     * finishing, so a late reply does not touch the closing screen.
     */
    private void setWeiboUser(final WeiboUser weibouser) {
        if (isFinishing()) {
            return;
        }
        if (!isChangedHomeImage) {
            CBSGlide.with(this).placeholder(R.drawable.background_weibo_home_user)
                    .load(QiniuPath.getQiniuPath(weibouser.getHomeImage())).error(R.mipmap.background_weibo_home_user).into(homeImageView);
        }
        organizerMemberView.setVisibility(View.VISIBLE);
        // The avatar frame is chosen by the account's membershipid. huangjin gives the hj frame,
        // bojin gives the bj frame, and any other value gives the dz frame.
        int itemres = (user.getMembershipid() == UserMemberType.huangjin.getValue() ? R.mipmap.bg_userhome_header_avatar_hj : (user.getMembershipid() == UserMemberType.bojin.getValue() ? R.mipmap.bg_userhome_header_avatar_bj : R.mipmap.bg_userhome_header_avatar_dz));
        Glide.with(this).load(itemres).asBitmap().into(organizerMemberView);
        itemOrganizerView.setVisibility(View.GONE);
        // Both follow buttons are reset before the scan below, so a refresh after unfollowing
        // shows follow again. On one's own page the follow button stays hidden.
        watchView.setVisibility(View.VISIBLE);
        unwatchView.setVisibility(View.GONE);
        if (UserModule.getUser() != null && userid == UserModule.getUser().getId()) {
            watchView.setVisibility(View.GONE);
        }
        final List<WatchRelation> watchedlist = weibouser.getWatchedlist();
        List<WatchRelation> watchlist = weibouser.getWatchlist();
        // Scans the accounts that watch this profile for the signed-in account. A match swaps in
        // the unfollow button and keeps the relation for disFollow. The labeled break leaves the
        // whole block at the first match. When signed out, the scan is skipped.
        out:
        if (UserModule.getUser() != null) {
            for (WatchRelation watchRelation : watchedlist) {
                if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                    unwatchView.setVisibility(View.VISIBLE);
                    watchView.setVisibility(View.GONE);
                    this.watchRelation = watchRelation;
                    break out;
                }
            }
        }
        // When signed out, follow starts login and, on RESULT_OK, reruns this method with the same
        // data so the buttons match the new account. When signed in, it posts the follow.
        watchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UserHomeActivity.this, "OrgHomeWatch");
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(UserHomeActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                setWeiboUser(weibouser);
                            }
                        }
                    });
                } else {
                    tofollow();
                }
            }
        });
        // Unfollow asks for confirmation in a dialog, and only its confirm button calls disFollow.
        unwatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UserHomeActivity.this, "OrgHomeWatch");
                ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("提示");
                confirmDialogFragment.setContent("确定不再关注该用户");
                confirmDialogFragment.setCancel(true);
                confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        disFollow();
                    }
                });
                confirmDialogFragment.show(UserHomeActivity.this.getSupportFragmentManager(), "confirm");
            }
        });
        // The avatar is reloaded from the server only if no new avatar was uploaded during this
        // activity.
        if (!isChangedAvatar) {
            CBSGlide.with(UserHomeActivity.this).load(
                    QiniuPath.getQiniuPath(weibouser.getAvatar())).
                    placeholder(R.mipmap.icon_default_avatar_big).
                    error(R.mipmap.icon_default_avatar_big).
                    transform(new GlideCircleTransform(UserHomeActivity.this)).
                    into(avatarView);
        }
        nicknameView.setText(weibouser.getNickName());
        // The normal role shows a sex icon in the recommend slot: sex 0 gives the female icon and
        // any other value the male one. Every other role shows the official label instead.
        if (weibouser.getRoleId() == UserRoleidType.nomal.getValue()) {
            labelRecommendView.setVisibility(View.VISIBLE);
            labelRecommendView.setImageResource((weibouser.getSex() == 0 ? R.mipmap.icon_sex_female_big : R.mipmap.icon_sex_man_big));
        } else {
            officalLabelView.setVisibility(View.VISIBLE);
        }
        // The counts are the sizes of the two lists in this reply. After a follow change they are
        // refreshed by re-fetching the profile.
        watchnumView.setText("" + watchlist.size());
        watchednumView.setText("" + watchedlist.size());
        itemuserView.setVisibility(View.VISIBLE);
        // On one's own page, the avatar opens capture at the configured avatar size. The result
        // shows at once, then it is decoded from its file path and uploaded, and only a successful
        // upload sets isChangedAvatar. On another account's page, or when signed out, it opens the
        // full-size photo.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    if (user.getId() == UserModule.getUser().getId()) {
                        CaptureModuleHelper.capture(UserHomeActivity.this,
                                UserKit.getUISetting().getAvatarWidth(),
                                UserKit.getUISetting().getAvatarHeight(),
                                new CBSSimpleActivityResultHandler() {
                                    @Override
                                    public void onSuccess(int code, Intent data) {
                                        final Uri resultUri = data.getData();
                                        Glide.with(UserHomeActivity.this).load(resultUri)
                                                .transform(new GlideCircleTransform(UserHomeActivity.this))
                                                .into(avatarView);
                                        UserModule.setUserAvatar(BitmapFactory.decodeFile(resultUri.getPath()), new ModuleHandler<User>() {
                                            @Override
                                            public void onSuccess(User data) {
                                                Toast.show("设置成功");
                                                isChangedAvatar = true;
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMessage) {
                                                Toast.show("设置失败");
                                            }

                                            @Override
                                            public void onException(Exception e) {
                                                Toast.show("设置失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel(int code, Intent data) {

                                    }
                                });
                    } else {
                        Intent intent = new Intent(UserHomeActivity.this, PhotoActivity.class);
                        intent.putExtra("imageUrl", weibouser.getAvatar());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(UserHomeActivity.this, PhotoActivity.class);
                    intent.putExtra("imageUrl", weibouser.getAvatar());
                    startActivity(intent);
                }
            }
        });
        // Same capture-and-upload flow for the home image, at the configured home size. It only
        // acts on one's own page, and other taps do nothing.
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    if (user.getId() == UserModule.getUser().getId()) {
                        CaptureModuleHelper.capture(UserHomeActivity.this,
                                UserKit.getUISetting().getHomeWidth(),
                                UserKit.getUISetting().getHomeHeight(),
                                new CBSSimpleActivityResultHandler() {
                                    @Override
                                    public void onSuccess(int code, Intent data) {
                                        final Uri resultUri = data.getData();
                                        Glide.with(UserHomeActivity.this).load(resultUri)
                                                .into(homeImageView);
                                        UserModule.setUserHomeImage(BitmapFactory.decodeFile(resultUri.getPath()), new ModuleHandler<User>() {
                                            @Override
                                            public void onSuccess(User data) {
                                                Toast.show("设置成功");
                                                isChangedHomeImage = true;
                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                Toast.show("设置失败");
                                            }

                                            @Override
                                            public void onException(Exception e) {
                                                Toast.show("设置失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel(int code, Intent data) {

                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Deletes the stored relation by its id. Without a stored relation it only shows a failure
     * toast. After success, the role's profile loader reruns to refresh the counts and buttons.
     */
    private void disFollow() {
        if (watchRelation == null) {
            Toast.show("取消关注失败");
            return;
        }
        Request request = new CBSUserUIRequest(this, String.format(url_disfollow, Global.getServerHost(), watchRelation.getId()));
        request.delete();
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object o) {
                Toast.show("取消关注");
                if (!isUser(user.getRoleId())) {
                    getOrganizer();
                } else if (isUser(user.getRoleId())) {
                    getWeibouser();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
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
     * Posts a follow whose rightuserid is the account being viewed. After success, the role's
     * profile loader reruns, so the unfollow button appears through the watched-list scan.
     */
    private void tofollow() {
        Request request = new CBSUserUIRequest(this, String.format(url_tofollow, Global.getServerHost()));
        request.post(
                new FormEncodingBuilder()
                        .add("rightuserid", "" + userid).build()
        );
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object o) {
                Toast.show("关注成功");
                if (!isUser(user.getRoleId())) {
                    getOrganizer();
                } else if (isUser(user.getRoleId())) {
                    getWeibouser();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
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
     * Loads page 0 of the posts and replaces the list. currentPage goes back to 0, so the next
     * load-more asks for page 1. An empty reply becomes one -2 placeholder row, and that single
     * row also keeps load-more from running.
     */
    private void getWeibo() {
        Request request = new CBSUserUIRequest(this, String.format(url_weibos, Global.getServerHost(), userid, 0));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Weibo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Weibo>>() {
            @Override
            public void onSuccess(List<Weibo> o) {
                // This first-page reply ends the pull-down refresh started by the delegate.
                refreshView.endRefreshing();
                currentPage = 0;
                weiboList.clear();
                if (o.size() > 0) {
                    weiboList.addAll(o);
                } else {
                    Weibo weibo = new Weibo();
                    weibo.setViewtype(-2);
                    weiboList.add(weibo);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endRefreshing();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * Day key of a post in yyyy-MM-dd form, used to group the feed by day.
     */
    public String getSectionForPosition(int position) {
        return F.Date.format(weiboList.get(position).getTimestamp(), "yyyy-MM-dd");
    }

    /**
     * Returns the first index whose post falls on the given day, or -1. Binding shows the day and
     * month only on a row that is the first of its day. For example, if rows 0 and 1 share a day,
     * both calls return 0, so only row 0 shows the date. Each call scans from the start of the
     * list.
     */
    public int getPositionForSection(String sectionTemp) {
        for (int i = 0; i < weiboList.size(); i++) {
            String sortStr = F.Date.format(weiboList.get(i).getTimestamp(), "yyyy-MM-dd");
            if (sortStr.equals(sectionTemp)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the organizer details into the header and also rechecks the reservation setting, so
     * both are refreshed after pull-down and after follow changes.
     */
    private void getOrganizer() {
        if (!isStatistics) {
            StatisticsUtils.organizerHome(userid);
            isStatistics = true;
        }
        Request request = new CBSUserRequest(String.format(url_organizer_detail, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<Organizer>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Organizer>() {
            @Override
            public void onSuccess(Organizer o) {
                setOrganizerhead(o);
                // The adapter is notified after the header is filled, because the -3 row shows the
                // organizer's phone, which is only known now.
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
        getreservation();
    }

    /**
     * Reads whether member ordering is open. A value of 1 enables the button and shows the hot
     * badge, and any other value disables it and hides the badge. Failures and exceptions are
     * ignored, which leaves the previous state.
     */
    private void getreservation() {
        Request request = new CBSUserRequest(String.format(url_reservation, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<ReservationSetting>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ReservationSetting>() {
            @Override
            public void onSuccess(ReservationSetting o) {
                // Looks the badge up in the current header, so this reply must arrive after
                // displayHeader has run.
                ImageView imageView = (ImageView) headView.findViewById(R.id.item_organizer_home_memberorder_hot);
                if (o.getIsenabled() == 1) {
                    reservationsenabled = true;
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    reservationsenabled = false;
                    imageView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int code, String errorInfo) {

            }

            @Override
            public void onException(Request request, Exception e) {

            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the organizer header: images, membership frame, follow state, labels, location, counts
     * and the image-change handlers. It stores organizer first, so the header buttons and the
     * adapter can use it.
     */
    private void setOrganizerhead(final Organizer organizer) {
        if (isFinishing()) {
            return;
        }
        this.organizer = organizer;
        if (!isChangedHomeImage) {
            CBSGlide.with(this).placeholder(R.drawable.background_weibo_home_user)
                    .load(QiniuPath.getQiniuPath(organizer.getHomeImage())).error(R.mipmap.background_weibo_home_organizer).into(homeImageView);
        }
        organizerMemberView.setVisibility(View.VISIBLE);

        // Same membershipid mapping as for regular accounts, but with the organizer frames:
        // huangjin gives hj, bojin gives bj, and any other value gives dz.
        int itemres = (organizer.getMembershipid() == UserMemberType.huangjin.getValue() ? R.mipmap.bg_organizerhome_header_avatar_hj : (organizer.getMembershipid() == UserMemberType.bojin.getValue() ? R.mipmap.bg_organizerhome_header_avatar_bj : R.mipmap.bg_organizerhome_header_avatar_dz));
        Glide.with(this).load(itemres).asBitmap().into(organizerMemberView);
        itemOrganizerView.setVisibility(View.VISIBLE);
        watchView.setVisibility(View.VISIBLE);
        unwatchView.setVisibility(View.GONE);
        if (UserModule.getUser() != null && userid == UserModule.getUser().getId()) {
            watchView.setVisibility(View.GONE);
        }
        final List<WatchRelation> watchedlist = organizer.getWatchedlist();
        List<WatchRelation> watchlist = organizer.getWatchlist();

        // Same follow scan as in setWeiboUser, but the sign-in check is made for each element. An
        // empty watched list leaves the follow button showing.
        for (WatchRelation watchRelation : watchedlist) {
            if (UserModule.getUser() != null && watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                unwatchView.setVisibility(View.VISIBLE);
                watchView.setVisibility(View.GONE);
                this.watchRelation = watchRelation;
                break;
            }
        }
        watchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(UserHomeActivity.this, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // After a successful login, it reruns with the same organizer so
                                // the follow state reflects the new account.
                                setOrganizerhead(organizer);
                            }
                        }
                    });
                } else {
                    tofollow();
                }
            }
        });
        unwatchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                confirmDialogFragment.setTitle("提示");
                confirmDialogFragment.setContent("确定不再关注该主办方");
                confirmDialogFragment.setCancel(true);
                confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        disFollow();
                    }
                });
                confirmDialogFragment.show(UserHomeActivity.this.getSupportFragmentManager(), "confirm");
            }
        });
        if (!isChangedAvatar) {
            CBSGlide.with(UserHomeActivity.this).load(
                    QiniuPath.getQiniuPath(organizer.getAvatar())).
                    placeholder(R.mipmap.icon_default_avatar_big).
                    error(R.mipmap.icon_default_avatar_big).
                    transform(new GlideCircleTransform(UserHomeActivity.this)).
                    into(avatarView);
        }
        // Organizer headers always show the official label.
        officalLabelView.setVisibility(View.VISIBLE);
        nicknameView.setText(organizer.getNickName());
        // The recommend label is shown only for superior organizers. The branch below overrides
        // the first setVisibility call.
        labelRecommendView.setVisibility(View.VISIBLE);
        if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
            labelRecommendView.setVisibility(View.VISIBLE);
        } else {
            labelRecommendView.setVisibility(View.GONE);
        }
        // The subtype picks the tag image. Six Loft and Club season combinations each have their
        // own image, and any other value falls back to the association tag.
        if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
        } else {
            labelSubtypeView.setImageResource(R.mipmap.tag_organizer_association);
        }

        // Organizer pages show the province row, and regular pages leave it hidden.
        headView.findViewById(R.id.item_weibo_home_organizer_location).setVisibility(View.VISIBLE);
        localorganizerView.setText(organizer.getProvince());
        watchnumView.setText("" + watchlist.size());
        watchednumView.setText("" + watchedlist.size());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    if (user.getId() == UserModule.getUser().getId()) {
                        CaptureModuleHelper.capture(UserHomeActivity.this,
                                UserKit.getUISetting().getAvatarWidth(),
                                UserKit.getUISetting().getAvatarHeight(),
                                new CBSSimpleActivityResultHandler() {
                                    @Override
                                    public void onSuccess(int code, Intent data) {
                                        final Uri resultUri = data.getData();
                                        Glide.with(UserHomeActivity.this).load(resultUri)
                                                .transform(new GlideCircleTransform(UserHomeActivity.this))
                                                .into(avatarView);
                                        UserModule.setUserAvatar(BitmapFactory.decodeFile(resultUri.getPath()), new ModuleHandler<User>() {
                                            @Override
                                            public void onSuccess(User data) {
                                                Toast.show("设置成功");
                                                isChangedAvatar = true;
                                            }

                                            @Override
                                            public void onFailure(int errorCode, String errorMessage) {
                                                Toast.show("设置失败");
                                            }

                                            @Override
                                            public void onException(Exception e) {
                                                Toast.show("设置失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel(int code, Intent data) {

                                    }
                                });
                    } else {
                        Intent intent = new Intent(UserHomeActivity.this, PhotoActivity.class);
                        intent.putExtra("imageUrl", organizer.getAvatar());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(UserHomeActivity.this, PhotoActivity.class);
                    intent.putExtra("imageUrl", organizer.getAvatar());
                    startActivity(intent);
                }
            }
        });
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() != null) {
                    if (user.getId() == UserModule.getUser().getId()) {
                        CaptureModuleHelper.capture(UserHomeActivity.this,
                                UserKit.getUISetting().getHomeWidth(),
                                UserKit.getUISetting().getHomeHeight(),
                                new CBSSimpleActivityResultHandler() {
                                    @Override
                                    public void onSuccess(int code, Intent data) {
                                        final Uri resultUri = data.getData();
                                        Glide.with(UserHomeActivity.this).load(resultUri)
                                                .into(homeImageView);
                                        UserModule.setUserHomeImage(BitmapFactory.decodeFile(resultUri.getPath()), new ModuleHandler<User>() {
                                            @Override
                                            public void onSuccess(User data) {
                                                Toast.show("设置成功");
                                                isChangedHomeImage = true;
                                            }

                                            @Override
                                            public void onFailure(int code, String message) {
                                                Toast.show("设置失败");
                                            }

                                            @Override
                                            public void onException(Exception e) {
                                                Toast.show("设置失败");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel(int code, Intent data) {

                                    }
                                });
                    }
                }
            }
        });
        // The vague notice overlay is shown for the three vip roles, gold, pt and diamond, and
        // hidden for the other organizer roles.
        if (isVip(user.getRoleId())) {
            organizerNoticeVagueView.setVisibility(View.VISIBLE);
        } else {
            organizerNoticeVagueView.setVisibility(View.GONE);
        }
    }


    /**
     * Loads page 0 of the announcements and replaces the list. Vip roles get the real rows, or one
     * -2 placeholder when there are none. Other organizer roles get the reply discarded and one -3
     * row shown, which displays the organizer's phone if it is known.
     */
    private void getAnnouncements() {
        Request request = new CBSUserRequest(String.format(this.url_organizer_announcement, Global.getServerHost(), 0, userid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Announcement>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Announcement>>() {
            @Override
            public void onSuccess(List<Announcement> o) {
                refreshView.endRefreshing();
                // currentPage goes back to 0, so the next load-more asks for page 1.
                currentPage = 0;
                announcementList.clear();
                if (isVip(user.getRoleId())) {
                    if (o.size() > 0) {
                        announcementList.addAll(o);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        Announcement announcement = new Announcement();
                        announcement.setViewtype(-2);
                        announcementList.add(announcement);
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    Announcement announcement = new Announcement();
                    announcement.setViewtype(-3);
                    announcementList.add(announcement);
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                refreshView.endRefreshing();
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Finds the first competition that is valid (isvalid 1) and in state New, SG or Playing, then
     * shows the match button. With a match, the button opens that competition's detail. With none,
     * it opens the organizer's past competitions using the user's id and nickname.
     */
    private void getCompetiton() {
        Request request = new CBSUserRequest(String.format(this.url_organizer_competition, Global.getServerHost(), userid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {
            @Override
            public void onSuccess(List<Competition> o) {
                Competition isplay = null;
                for (Competition competition : o) {
                    if (competition.getIsvalid() == 1 && (competition.getCompetitionstatus() == CompetitionState.New.getValue() || competition.getCompetitionstatus() == CompetitionState.SG.getValue() || competition.getCompetitionstatus() == CompetitionState.Playing.getValue())) {
                        isPlaying = true;
                        isplay = competition;
                        break;
                    }
                }
                // The match button is shown whether or not a current competition was found. Only
                // its target differs.
                showMatch.setVisibility(View.VISIBLE);
                final Competition finalIsplay = isplay;
                findViewById(R.id.organizer_user_home_show_match_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(UserHomeActivity.this, "OrgHomeComp");
                        if (isPlaying) {
                            Intent intent = new Intent(UserHomeActivity.this, CompetitionDetailWebActivity.class);
                            intent.putExtra("id", finalIsplay.getId());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(UserHomeActivity.this, OrganizerBeforeCompetitionActivity.class);
                            intent.putExtra("id", user.getId());
                            intent.putExtra("name", user.getNickName());
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String errorInfo) {
                Toast.show(new Gson().fromJson(errorInfo, ErrorResponse.class).getErrorMsg());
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
     * The row listeners read their target from the view tag set during binding. A null tag marks a
     * placeholder or deleted row, and the tap is then ignored.
     */
    private View.OnClickListener announcementClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null)
                return;
            Announcement announcement = (Announcement) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, OrganizerAnnouncementActivity.class);
            intent.putExtra("subjectId", announcement.getId());
            startActivity(intent);
        }
    };

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, NewsDiscussionListActivity.class);
            intent.putExtra("subjectId", weibo.getNewsid());
            startActivity(intent);
        }
    };

    /**
     * The video path comes from the first picture entry, which is where video posts keep their
     * file.
     */
    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, VideoPlayActivity.class);
            intent.putExtra("path", QiniuPath.getQiniuPath(weibo.getPictures().get(0).getUrl()));
            startActivity(intent);
        }
    };
    private View.OnClickListener topiclabelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, MomentsTopicDetailActivity.class);
            intent.putExtra("subjectId", weibo.getWeibotopic().getId());
            startActivity(intent);
        }
    };


    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null)
                return;
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId", weibo.getId());
            startActivity(intent);
        }
    };
    /**
     * Handles taps on a post's text. onHref treats the link text as a nickname and opens another
     * home page looked up by that name.
     */
    private TextViewForFullHtml.OnClickListener contentClick = new TextViewForFullHtml.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {

                return;
            }
            Weibo weibo = (Weibo) v.getTag();
            Intent intent = new Intent(UserHomeActivity.this, MomentsDetailActivity.class);
            intent.putExtra("subjectId", weibo.getId());
            startActivity(intent);
        }

        @Override
        public void onHref(View view, String href) {
            if (view.getTag() == null) {
                return;
            }
            Intent intent = new Intent(UserHomeActivity.this, UserHomeActivity.class);
            intent.putExtra("nickname", href);
            startActivity(intent);
        }
    };

    /**
     * Draws the rows under the header from weiboList or announcementList, depending on the
     * account's role and the checked tab. The header is added through addHeaderView. View type -1
     * marks a normal row, and -2 and -3 mark placeholders.
     */
    private class MyAdapter extends AdvancedAdapter {

        // -2: empty placeholder item, -3: organizer without announcement service
        @Override
        public int getAdvanceViewType(int position) {
            // Organizer rows return their -2 or -3 marker. A feed placeholder returns -2 only in
            // the posts tab. Every other row, including the whole profile tab, is -1.
            if (!isUser(user.getRoleId())) {
                if (announcementList.get(position).getViewtype() == -2
                        || announcementList.get(position).getViewtype() == -3) {
                    return announcementList.get(position).getViewtype();
                }
            } else if (isUser(user.getRoleId()))
                if (!viewtype_userinfo && weiboList.get(position).getViewtype() == -2) {
                    return weiboList.get(position).getViewtype();
                }
            return -1;
        }

        @Override
        protected int getAdvanceCount() {
            // Organizers count their announcement rows. Regular accounts count one row in the
            // profile tab and the post rows otherwise.
            if (!isUser(user.getRoleId())) {
                return announcementList.size();
            } else if (isUser(user.getRoleId()))
                if (viewtype_userinfo) {
                    return 1;
                } else
                    return weiboList.size();
            return 0;
        }

        @Override
        protected void onBindAdvanceViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (!isUser(user.getRoleId())) {
                Announcement announcement = announcementList.get(position);
                if (announcement.getViewtype() == -2) {
                    ((NoneHolder) holder).descView.setText("主办方还未发布公告");
                } else if (announcement.getViewtype() == -3) {
                    // The phone is filled in only once the organizer has loaded with a non-empty
                    // phone. Otherwise the layout's own text stays.
                    if (organizer != null && !TextUtils.isEmpty(organizer.getPhone())) {
                        ((NotVipHolder) holder).tipView.setText(String.format("该主办方未开通公告服务，\n请联系：%s", organizer.getPhone()));
                    }
                } else {
                    AnnouncementHolder announcementHolder = (AnnouncementHolder) holder;
                    if (announcement.getIstop() == 1) {
                        announcementHolder.labelTopView.setVisibility(View.VISIBLE);
                    } else {
                        announcementHolder.labelTopView.setVisibility(View.GONE);
                    }
                    announcementHolder.titleView.setText(announcement.getTitle());
                    announcementHolder.timeView.setText(F.Date.format(announcement.getTimestamp(), "yyyy-MM-dd HH:mm"));
                    announcementHolder.readcountView.setText("" + announcement.getReadcount());
                    // The tag lets announcementClick open this announcement.
                    holder.itemView.setTag(announcement);
                }
            } else if (isUser(user.getRoleId())) {
                if (viewtype_userinfo) {
                    UserInfoHolder userInfoHolder = ((UserInfoHolder) holder);
                    if (TextUtils.isEmpty(user.getExtra_2())) {
                        userInfoHolder.extra2View.setText("暂无简介");
                    } else {
                        userInfoHolder.extra2View.setText(user.getExtra_2());
                    }
                    if (TextUtils.isEmpty(user.getExtra_3())) {
                        userInfoHolder.extra3View.setText("暂无联系电话");
                    } else {
                        // Phone numbers may be split by full-width or ASCII commas, and they are
                        // shown one per line with blank entries skipped. For example, "123，456,
                        // ,789" becomes 123,456, ,789 after replacement, splits into 123 / 456 /
                        // blank / 789, and is shown as 123, 456 and 789 on three lines.
                        String extra3 = user.getExtra_3().replaceAll("，", ",");
                        String[] extra3s = extra3.split(",");
                        String text = "";
                        for (int i = 0; i < extra3s.length; i++) {
                            if (i > 0 && extra3s[i].trim().length() > 0) {
                                text += "\n";
                            }
                            if (extra3s[i].trim().length() > 0) {
                                text += extra3s[i].trim();
                            }
                        }
                        userInfoHolder.extra3View.setText(text);
                    }

                    if (TextUtils.isEmpty(user.getExtra_4())) {
                        userInfoHolder.locationView.setText("暂无详细地址");
                    } else {
                        userInfoHolder.locationView.setText(user.getExtra_4());
                    }
                } else {
                    final Weibo orgin;
                    // The empty-feed row only gets its text, and it has no tags or post fields.
                    final Weibo weibo = weiboList.get(position);
                    if (weibo.getViewtype() == -2) {
                        ((NoneHolder) holder).descView.setText("该用户还未发表过鸽友圈");
                        return;
                    }
                    WeiboHolder weiboHolder = (WeiboHolder) holder;
                    orgin = weibo.getOrigin();
                    // The date column appears only on the first post of each day.
                    String sectionForPosition = getSectionForPosition(position);
                    if (position == getPositionForSection(sectionForPosition)) {
                        weiboHolder.dayView.setVisibility(View.VISIBLE);
                        weiboHolder.monthView.setVisibility(View.VISIBLE);
                        // In the yyyy-MM-dd key, substring(8, 10) is the day and substring(5, 7)
                        // is the month.
                        weiboHolder.dayView.setText(sectionForPosition.substring(8, 10));
                        weiboHolder.monthView.setText(sectionForPosition.substring(5, 7) + "月");
                    } else {
                        weiboHolder.dayView.setVisibility(View.GONE);
                        weiboHolder.monthView.setVisibility(View.GONE);
                    }


                    // A post with isvalid 1 is drawn in full. Any other value shows the deleted
                    // text and clears every tag.
                    if (weibo.getIsvalid() == 1) {
                        weiboHolder.contentView.loadContent(weibo.getContent());
                        if (!TextUtils.isEmpty(weibo.getContent())) {
                            weiboHolder.contentView.setVisibility(View.VISIBLE);
                        } else {
                            weiboHolder.contentView.setVisibility(View.GONE);
                        }
                        // weibotype 2 is a shared news item. Its title and image are shown, and
                        // the image is loaded through QiniuUrlLoader with a LimitShortUrl.
                        if (weibo.getWeibotype() == 2) {
                            weiboHolder.shareTitleView.setText(weibo.getNewstitle());
                            RequestManager.ImageModelRequest request = Glide.with(UserHomeActivity.this).using(new QiniuUrlLoader(UserHomeActivity.this));
                            String qiniuPath = QiniuPath.getQiniuPath(weibo.getNewsimage());
                            request.load(new LimitShortUrl(qiniuPath))
                                    .into(weiboHolder.shareImageView);
                            weiboHolder.shareView.setVisibility(View.VISIBLE);
                        } else {
                            weiboHolder.shareView.setVisibility(View.GONE);
                        }
                        // The topic label appears only on original posts, not on reposts, and only
                        // when a topic id and a topic object are both present.
                        if (weibo.getWeibotopicid() != 0 && weibo.getWeibotopic() != null && weibo.getOrigin() == null) {
                            weiboHolder.topiclabelView.setText("来自于活动:" + weibo.getWeibotopic().getTitle());
                            weiboHolder.topiclabelView.setVisibility(View.VISIBLE);
                            weiboHolder.topiclabelView.setTag(weibo);
                        } else {
                            weiboHolder.topiclabelView.setText("");
                            weiboHolder.topiclabelView.setVisibility(View.GONE);
                            weiboHolder.topiclabelView.setTag(null);
                        }


                        // weibotype 1 with pictures shows a video preview from the first entry,
                        // weibotype 0 with pictures shows the image grid, and anything else hides
                        // both.
                        ArrayList<Picture> mImageList = new ArrayList<Picture>();
                        mImageList.addAll(weibo.getPictures());
                        if (weibo.getWeibotype() == 1 && mImageList.size() > 0) {
                            weiboHolder.imagesView.setVisibility(View.GONE);
                            weiboHolder.videoView.setVisibility(View.VISIBLE);
                            Glide.with(UserHomeActivity.this).load(QiniuPath.getQiniuVideoPrePath(mImageList.get(0).getUrl())).into(weiboHolder.videopreView);
                        } else if (weibo.getWeibotype() == 0 && mImageList.size() > 0) {
                            weiboHolder.videoView.setVisibility(View.GONE);
                            weiboHolder.imagesView.setVisibility(View.VISIBLE);
                            weiboHolder.imagesView.setAdapter(new ImageAdapter(UserHomeActivity.this, mImageList, weibo.getContent(), true));
                        } else {
                            weiboHolder.imagesView.setVisibility(View.GONE);
                            weiboHolder.videoView.setVisibility(View.GONE);
                        }
                        // A repost shows the original inside it, with the same share, video, image
                        // and topic rules applied to the original.
                        if (weibo.getOrigin() != null) {
                            weiboHolder.orginView.setVisibility(View.VISIBLE);
                            if (weibo.getOrigin().getIsvalid() == 1) {
                                weiboHolder.referenceContentView.loadContent("@" + weibo.getOrigin().getWeibouser().getNickName() + " :" + weibo.getOrigin().getContent());
                                Weibo orgin1 = weibo.getOrigin();
                                if (orgin1.getWeibotype() == 2) {
                                    weiboHolder.originshareTitleView.setText(orgin1.getNewstitle());
                                    RequestManager.ImageModelRequest request = Glide.with(UserHomeActivity.this).using(new QiniuUrlLoader(UserHomeActivity.this));
                                    String qiniuPath = QiniuPath.getQiniuPath(orgin1.getNewsimage());
                                    request.load(new LimitShortUrl(qiniuPath))
                                            .into(weiboHolder.originshareImageView);
                                    weiboHolder.originshareView.setVisibility(View.VISIBLE);
                                    weiboHolder.originshareView.setTag(orgin1);
                                } else {
                                    weiboHolder.originshareView.setVisibility(View.GONE);
                                }
                                ArrayList<Picture> referencemImageList = new ArrayList<Picture>();
                                referencemImageList.addAll(orgin1.getPictures());
                                if (orgin1.getWeibotype() == 1 && referencemImageList.size() > 0) {
                                    weiboHolder.referenceimagesView.setVisibility(View.GONE);
                                    weiboHolder.originvideoView.setVisibility(View.VISIBLE);
                                    Glide.with(UserHomeActivity.this).load(QiniuPath.getQiniuVideoPrePath(referencemImageList.get(0).getUrl())).into(weiboHolder.originvideopreView);
                                } else if (orgin1.getWeibotype() == 0 && referencemImageList.size() > 0) {
                                    weiboHolder.originvideoView.setVisibility(View.GONE);
                                    weiboHolder.referenceimagesView.setVisibility(View.VISIBLE);
                                    weiboHolder.referenceimagesView.setAdapter(new ImageAdapter(UserHomeActivity.this, referencemImageList, orgin1.getContent(), false));
                                } else {
                                    weiboHolder.referenceimagesView.setVisibility(View.GONE);
                                    weiboHolder.originvideoView.setVisibility(View.GONE);
                                }

                                // On the original's image grid, lifting a finger opens the
                                // original post. Returning false lets the grid keep handling the
                                // touch.
                                weiboHolder.referenceimagesView.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_UP) {
                                            Intent intent = new Intent(UserHomeActivity.this, MomentsDetailActivity.class);
                                            intent.putExtra("subjectId", orgin.getId());
                                            startActivity(intent);
                                        }
                                        return false;
                                    }
                                });
                                weiboHolder.referenceContentView.setTag(orgin);
                                weiboHolder.orginView.setTag(orgin);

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
                                // When the original was deleted, a note replaces it and its tags
                                // are cleared, so taps on that section do nothing.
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

                        // These tags give contentClick, itemClick, videoClick and shareClick the
                        // post that this holder now shows.
                        weiboHolder.contentView.setTag(weibo);
                        weiboHolder.itemView.setTag(weibo);
                        weiboHolder.videoView.setTag(weibo);
                        weiboHolder.shareView.setTag(weibo);

                    } else {
                        // An own post that was deleted gets a note, hidden media and cleared tags,
                        // so a recycled holder does not keep the previous post's targets.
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

        }

        @Override
        protected RecyclerView.ViewHolder onCreateAdvanceViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen the same way as the view type. Organizer rows get none, not-vip
            // or announcement layouts. The profile tab always gets the profile layout, and the
            // posts tab gets either the empty layout or the post layout.
            if (!isUser(user.getRoleId())) {
                if (viewType == -2) {
                    View emptyView = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                    return new NoneHolder(emptyView);
                } else if (viewType == -3) {
                    View emptyView = getLayoutInflater().inflate(R.layout.item_organizer_home_notvip, parent, false);
                    return new NotVipHolder(emptyView);
                } else {
                    View noticeView = getLayoutInflater().inflate(R.layout.item_organizer_home_notice, parent, false);
                    return new AnnouncementHolder(noticeView);
                }
            } else if (isUser(user.getRoleId())) {
                if (viewtype_userinfo) {
                    View noticeView = getLayoutInflater().inflate(R.layout.item_weibo_home_userinfo, parent, false);
                    return new UserInfoHolder(noticeView);
                } else {
                    if (viewType == -2) {
                        View emptyView = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                        return new NoneHolder(emptyView);
                    }
                    View weiboView = getLayoutInflater().inflate(R.layout.item_organizer_moments, parent, false);
                    return new WeiboHolder(weiboView);
                }
            }
            return null;
        }
    }

    /**
     * Placeholder row. Its text is set during binding for each case.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {
        public TextView descView;
        public ImageView iconView;

        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }


    /**
     * Announcement row. The click listener is attached once here, and binding supplies the
     * announcement through the item tag.
     */
    public class AnnouncementHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView titleView;
        private ImageView labelTopView;
        private TextView readcountView;


        public AnnouncementHolder(View itemview) {
            super(itemview);
            timeView = (TextView) itemview.findViewById(R.id.item_organizer_detail_time);
            titleView = (TextView) itemview.findViewById(R.id.item_organizer_detail_title);
            labelTopView = (ImageView) itemview.findViewById(R.id.item_organizer_detail_label_isTop);
            readcountView = (TextView) itemview.findViewById(R.id.readcountView);
            itemview.setOnClickListener(announcementClick);
        }
    }

    /**
     * Row for an organizer without the announcement service. Its tip is rewritten with the phone
     * when one is known.
     */
    public class NotVipHolder extends RecyclerView.ViewHolder {

        private TextView tipView;


        public NotVipHolder(View itemview) {
            super(itemview);
            tipView = (TextView) itemview.findViewById(R.id.item_tip);
        }
    }


    /**
     * Views for one feed row and its nested repost section. The listeners are attached once here.
     * Binding only changes the tags, so each listener acts on whichever post the holder currently
     * shows.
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
        public WeiboHolder(View itemview) {
            super(itemview);
            dayView = (TextView) itemview.findViewById(R.id.item_momemts_organizer_day);
            monthView = (TextView) itemview.findViewById(R.id.item_momemts_organizer_month);
            contentView = (AtTextView) itemview.findViewById(R.id.item_momemts_organizer_content);
            imagesView = (WrapHeightGridView) itemview.findViewById(R.id.item_momemts_organizer_gv);
            orginView = (LinearLayout) itemview.findViewById(R.id.item_weibo_orgin);
            referenceContentView = (AtTextView) itemview.findViewById(R.id.item_weibo_reference_content);
            referenceimagesView = (WrapHeightGridView) itemview.findViewById(R.id.item_weibo_reference_image);
            topiclabelView = (TextView) itemview.findViewById(R.id.item_weibo_topic_label);
            orgintopiclabelView = (TextView) itemview.findViewById(R.id.item_weibo_topic_orgin_label);
            videoView = (FrameLayout) itemview.findViewById(R.id.item_weibo_video);
            videopreView = (ImageView) itemview.findViewById(R.id.item_weibo_video_pre);

            originvideoView = (FrameLayout) itemview.findViewById(R.id.item_weibo_origin_video);
            originvideopreView = (ImageView) itemview.findViewById(R.id.item_weibo_origin_video_pre);

            shareView = (LinearLayout) itemview.findViewById(R.id.item_share);
            shareImageView = (ImageView) itemview.findViewById(R.id.item_share_img);
            shareTitleView = (TextView) itemview.findViewById(R.id.item_share_title);

            originshareView = (LinearLayout) itemview.findViewById(R.id.item_weibo_share);
            originshareImageView = (ImageView) itemview.findViewById(R.id.item_weibo_share_img);
            originshareTitleView = (TextView) itemview.findViewById(R.id.item_weibo_share_title);
            contentView.setOnClickListener(contentClick);
            referenceContentView.setOnClickListener(contentClick);
            itemview.setOnClickListener(itemClick);
            orginView.setOnClickListener(itemClick);
            topiclabelView.setOnClickListener(topiclabelClick);
            orgintopiclabelView.setOnClickListener(topiclabelClick);
            videoView.setOnClickListener(videoClick);
            shareView.setOnClickListener(shareClick);
        }
    }

    /**
     * Single row of the profile tab, showing the intro, the phone numbers and the address from
     * user.
     */
    public class UserInfoHolder extends RecyclerView.ViewHolder {
        private TextView extra2View;
        private TextView extra3View;
        private TextView locationView;

        public UserInfoHolder(View itemview) {
            super(itemview);
            extra2View = (TextView) itemview.findViewById(R.id.item_userinfo_extra2);
            extra3View = (TextView) itemview.findViewById(R.id.item_userinfo_extra3);
            locationView = (TextView) itemview.findViewById(R.id.item_userinfo_location);
        }
    }

    /**
     * Returns false for the five organizer-type roles: organizer, verifiorganizer, gold, pt and
     * diamond. It returns true for every other value, including roles not listed, which then get
     * the regular-account page.
     */
    private boolean isUser(int userrole) {
        if (userrole == UserRoleidType.organizer.getValue() || userrole == UserRoleidType.verifiorganizer.getValue() || userrole == UserRoleidType.gold.getValue() || userrole == UserRoleidType.pt.getValue() || userrole == UserRoleidType.diamond.getValue()) {
            return false;
        }
        return true;
    }

    /**
     * True for gold, pt and diamond only, which are three of the five roles that isUser treats as
     * organizers.
     */
    private boolean isVip(int roleId) {
        if (roleId == UserRoleidType.gold.getValue() || roleId == UserRoleidType.pt.getValue() || roleId == UserRoleidType.diamond.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * Body of the reservation setting reply as decoded by Gson. Only isenabled is read, and a
     * value of 1 means member ordering is open.
     */
    private class ReservationSetting {
        private int isenabled;

        public int getIsenabled() {
            return isenabled;
        }

        public void setIsenabled(int isenabled) {
            this.isenabled = isenabled;
        }
    }

}
