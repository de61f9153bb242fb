/*
 * Shows the signed-in user's "me" tab: it inflates the layout, binds each entry to the screen it
 * opens and fills the header with the avatar, follow counts, ranking, red dots, membership badge
 * and pending order count. The shared state is the user held by UserModule plus the ShitModule
 * entries stored under key 0, which decide whether the Watched and Notification dots show. A
 * refresh runs on onResume and, for hide/show switching, on onHiddenChanged, which first fetches a
 * fresh User. Both paths end in showUser, which fires several independent HTTP requests through
 * Global.getHttpClient, each updating only its own views.
 */
package com.quatania.guguxinge.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.utils.S;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.entry.AppVersion;
import com.quatania.guguxinge.entry.GuguUser;
import com.quatania.guguxinge.entry.ProbationMemberShip;
import com.quatania.guguxinge.entry.WatchRelation;
import com.quatania.guguxinge.type.SexType;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.type.UserRoleidType;
import com.quatania.guguxinge.update.UpdateAgent;
import com.quatania.guguxinge.update.UpdateInfo;
import com.quatania.guguxinge.update.UpdateManager;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeFragment extends CBSFragment {

    /**
     * Each endpoint template has one %s that String.format fills with Global.getServerHost(). The
     * literal {uid} segment in watchUrl and infoUrl is not touched by that format call, so it
     * reaches the request classes unchanged.
     */
    private String watchUrl = "%s/weibo/api/v1/users/{uid}/watchrelations";
    private String infoUrl = "%s/user/api/v1/users/{uid}/information";
    private String url_probation = "%s/membership/api/v1/probationmembership";
    private String url_zhidingcount = "%s/specified/api/v1/orders/unaudited";

    /**
     * Passed with startActivityForResult when the user header is tapped. onActivityResult reads
     * RESULT_OK under this code as a request to log out.
     */
    private static final int REQUEST_CODE_LOGOUT = 1;

    private ImageView avatarView;
    private TextView nicknameView;
    private ImageView sexView;
    private TextView watchCountView;
    private TextView watchedCountView;
    private ImageView watchedPointView;
    private TextView rankingTextView;
    private ImageView notificationPointView;
    private FrameLayout userView;
    private TextView memberLevelView;
    private TextView memberTimeView;
    private TextView memberPrivilegeView;
    private TextView renewView;
    private ImageView bigIconView;
    private LinearLayout memberRootView;
    private TextView zhidingUndoCountView;

    /**
     * Kept after inflation so that onHiddenChanged can tell whether onCreateView has run yet;
     * while it is null, no refresh is sent.
     */
    private View view;

    /**
     * Rebuilt by each watch-relation response in showUser: relations whose left user is the
     * current user go to the first list, every other relation goes to the second. Only the two
     * sizes are shown.
     */
    private List<WatchRelation> watchRelations = new ArrayList<>();
    private List<WatchRelation> watchedRelations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself; passing true would attach it twice.
        view = inflater.inflate(R.layout.fragment_main_me, container, false);

        avatarView = (ImageView) view.findViewById(R.id.main_me_avatar);
        nicknameView = (TextView) view.findViewById(R.id.main_me_nickname);
        sexView = (ImageView) view.findViewById(R.id.main_me_sex);
        watchCountView = (TextView) view.findViewById(R.id.main_me_watch_count);
        watchedCountView = (TextView) view.findViewById(R.id.main_me_watched_count);
        watchedPointView = (ImageView) view.findViewById(R.id.main_me_watched_point);
        rankingTextView = (TextView) view.findViewById(R.id.main_me_ranking_text);
        notificationPointView = (ImageView) view.findViewById(R.id.main_me_moment_notification_point);
        userView = (FrameLayout) view.findViewById(R.id.main_me_user);
        memberRootView = (LinearLayout) view.findViewById(R.id.main_me_member_root);
        memberLevelView = (TextView) view.findViewById(R.id.main_me_member_level);
        memberTimeView = (TextView) view.findViewById(R.id.main_me_member_time);
        memberPrivilegeView = (TextView) view.findViewById(R.id.main_me_member_privilege);
        renewView = (TextView) view.findViewById(R.id.main_me_member_renew);
        bigIconView = (ImageView) view.findViewById(R.id.main_me_member_bigicon);
        zhidingUndoCountView = (TextView) view.findViewById(R.id.zhiding_undocount);

        // Pads the root by the top system window inset so the header clears the status bar, and
        // zeroes left, right and bottom padding. The insets are then consumed so that child views
        // do not apply the same inset again.
        view.findViewById(R.id.root).setOnApplyWindowInsetsListener((view1, windowInsets) -> {
            view1.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
            return windowInsets.consumeSystemWindowInsets();
        });

        // The profile screen is opened for a result rather than with a plain startActivity. This
        // lets it report back under REQUEST_CODE_LOGOUT, which onActivityResult handles.
        userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCBSActivity(), MyInformationActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGOUT);
            }
        });

        // Login gate for the follow list. With no user, the login flow runs first, and
        // MomentsFollowActivity opens only if login returns RESULT_OK, by which point
        // UserModule.getUser() is set. A cancelled login opens nothing. Both branches pass the
        // user's id as "userid".
        view.findViewById(R.id.main_me_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // 登录成功后，用户见关注列表
                                Intent intent = new Intent(getCBSActivity(), MomentsFollowActivity.class);
                                intent.putExtra("userid", UserModule.getUser().getId());
                                getCBSActivity().startActivity(intent);
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(getCBSActivity(), MomentsFollowActivity.class);
                    intent.putExtra("userid", UserModule.getUser().getId());
                    getCBSActivity().startActivity(intent);
                }
            }
        });

        // Same login gate for the fans list. Before the list opens, an existing Watched entry
        // under key 0 is deleted and its dot hidden, so the next showUser also leaves the dot
        // hidden.
        view.findViewById(R.id.main_me_watched).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                // 登录成功后，用户见粉丝列表
                                if (ShitModule.getShit(ShitType.Watched.getValue(), 0) != null) {
                                    watchedPointView.setVisibility(View.INVISIBLE);
                                    ShitModule.deleteShit(ShitType.Watched.getValue(), 0);
                                }
                                Intent intent = new Intent(getCBSActivity(), MomentsFansActivity.class);
                                intent.putExtra("userid", UserModule.getUser().getId());
                                getCBSActivity().startActivity(intent);
                            }
                        }
                    });
                } else {
                    if (ShitModule.getShit(ShitType.Watched.getValue(), 0) != null) {
                        watchedPointView.setVisibility(View.INVISIBLE);
                        ShitModule.deleteShit(ShitType.Watched.getValue(), 0);
                    }
                    Intent intent = new Intent(getCBSActivity(), MomentsFansActivity.class);
                    intent.putExtra("userid", UserModule.getUser().getId());
                    getCBSActivity().startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.main_me_zhiding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCBSActivity(), ZhidingOrganizerActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.main_me_moment_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCBSActivity(), MyMomentsActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.main_me_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getCBSActivity(), MyCollectionActivity.class);
                getCBSActivity().startActivity(intent);
            }
        });

        view.findViewById(R.id.main_me_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ConfigActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.main_me_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        TextView versionTextView = (TextView) view.findViewById(R.id.main_me_version);
        versionTextView.setText("当前版本: " + S.getVersionName(getActivity()) + "("+ S.getVersionCode(getContext())+")");
        view.findViewById(R.id.main_me_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        view.findViewById(R.id.main_me_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        view.findViewById(R.id.main_me_ranking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareRankingActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.main_me_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
            }
        });

        // The notification screen starts first; the Notification dot and its ShitModule entry
        // under key 0 are then cleared only if the entry exists. Deleting the entry is what keeps
        // the dot hidden when showUser runs again.
        view.findViewById(R.id.main_me_moment_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                if (ShitModule.getShit(ShitType.Notification.getValue(), 0) != null) {
                    notificationPointView.setVisibility(View.INVISIBLE);
                    ShitModule.deleteShit(ShitType.Notification.getValue(), 0);
                }
            }
        });

        // The privilege label, the renew button and the big icon all open the same
        // MemberWebActivity with no extras.
        memberPrivilegeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                startActivity(intent);
            }
        });

        renewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                startActivity(intent);
            }
        });

        bigIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Builds an update check against the latest-app-version endpoint. The custom parser decides
     * whether an update exists by comparing the installed version code with the server's; check()
     * then runs the check.
     */
    private void checkUpdate() {
        // Both switches are set on UpdateManager itself just before create, on every tap, so each
        // check runs with these values.
        UpdateManager.setWifiOnly(false);
        UpdateManager.setDebuggable(true);
        UpdateManager.create(getCBSActivity())
                .setUrl(Global.getServerHost() + "/autoupdate/api/v1/appversions/latest")
                .setParser(new UpdateAgent.InfoParser() {
                    @Override
                    public UpdateInfo parse(String response) throws Exception {
                        // Decodes the raw response into AppVersion. If decoding gives null, the
                        // new UpdateInfo comes back without any of the fields below being set.
                        AppVersion appVersion = F.getGson().fromJson(response, AppVersion.class);
                        UpdateInfo info = new UpdateInfo();
                        if (appVersion != null) {
                            PackageManager packageManager = getActivity().getPackageManager();
                            String packageName = getActivity().getPackageName();
                            PackageInfo packInfo = null;
                            // The installed version is read from this app's own package.
                            // getPackageInfo declares NameNotFoundException, which parse passes on
                            // through its throws clause.
                            packInfo = packageManager.getPackageInfo(packageName, 0);
                            // Strictly newer server codes count as updates: installed 12 against
                            // server 13 fills the info, while 13 against 13 or 14 against 13 shows
                            // the up-to-date toast and returns the info unfilled.
                            if (packInfo.versionCode < appVersion.getVersioncode()){
                                info.versionCode = appVersion.getVersioncode();
                                info.versionName = appVersion.getVersionname();
                                info.updateContent = appVersion.getSumarry();
                                info.hasUpdate = true;
                                info.md5 = appVersion.getUrl();
                                // The download address is the server's url passed through
                                // QiniuPath.getQiniuPath. The update is forced only when isforce
                                // equals exactly 1; any other value gives a normal update.
                                info.url = QiniuPath.getQiniuPath(appVersion.getUrl());
                                info.isForce = appVersion.getIsforce() == 1 ? true : false;
                            } else {
                                Toast.show("当前已经是最新版本，无需更新");
                            }
                        }
                        return info;
                    }
                }).check();
    }

    /**
     * 加载用户排名
     */
    private void loadRanking() {
        // Fetches the user information endpoint and shows the share read count as the ranking
        // text. A null body or a count of zero or below shows "暂无热度". onFailure is empty, so a
        // failed request leaves whatever text was there before.
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(infoUrl, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(GuguUser.class));
        request.setResponseHandler(new SimpleResponseHandler<GuguUser>() {
            @Override
            public void onSuccess(GuguUser guguUser) {
                if (guguUser != null && guguUser.getSharereadcount() > 0) {
                    rankingTextView.setText(guguUser.getSharereadcount() + "");
                } else {
                    rankingTextView.setText("暂无热度");
                }
            }

            @Override
            public void onFailure(int responseCode, String message) {
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Only REQUEST_CODE_LOGOUT with RESULT_OK triggers logout; any other code or result does
     * nothing here. The host activity must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LOGOUT && resultCode == Activity.RESULT_OK) {
            MainActivity activity = (MainActivity) getActivity();
            activity.logout();
        }
    }

    /**
     * Redraws from the cached user only. A logged-out state leaves the header as it was and sends
     * no requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (UserModule.getUser() != null) {
            showUser();
        }
    }

    /**
     * Fragments switched by hide/show get this callback instead of onResume. When one becomes
     * visible, a view exists and a user is logged in, it fetches the user information again before
     * redrawing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && view != null && UserModule.getUser() != null) {
            Request request = new CBSUserUIRequest(getCBSActivity(), String.format(infoUrl, Global.getServerHost()));
            request.setDecoder(new GsonDecoder(new TypeToken<User>() {
            }.getType()));
            request.setResponseHandler(new SimpleResponseHandler<User>() {
                @Override
                public void onSuccess(User user) {
                    if (user != null) {
                        // The decoded User replaces the stored one, so the token is copied from
                        // the current user first. This way the stored user keeps the session token
                        // whatever the response carries.
                        user.setToken(UserModule.getUser().getToken());
                        UserModule.setUser(user);
                        showUser();
                    }
                }

                @Override
                public void onFailure(int responseCode, String message) {
                }

                @Override
                public void onException(Request request, Exception e) {
                    super.onException(request, e);
                }
            });
            Global.getHttpClient().send(request);
        }
    }

    /**
     * Every step reads UserModule.getUser() directly, so callers must only run this with a
     * logged-in user, as onResume and onHiddenChanged check. The local parts (avatar, name, sex,
     * dots) are set at once. The watch, ranking, probation and pending-count requests are then
     * sent one after another, and their responses can arrive in any order.
     */
    private void showUser() {
        // The avatar path goes through QiniuPath.getQiniuPath and is cropped to a circle by
        // GlideCircleTransform; if loading fails, the default avatar resource is shown.
        CBSGlide.with(this)
                .load(QiniuPath.getQiniuPath(UserModule.getUser().getAvatar()))
                .transform(new GlideCircleTransform(getContext()))
                .error(R.mipmap.cbs_user_default_avatar)
                .into(avatarView);
        nicknameView.setText(UserModule.getUser().getNickName());
        // Any role other than the normal one hides the sex icon. For normal users, the female icon
        // shows only when sex equals the Female value, and every other value gets the male icon.
        if (UserModule.getUser().getRoleId() != UserRoleidType.nomal.getValue()){ // 后台管理员没有性别
            sexView.setVisibility(View.GONE);
        } else {
            sexView.setVisibility(View.VISIBLE);
            sexView.setImageResource(UserModule.getUser().getSex() == SexType.Female.getValue() ? R.mipmap.cbs_discussion_sex_female_default : R.mipmap.cbs_discussion_sex_male_default);
        }

        // The dot's visibility follows whether a Watched entry exists under key 0. Tapping the
        // fans entry deletes that entry, so it is not recreated here.
        if (ShitModule.getShit(ShitType.Watched.getValue(), 0) == null) {
            watchedPointView.setVisibility(View.INVISIBLE);
        } else {
            watchedPointView.setVisibility(View.VISIBLE);
        }

        // Loads every watch relation for the user; this one response feeds both the follow count
        // and the fan count.
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(watchUrl, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchRelation>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchRelation>>() {
            @Override
            public void onSuccess(List<WatchRelation> watchRelations) {
                if (watchRelations != null) {
                    // Both lists are cleared before refilling so that repeated refreshes do not
                    // add to the old counts. A null body skips this and leaves the previous counts
                    // on screen.
                    MeFragment.this.watchRelations.clear();
                    MeFragment.this.watchedRelations.clear();

                    for (WatchRelation watchRelation : watchRelations) {
                        // Direction comes from the left user id. With the current id 7, a relation
                        // whose left id is 7 counts as a follow, and one whose left id is 3 counts
                        // as a fan.
                        if (watchRelation.getLeftuserid() == UserModule.getUser().getId()) {
                            MeFragment.this.watchRelations.add(watchRelation);
                        } else {
                            MeFragment.this.watchedRelations.add(watchRelation);
                        }
                    }

                    MeFragment.this.watchCountView.setText(MeFragment.this.watchRelations.size() + "");
                    MeFragment.this.watchedCountView.setText(MeFragment.this.watchedRelations.size() + "");
                }
            }

            @Override
            public void onFailure(int responseCode, String message) {
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);

        loadRanking();

        if (ShitModule.getShit(ShitType.Notification.getValue(), 0) == null) {
            notificationPointView.setVisibility(View.INVISIBLE);
        } else {
            notificationPointView.setVisibility(View.VISIBLE);
        }
        // This request is built with CBSUserRequest and no activity, unlike the other requests in
        // this class, which use CBSUserUIRequest with getCBSActivity().
        Request probationRequest = new CBSUserRequest(String.format(url_probation, Global.getServerHost()));
        probationRequest.setDecoder(new GsonDecoder(new TypeToken<ProbationMemberShip>() {
        }.getType()));

        probationRequest.setResponseHandler(new SimpleResponseHandler<ProbationMemberShip>() {
            @Override
            public void onSuccess(ProbationMemberShip probationMemberShip) {
                // Probation display is chosen in two ways: a dazhong member with isprobation and
                // membershipprobation both 1, or any member with isprobation and probationing both
                // 1. Example: a dazhong user with 1, 1 and probationing 0 gets the trial look with
                // the dazhong name and "-".
                boolean isProbation = (UserModule.getUser().getMembershipid() == UserMemberType.dazhong.getValue() &&
                        probationMemberShip.getIsprobation() == 1 && probationMemberShip.getMembershipprobation() == 1) ||
                                (probationMemberShip.getIsprobation() == 1 && probationMemberShip.getProbationing() == 1);
                boolean probationing = probationMemberShip.getIsprobation() == 1 && probationMemberShip.getProbationing() == 1;
                // The trial look reuses the bojin background and privilege images with the
                // probation icon, and hides renew. It starts from the dazhong label and "-" as the
                // end time.
                if (isProbation) { //试用超级用户
                    bigIconView.setImageResource(R.mipmap.ic_me_header_probation);
                    memberRootView.setBackgroundResource(R.mipmap.bg_me_header_bj);
                    memberPrivilegeView.setBackgroundResource(R.mipmap.bg_me_header_right_bj);
                    memberLevelView.setText(UserMemberType.getName(UserMemberType.dazhong.getValue()));
                    memberTimeView.setText("-");
                    renewView.setVisibility(View.GONE);
                    // Only a bojin member who is actively probationing replaces the label with
                    // "VIP" plus the bojin name and the stored end date. For example, membershipid
                    // bojin with isprobation 1 and probationing 1 shows the date in yyyy-MM-dd
                    // followed by " 到期".
                    if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue() && probationing){// 白金试用标签为：vip白金
                        memberLevelView.setText("VIP" + UserMemberType.getName(UserMemberType.bojin.getValue()));
                        memberTimeView.setText(F.Date.format(UserModule.getUser().getMembershipendtime(), "yyyy-MM-dd") + " 到期");
                    }
                } else {
                    displayMember();
                }
            }

            // A failed or errored probation request falls back to displayMember, so the badge is
            // still drawn from the stored membership id.
            @Override
            public void onFailure(int responseCode, String message) {
                displayMember();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                displayMember();
            }
        });
        Global.getHttpClient().send(probationRequest);

        //知顶需要操作的数量
        loadZhidingUndoCount();

    }

    /**
     * Fetches the count of unaudited orders as a JSON object keyed "count". A positive count
     * shows, for example, "3项未完成" for 3. Zero or less empties the text and hides the view with
     * GONE, which also removes the space it takes up.
     */
    private void loadZhidingUndoCount() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_zhidingcount, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<HashMap<String, Integer>>() {
        }.getType()));
        SimpleResponseHandler<HashMap<String, Integer>> responseHandler = new SimpleResponseHandler<HashMap<String, Integer>>() {
            @Override
            public void onSuccess(HashMap<String, Integer> stringIntegerHashMap) {
                if (stringIntegerHashMap.get("count") > 0) {
                    zhidingUndoCountView.setText(String.valueOf(stringIntegerHashMap.get("count")) + "项未完成");
                    zhidingUndoCountView.setVisibility(View.VISIBLE);
                } else {
                    zhidingUndoCountView.setText("");
                    zhidingUndoCountView.setVisibility(View.GONE);
                }
            }

            // Left empty, so a failed request keeps the count text and visibility from the last
            // successful load.
            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        };

        request.setResponseHandler(responseHandler);
        Global.getHttpClient().send(request);
    }

    /**
     * Picks the header style from the stored membership id. huangjin and bojin each get their own
     * images, a "VIP" label, the end date in yyyy-MM-dd followed by " 到期", and a visible renew
     * button. Any other id, dazhong or unknown, gets the dazhong images, the plain dazhong name,
     * "-" and no renew.
     */
    private void displayMember() {
        if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
            memberRootView.setBackgroundResource(R.mipmap.bg_me_header_hj);
            bigIconView.setImageResource(R.mipmap.ic_me_header_hj);
            memberLevelView.setText("VIP" + UserMemberType.getName(UserMemberType.huangjin.getValue()));
            memberTimeView.setText(F.Date.format(UserModule.getUser().getMembershipendtime(), "yyyy-MM-dd") + " 到期");
            memberPrivilegeView.setBackgroundResource(R.mipmap.bg_me_header_right_hj);
            renewView.setVisibility(View.VISIBLE);
        } else if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            memberRootView.setBackgroundResource(R.mipmap.bg_me_header_bj);
            bigIconView.setImageResource(R.mipmap.ic_me_header_bj);
            memberLevelView.setText("VIP" + UserMemberType.getName(UserMemberType.bojin.getValue()));
            memberTimeView.setText(F.Date.format(UserModule.getUser().getMembershipendtime(), "yyyy-MM-dd") + " 到期");
            memberPrivilegeView.setBackgroundResource(R.mipmap.bg_me_header_right_bj);
            renewView.setVisibility(View.VISIBLE);
        } else {
            memberRootView.setBackgroundResource(R.mipmap.bg_me_header_dz);
            bigIconView.setImageResource(R.mipmap.ic_me_header_dz);
            memberLevelView.setText(UserMemberType.getName(UserMemberType.dazhong.getValue()));
            memberTimeView.setText("-");
            memberPrivilegeView.setBackgroundResource(R.mipmap.bg_me_header_right_dz);
            renewView.setVisibility(View.GONE);
        }
    }
}
