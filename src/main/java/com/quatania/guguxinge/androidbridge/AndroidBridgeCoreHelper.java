/*
 * Registers handlers that turn named action requests arriving through AndroidBridgeCore into
 * native behaviour: opening activities and H5 pages, showing dialogs, running server lookups,
 * starting payments, shares, permission requests and file downloads. Each handler receives a
 * Callback whose getData() string is usually a JSON object, and getDataValue pulls typed fields
 * out of it with per-call defaults, while a few older actions also accept a bare number. Results
 * go back to the page either through callback.reply with a JSON object built by
 * BridgeUtils.getJSONObject from a code and a message, or, for downloads, as events pushed to the
 * callback's WebView through BridgeUtils.requestJs. All handlers share the Context and bridge
 * fixed by init, which must run before any action can be handled.
 */
package com.quatania.guguxinge.androidbridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvivex.android.module.paykit.PayHandler;
import com.renvivex.android.module.paykit.PayKit;
import com.renvivex.android.module.paykit.entity.Order;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.UserModuleUI;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activity.CompetitionSpecifiedruleActivity;
import com.quatania.guguxinge.activity.DsActivity;
import com.quatania.guguxinge.activity.FilterActivity;
import com.quatania.guguxinge.activity.FootringSearchActivity;
import com.quatania.guguxinge.activity.HomeBigDataActivity;
import com.quatania.guguxinge.activity.MainActivity;
import com.quatania.guguxinge.activity.MainSearchActivity;
import com.quatania.guguxinge.activity.MatchLiveActivity;
import com.quatania.guguxinge.activity.NewsDiscussionListActivity;
import com.quatania.guguxinge.activity.NewsInformationActivity;
import com.quatania.guguxinge.activity.NoteDetailActivity;
import com.quatania.guguxinge.activity.NotesActivity;
import com.quatania.guguxinge.activity.NotesCompetitionActivity;
import com.quatania.guguxinge.activity.OrganizerAllActivity;
import com.quatania.guguxinge.activity.OrganizerAndUserHomeActivity;
import com.quatania.guguxinge.activity.OrganizerAnnouncementActivity;
import com.quatania.guguxinge.activity.OrganizerListActivity;
import com.quatania.guguxinge.activity.OrganizerSearchActivity;
import com.quatania.guguxinge.activity.ScoreLiveAndMatchActivity;
import com.quatania.guguxinge.activity.ScoreLiveDetailActivity;
import com.quatania.guguxinge.activity.ScoreLiveSpecifiedActivity;
import com.quatania.guguxinge.activity.UnbindMatcherActivity;
import com.quatania.guguxinge.activity.WebActivityActivity;
import com.quatania.guguxinge.activityh5.CommonH5Activity;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionFlyingAnalysisWebActivity;
import com.quatania.guguxinge.activityh5.CompetitionScoreWebActivity;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.activityh5.ScoreLiveJointliveWebActivity;
import com.quatania.guguxinge.activityh5.TrainbaoMapWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.dialog.MemberTipDialogFragment;
import com.quatania.guguxinge.dialog.WxPushTipDialogFragment;
import com.quatania.guguxinge.entry.CompetitionApplication;
import com.quatania.guguxinge.entry.NoteQuery;
import com.quatania.guguxinge.entry.ScoreLiveDetail;
import com.quatania.guguxinge.entry.ZhidingEntranceState;
import com.quatania.guguxinge.permission.PermissionDescription;
import com.quatania.guguxinge.permission.PermissionInterceptor;
import com.quatania.guguxinge.type.MatchType;
import com.quatania.guguxinge.type.OrganizerPopType;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.DownloadUtil;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only the two references set at construction; every handler is an anonymous class that
 * closes over them, so the helper lives as long as the bridge keeps its listeners.
 */
public class AndroidBridgeCoreHelper {

    /**
     * Used both to build every Intent and as the launcher for it; several handlers cast it to
     * CBSActivity or Activity, so in practice it must be such an activity or those casts throw
     * ClassCastException.
     */
    private Context context;

    /**
     * Registry the handlers are added to by key; this class only writes to it during init and
     * never removes listeners.
     */
    private AndroidBridgeCore androidBridgeCore;

    /**
     * Private so the only way to get an instance is init, which guarantees the listeners are
     * registered before the helper is handed out.
     */
    private AndroidBridgeCoreHelper(AndroidBridgeCore androidBridgeCore, Context context) {
        this.androidBridgeCore = androidBridgeCore;
        this.context = context;
    }

    /**
     * Builds the helper and registers both listener sets in one step; calling it twice on the same
     * bridge registers every key a second time, with whatever effect addListener gives duplicates.
     */
    public static AndroidBridgeCoreHelper init(AndroidBridgeCore androidBridgeCore, Context context) {
        AndroidBridgeCoreHelper androidBridgeCoreHelper = new AndroidBridgeCoreHelper(androidBridgeCore, context);
        // The older action keys go first, then the newer ones; the two sets use distinct key
        // names, so the order does not decide which handler wins for any key.
        androidBridgeCoreHelper._addOldListener();
        androidBridgeCoreHelper._addListener();
        return androidBridgeCoreHelper;
    }


    /**
     * Parses originValueJson as a JSON object and returns the value under key converted to tclass,
     * or def when the key is empty, the JSON is empty or not an object, the key is absent, or
     * conversion fails; it never throws, so callers rely on def as their "missing" marker,
     * typically -1 or "".
     */
    private <T> T getDataValue(String key, String originValueJson, Class<T> tclass, T def) {
        try {
            // Both strings must be non-null and non-empty before any parsing; an empty data string
            // therefore yields def without touching Gson.
            if (key != null && !key.isEmpty() && originValueJson != null && !originValueJson.isEmpty()) {
                // Decodes into a generic map so one parse can serve any key; Gson chooses its own
                // Java types for the values, which is why the type check below is needed.
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> data = F.getGson().fromJson(originValueJson, type);
                // A null map (for example from a JSON literal null) or a missing key falls through
                // to def rather than returning null.
                if (data != null && data.containsKey(key)) {
                    Object originValue = data.get(key);
                    // Direct cast when the parsed value already has the requested type, such as a
                    // JSON string asked for as String.class.
                    if (tclass.isInstance(originValue)) {
                        return tclass.cast(originValue);
                    } else {
                        // Otherwise the value is re-serialized and parsed again as tclass, so a
                        // number Gson held as another Number type, say the value of {"newsid":12},
                        // can still come back as Integer 12.
                        String string = F.getGson().toJson(originValue);
                        return F.getGson().fromJson(string, tclass);
                    }
                }

            }

        } catch (Exception ignored) {

        }
        return def;
    }


    /**
     * Handlers for the older action keys; several of them accept either a JSON object or a plain
     * numeric string as their data.
     */
    private void _addOldListener() {
        androidBridgeCore.addListener("cbsaction_toorganizer", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Intent intent = new Intent(context, OrganizerListActivity.class);
                // Opens the organizer list in the recommended pop mode; the request's data is not
                // read.
                intent.putExtra("popType", OrganizerPopType.Recommend.getValue());
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_opennewsdetail", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Tries {"newsid":n} first; if that yields -1, the data is read as a plain
                // integer, so "123" gives getDataValue's -1 and then Integer.parseInt("123") =
                // 123.
                int newsid = getDataValue("newsid",callback.getData(),Integer.class,-1);
                if (newsid==-1){
                    // A data string that is neither a JSON object with newsid nor an integer makes
                    // parseInt throw NumberFormatException out of the handler.
                    newsid = Integer.parseInt(callback.getData());
                }
                Intent intent = new Intent(context, NewsDiscussionListActivity.class);
                intent.putExtra("subjectId",newsid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openuserdetail", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Same two-format rule as the news handler: {"userid":n} or a bare integer string.
                int userid = getDataValue("userid",callback.getData(),Integer.class,-1);
                if (userid==-1){
                    userid = Integer.parseInt(callback.getData());
                }
                Intent intent = new Intent(context, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid",userid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openmatchdetail", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The whole data string is bound to DataExtra, whose id and type choose which H5
                // page to open.
                DataExtra dataExtra = F.getGson().fromJson(callback.getData(),DataExtra.class);
                // Train, competition and "Add" match types share the match-detail page; any other
                // type value takes the else branch.
                if (dataExtra.getType() == MatchType.Train.getValue()
                        || dataExtra.getType() == MatchType.Competition.getValue()
                        || dataExtra.getType() == MatchType.Add.getValue()) {
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    // For id 5 and a type t this builds the H5 host followed by
                    // "#/matchdetl?isroot=1&matchid=5&type=t".
                    intent.putExtra(
                            "url",
                            String.format(
                                    "%s#/matchdetl?isroot=1&matchid=%d&type=%d",
                                    ProjectGlobal.getWebH5AppHost(),
                                    dataExtra.getId(),
                                    dataExtra.getType()
                            )
                    );
                    context.startActivity(intent);
                } else {
                    // Any other type opens the special-matches page keyed by id alone, so the type
                    // is dropped from the URL.
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra(
                            "url",
                            String.format(
                                    "%s#/specialmatches?isroot=1&id=%d",
                                    ProjectGlobal.getWebH5AppHost(),
                                    dataExtra.getId()
                            )
                    );
                    context.startActivity(intent);
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_openmatchlivedetail", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Unlike the handlers above, the data here is only ever read as a bare integer
                // string; a JSON object would make parseInt throw.
                String s = callback.getData();
                Intent intent = new Intent(context, MatchLiveActivity.class);
                intent.putExtra("subjectId",Integer.parseInt(s));
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openxfb", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Opens the map page with no extras; the request's data is ignored.
                Intent intent = new Intent(context, TrainbaoMapWebActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_weixinpay", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The order arrives URL-encoded, so it is decoded before being parsed as a flat
                // string-to-string JSON map.
                String orderInfo = URLDecoder.decode(callback.getData());
                HashMap<String, String> data = F.getGson().fromJson(orderInfo, new TypeToken<HashMap<String, String>>() {
                }.getType());
                // Copies three fields under alternate names while keeping the originals, so a map
                // with noncestr=abc ends up holding both noncestr=abc and nonce_str=abc; absent
                // fields are not added.
                if (data.containsKey("noncestr")) data.put("nonce_str", data.get("noncestr"));
                if (data.containsKey("partnerid")) data.put("mch_id", data.get("partnerid"));
                if (data.containsKey("prepayid")) data.put("prepay_id", data.get("prepayid"));
                // The cast requires the bridge context to be a CBSActivity; the order map with its
                // added aliases goes straight to PayKit.
                PayKit.pay((CBSActivity) context, 2, data, new PayHandler() {
                    @Override
                    public void onSuccess(Order order) {
                    }

                    @Override
                    public void onFailure(int resultCode, String errMsg) {
                        // Failures are passed to the page with PayKit's own result code and
                        // message; onException and onSuccess(Order) send nothing, so the page gets
                        // no reply on those paths.
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), resultCode, errMsg));
                    }

                    @Override
                    public void onException(Exception e) {
                    }

                    @Override
                    public void onSuccess() {
                        // The success reply is posted to the main looper 300 ms later instead of
                        // being sent at once as the other payment handlers do.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.reply(BridgeUtils.getJSONObject(new JSONObject(),0,""));
                            }
                        },300);
                    }
                });
            }
        });
    }

    /**
     * Handlers for the newer action keys; most read named fields through getDataValue and many are
     * gated on a logged-in user.
     */
    private void _addListener() {
        androidBridgeCore.addListener("cbsaction_openmyscore", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // No current user means the login screen is opened and the action ends; the result
                // handler is empty, so nothing resumes the action after login and the page has to
                // send it again.
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Accepts {"competitionid":n} or a bare integer string, with the same fallback as
                // the older news handler.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                if (competitionid==-1){
                    competitionid = Integer.parseInt(callback.getData());
                }
                // userid is optional and passed on as -1 when missing; it only matters if the
                // score page is chosen.
                int userid =  getDataValue("userid",callback.getData(),Integer.class,-1);
                final int finalCompetitionid = competitionid;
                // String.format fills host and competition id only; the literal {uid} segment is
                // left in the URL for CBSUserRequest to handle.
                String url = String.format("%s/competition/api/v1/users/{uid}/competitions/%d/matchers", Global.getServerHost(), finalCompetitionid);
                CBSUserRequest request = new CBSUserRequest(url);
                // Sends a HEAD request, so the decision below uses only the response's count
                // header, not a body.
                request.head();
                request.setResponseHandler(new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                        // count starts at 0 so an unsuccessful response falls through to the H5
                        // competition page instead of the score page.
                        int count = 0;
                        if (response.isSuccessful()) {
                            count = Integer.parseInt(response.getHeader("count"));
                        }
                        // With count 3, say, the native score page opens with id and userid; with
                        // 0 the H5 compmatch page opens with just the competition id.
                        if (count > 0){
                            Intent intent = new Intent(context, CompetitionScoreWebActivity.class);
                            intent.putExtra("id", finalCompetitionid);
                            intent.putExtra("userid",userid);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, CommonH5Activity.class);
                            intent.putExtra("url", ProjectGlobal.getWebH5AppHost()+ "#/compmatch?isroot=1&competitionid=" + finalCompetitionid);
                            context.startActivity(intent);
                        }
                    }

                    // A network exception opens neither page and sends no reply, so the tap has no
                    // visible effect.
                    @Override
                    public void onException(Request request, Exception exception) {

                    }
                });
                Global.getHttpClient().send(request);
            }
        });

        androidBridgeCore.addListener("cbsaction_openstatement", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Intent intent = new Intent(context, CommonH5Activity.class);
                // A fixed H5 route; nothing is read from the request.
                intent.putExtra("url", ProjectGlobal.getWebH5AppHost()+ "#/web?isroot=1&title=信息公示&url=https%3A%2F%2Fwww.pigeonapp.example%2Fpc%2Fcert.html");
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_keysearch", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Intent intent = new Intent(context, MainSearchActivity.class);
                context.startActivity(intent);
            }
        });

        androidBridgeCore.addListener("cbsaction_opencgb", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, FootringSearchActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openalllives", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The analytics event is sent before the activity starts, once per bridge call.
                MobclickAgent.onEvent(context, "MainMatch");
                Intent intent = new Intent(context, ScoreLiveAndMatchActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_opennews", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Counted as a separate analytics event from the live list above.
                MobclickAgent.onEvent(context, "MainNews");
                Intent intent = new Intent(context, NewsInformationActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openbigdata", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, HomeBigDataActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openlink", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // functionid defaults to 0, which takes the general web branch below.
                int functionid = getDataValue("functionid",callback.getData(),Integer.class,0);
                // The url field is URL-decoded once here; a missing field stays the empty string.
                String url = URLDecoder.decode(getDataValue("url",callback.getData(),String.class,""));

                // Without a url nothing opens and no reply is sent.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                // Only function ids -1, 21 and 22 use DsActivity with the bare url; any other id,
                // including the default 0, opens WebActivityActivity.
                if (functionid == -1 || functionid == 21 || functionid == 22) {
                    Intent intent = new Intent(context, DsActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    String title = getDataValue("title",callback.getData(),String.class,"");
                    // disableNavi is forwarded as the int extra hidetitlebar, 0 when absent.
                    int disableNavi = getDataValue("disableNavi",callback.getData(),Integer.class,0);
                    Intent intent = new Intent(context, WebActivityActivity.class);
                    intent.putExtra("title",title);
                    intent.putExtra("url",url);
                    intent.putExtra("hidetitlebar", disableNavi);
                    context.startActivity(intent);
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_openannouncement", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Without announcementid the handler returns silently; the bare-number fallback
                // used elsewhere is not applied here.
                int announcementid = getDataValue("announcementid",callback.getData(),Integer.class,-1);
                if (announcementid==-1){
                    return;
                }
                Intent intent = new Intent(context, OrganizerAnnouncementActivity.class);
                intent.putExtra("subjectId",announcementid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openmatchhistory", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Only users whose membership id equals UserMemberType.bojin get the history page;
                // every other logged-in user sees the upsell dialog instead.
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
                    int userid = getDataValue("userid",callback.getData(),Integer.class,-1);
                    String nickname = getDataValue("nickname",callback.getData(),String.class,"");
                    // Even for eligible members, a missing userid ends the action with no page and
                    // no reply.
                    if (userid==-1){
                        return;
                    }
                    Intent intent = new Intent(context, CommonH5Activity.class);
                    // For userid 8 and nickname n the fragment reads
                    // "#/comphis?isroot=1&userid=8&nickname=n", with the nickname inserted as
                    // given.
                    intent.putExtra(
                            "url",
                            String.format(
                                    "%s#/comphis?isroot=1&userid=%d&nickname=%s",
                                    ProjectGlobal.getWebH5AppHost(),
                                    userid,
                                    nickname
                            )
                    );
                    context.startActivity(intent);
                } else {
                    // A cancellable confirm dialog whose confirm button dismisses it and opens the
                    // membership page.
                    ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                    dialogFragment.setTitle("提示").setContent("请开通【铂金会员】，查看历史比赛").setCancel(true)
                            .setsubmitMsg("查看会员权益")
                            .setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    Intent intent = new Intent(context, MemberWebActivity.class);
                                    context.startActivity(intent);
                                }
                            });
                    // Shown on the CBSActivity's fragment manager under the tag "confirm".
                    dialogFragment.show(((CBSActivity) context).getSupportFragmentManager(), "confirm");
                }
            }

        });
        androidBridgeCore.addListener("cbsaction_openmatchdetl", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // competitionid is forwarded as -1 when missing; this handler does not check it.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                Intent intent = new Intent(context, CompetitionDetailWebActivity.class);
                intent.putExtra("id", competitionid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_opencompapps", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // No login check here, and a missing competitionid is put into the URL as -1.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                Intent intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra(
                        "url",
                        String.format(
                                "%s#/sgqd?isroot=1&id=%d",
                                ProjectGlobal.getWebH5AppHost(),
                                competitionid
                        )
                );
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_opencompscores", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // matchid defaults to -1 and is formatted into the URL without a check.
                int matchid = getDataValue("matchid",callback.getData(),Integer.class,-1);
                String t = getDataValue("type",callback.getData(),String.class,"");
                // The string type is mapped to a match type value: "formalmatchscores" gives
                // Competition, "trainingmatchscores" gives Train, anything else stays -1.
                int type = -1;
                if (t.equals("formalmatchscores")) type= MatchType.Competition.getValue();
                else if (t.equals("trainingmatchscores")) type=MatchType.Train.getValue();

                Intent intent = new Intent(context, CommonH5Activity.class);
                // The %s slot receives the boxed int, so a type of -1 appears as "type=-1" in the
                // fragment.
                intent.putExtra(
                        "url",
                        String.format(
                                "%s#/matchdetl?isroot=1&matchid=%d&type=%s",
                                ProjectGlobal.getWebH5AppHost(),
                                matchid,
                                type
                        )
                );
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openmatchlines", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Both fields are optional; a missing title is inserted as an empty string after
                // title=.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                String title = getDataValue("title",callback.getData(),String.class,"");

                Intent intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra(
                        "url",
                        String.format(
                                "%s#/compline?isroot=1&id=%d&title=%s",
                                ProjectGlobal.getWebH5AppHost(),
                                competitionid,
                                title
                        )
                );
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openjiaofei", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The id is read before the login check; the order does not matter since the gate
                // only uses UserModule.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);

                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Asks the server for the skill-entry status of the competition; the body is
                // decoded into ZhidingEntranceState.
                String url = String.format("%s/specified/api/v1/specifiedstatus?competitionid=%d", Global.getServerHost(), competitionid);
                CBSUserRequest request = new CBSUserRequest(url);
                request.setDecoder(new GsonDecoder(ZhidingEntranceState.class));
                request.setResponseHandler(new SimpleResponseHandler<ZhidingEntranceState>() {
                    @Override
                    public void onSuccess(ZhidingEntranceState state) {
                        // A group count of zero or below shows a toast instead of opening the
                        // entry list; any positive count opens zdlist1 for this competition.
                        if (state.getGroupcount() <= 0) {
                            Toast.show("当前主办方尚未开放技能报名");
                        } else {
                            Intent intent = new Intent(context, CommonH5Activity.class);
                            intent.putExtra("url", ProjectGlobal.getWebH5AppHost() + "#/zdlist1?isroot=1&competitionid=" + competitionid);
                            context.startActivity(intent);
                        }
                    }

                    // Server-side failures are ignored here: no page, toast or reply.
                    @Override
                    public void onFailure(int statusCode, String errMsg) {

                    }

                    @Override
                    public void onException(Request request, Exception exception) {
                        // Exceptions are left to SimpleResponseHandler's own handling.
                        super.onException(request, exception);
                    }

                });
                Global.getHttpClient().send(request);
            }
        });
        androidBridgeCore.addListener("cbsaction_openjiaofeimine", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                String url = String.format("%s/specified/api/v1/specifiedstatus?competitionid=%d", Global.getServerHost(), competitionid);
                CBSUserRequest request = new CBSUserRequest(url);
                request.setDecoder(new GsonDecoder(ZhidingEntranceState.class));
                request.setResponseHandler(new SimpleResponseHandler<ZhidingEntranceState>() {
                    @Override
                    public void onSuccess(ZhidingEntranceState state) {
                        // Opens zdlist2 only when the user already has at least one order; with
                        // zero orders the call ends silently.
                        if (state.getOrdercount() > 0) {
                            Intent intent = new Intent(context, CommonH5Activity.class);
                            intent.putExtra("url", ProjectGlobal.getWebH5AppHost() + "#/zdlist2?isroot=1&competitionid=" + competitionid);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errMsg) {
                    }

                    @Override
                    public void onException(Request request, Exception exception) {
                        super.onException(request, exception);
                    }

                });
                Global.getHttpClient().send(request);
            }
        });
        androidBridgeCore.addListener("cbsaction_openjiaofeiall", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Unlike the related zdlist1 and zdlist2 actions, this one needs neither login nor
                // a server check.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);

                Intent intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("url", ProjectGlobal.getWebH5AppHost() + "#/zdlist3?isroot=1&competitionid=" + competitionid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openjiaofeiscore", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Opens the rule screen with only the competition id, the same activity the next
                // action opens in its "mine" mode.
                Intent intent = new Intent(context, CompetitionSpecifiedruleActivity.class);
                intent.putExtra("competitionid", competitionid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openjiaofeiinvolved", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Same activity as the previous action, with a fixed title and isMine=true marking
                // the user's own entries.
                Intent intent = new Intent(context, CompetitionSpecifiedruleActivity.class);
                intent.putExtra("competitionid", competitionid);
                intent.putExtra("title", "我的技能赛列表");
                intent.putExtra("isMine", true);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openpignmanager", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Membership at either the bojin or huangjin level unlocks this feature; others
                // get the member dialog in the else branch.
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()
                        || UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
                    int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                    String matchername = getDataValue("matchername",callback.getData(),String.class,"");
                    String footring = getDataValue("footring",callback.getData(),String.class,"");
                    // Three cases by which fields are present: id, matchername and footring open
                    // the note detail after a lookup; id and matchername open the competition
                    // notes; anything else opens the general notes list.
                    if (competitionid != -1 && !TextUtils.isEmpty(matchername) && !TextUtils.isEmpty(footring)) {
                        // Looks up the note for this footring in the given competition; the
                        // footring is placed into the query string as given.
                        String url = String.format("%s/note/api/v1/competitions/%d/notes/query?footring=%s", Global.getServerHost(), competitionid, footring);
                        CBSUserRequest request = new CBSUserRequest(url);
                        request.setDecoder(new GsonDecoder(new TypeToken<NoteQuery>() {
                        }.getType()));
                        request.setResponseHandler(new SimpleResponseHandler<NoteQuery>() {
                            @Override
                            public void onSuccess(NoteQuery state) {
                                // Rebuilds an application record from the request fields plus the
                                // note id from the server, and passes it to the detail screen as
                                // JSON.
                                CompetitionApplication application = new CompetitionApplication();
                                application.setNoteid(state.getNoteid());
                                application.setFootring(footring);
                                application.setMatchername(matchername);
                                application.setCompetitionid(competitionid);
                                Intent intent = new Intent(context, NoteDetailActivity.class);
                                intent.putExtra("application", F.getGson().toJson(application));
                                intent.putExtra("competitionname", state.getCompetitiontitle());
                                context.startActivity(intent);
                            }

                            @Override
                            public void onFailure(int statusCode, String errMsg) {
                            }

                            @Override
                            public void onException(Request request, Exception exception) {
                                super.onException(request, exception);
                            }

                        });
                        Global.getHttpClient().send(request);
                    } else if (competitionid != -1 && !TextUtils.isEmpty(matchername)) {
                        Intent intent = new Intent(context, NotesCompetitionActivity.class);
                        intent.putExtra("competitionid", competitionid);
                        intent.putExtra("matchername", matchername);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, NotesActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    // Both buttons of this dialog dismiss it and open the same membership page.
                    FootringSearchMemberDialogFragment footringSearchMemberDialogFragment = new FootringSearchMemberDialogFragment();
                    footringSearchMemberDialogFragment.setTitle("开通会员即可使用赛鸽管家");
                    footringSearchMemberDialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            Intent intent = new Intent(context, MemberWebActivity.class);
                            context.startActivity(intent);
                        }

                        @Override
                        public void toBJ(CBSDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                            Intent intent = new Intent(context, MemberWebActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    footringSearchMemberDialogFragment.show(((CBSActivity) context).getSupportFragmentManager(), "footring_member");
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_opendismatch", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, UnbindMatcherActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openflyline", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // All four fields are read before the login check and forwarded as is, with -1 or
                // "" where missing.
                int competitionid = getDataValue("competitionid",callback.getData(),Integer.class,-1);
                String footring = getDataValue("footring",callback.getData(),String.class,"");
                String matchername = getDataValue("matchername",callback.getData(),String.class,"");
                String matcherbh = getDataValue("matcherbh",callback.getData(),String.class,"");

                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, CompetitionFlyingAnalysisWebActivity.class);
                intent.putExtra("competitionid", competitionid);
                intent.putExtra("footring", footring);
                intent.putExtra("name", matchername);
                intent.putExtra("bh", matcherbh);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openpigndetl", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The page's matchid field becomes the scoreliveid extra.
                int scoreliveid = getDataValue("matchid",callback.getData(),Integer.class,-1);

                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, ScoreLiveDetailActivity.class);
                intent.putExtra("scoreliveid", scoreliveid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openmembership", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                if (UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                Intent intent = new Intent(context, MemberWebActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openallorgs", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Intent intent = new Intent(context, OrganizerAllActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openzdreward", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                int scoreliveid = getDataValue("matchid",callback.getData(),Integer.class,-1);
                String matchername = getDataValue("matchername",callback.getData(),String.class,"");
                String footring = getDataValue("footring",callback.getData(),String.class,"");
                String entry = getDataValue("entry",callback.getData(),String.class,"");

                // entry "auc" skips the login check, so this screen can open for a user who is not
                // logged in; any other entry, including a missing one, requires login.
                if (!entry.equals("auc") && UserModule.getUser() == null) {
                    UserModuleUI.login((CBSActivity) context, new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int resultCode, int requestCode, Intent data) {

                        }
                    });
                    return;
                }
                // Only matchername and footring are set on this detail object; it is passed as
                // JSON alongside the match id.
                ScoreLiveDetail scoreLiveDetail = new ScoreLiveDetail();
                scoreLiveDetail.setMatchername(matchername);
                scoreLiveDetail.setFootring(footring);
                Intent intent = new Intent(context, ScoreLiveSpecifiedActivity.class);
                intent.putExtra("scorelivedetail", F.getGson().toJson(scoreLiveDetail));
                intent.putExtra("matchid", scoreliveid);
                // entry 为 auc 时表示来自拍卖页面
                intent.putExtra("isFromAuction",entry.equals("auc"));
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_openorgfilter", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Intent intent = new Intent(context, FilterActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_shareminiprogram", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The data string is bound to ShareEntry, which supplies the share target, image,
                // title, description, path and user name.
                ShareEntry shareEntry = F.getGson().fromJson(callback.getData(),ShareEntry.class);
                UMMin umMin = new UMMin(shareEntry.getCbsshareurl());
                // With no image URL the app launcher icon becomes the thumbnail, so the share card
                // always has an image.
                if (TextUtils.isEmpty(shareEntry.getCbsshareimgurl())) {
                    umMin.setThumb(new UMImage(context, R.mipmap.ic_launcher));
                } else {
                    umMin.setThumb(new UMImage(context, shareEntry.getCbsshareimgurl()));
                }

                umMin.setTitle(shareEntry.getCbssharetitle());
                umMin.setDescription(shareEntry.getCbssharedesc());

                // An empty path falls back to "/".
                String path = TextUtils.isEmpty(shareEntry.getPath()) ? "/" : shareEntry.getPath();
                umMin.setPath(path);
                umMin.setUserName(shareEntry.getUsername());

                // The share panel offers only WeChat chat and moments; the cast requires the
                // context to be an Activity.
                new ShareAction((Activity) context).withMedia(umMin)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                // Success replies code 0; error and cancel both reply code 1, so
                                // the page cannot tell them apart.
                                callback.reply(BridgeUtils.getJSONObject(new JSONObject(),0,""));
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                callback.reply(BridgeUtils.getJSONObject(new JSONObject(),1,""));
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                callback.reply(BridgeUtils.getJSONObject(new JSONObject(),1,""));
                            }
                        }).open();
            }
        });
        androidBridgeCore.addListener("cbsaction_openmapnavi", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Only the destination's latitude and longitude are read from the parsed
                // NaviEntry.
                NaviEntry naviEntry = F.getGson().fromJson(callback.getData(),NaviEntry.class);
                String uriString = "androidamap://navi?sourceApplication=咕咕信鸽&lat="+naviEntry.getDestination().getLatitude()+"&lon="+naviEntry.getDestination().getLongitude();
                try {
                    Intent intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.show("您尚未安装高德地图");
                }
            }
        });
        androidBridgeCore.addListener("cbsaction_updateuserinfo", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Exactly the string "{}" means logout; any other text, even "{ }", is parsed as a
                // User.
                if (callback.getData().equals("{}")) {
                    UserModule.logout();
                    // 退出登录
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TASK with NEW_TASK discards the current back stack, so the user lands
                    // on a fresh MainActivity with nothing behind it.
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    context.startActivity(intent);
                    return;
                }
                // The parsed user replaces the stored one before the push token refresh runs.
                User user = F.getGson().fromJson(callback.getData(), User.class);
                UserModule.setUser(user);
                UserModule.refreshPushToken();
            }
        });
        androidBridgeCore.addListener("cbsaction_requestphotoselectauth", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Explanation text keyed by manifest permission name, handed to
                // PermissionDescription for the rationale shown during the request.
                Map<String, String> descriptions = new HashMap<>();
                descriptions.put(Manifest.permission.READ_MEDIA_IMAGES, "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
                descriptions.put(Manifest.permission.READ_EXTERNAL_STORAGE, "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
                descriptions.put(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, "咕咕信鸽正在向您获取存储权限，您可以将手机中存储的视频和照片分享到鸽友圈");
                // Requests image-read and user-selected visual media permissions together; the
                // interceptor and description apply only to this request.
                XXPermissions.with(context)
                        .permission(PermissionLists.getReadMediaImagesPermission())
                        .permission(PermissionLists.getReadMediaVisualUserSelectedPermission())
                        // 设置权限请求拦截器（局部设置
                        .interceptor(new PermissionInterceptor())
                        // 设置自定义权限弹窗说明（局部设置
                        .description(new PermissionDescription(descriptions))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                                // Code 0 only when nothing was denied; if any permission in the
                                // request is denied the page gets 1.
                                if (denied.isEmpty()) {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                                } else {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                                }
                            }
                        });
            }
        });
        androidBridgeCore.addListener("cbsaction_requestlocationauth", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Map<String, String> descriptions = new HashMap<>();
                descriptions.put(Manifest.permission.ACCESS_COARSE_LOCATION, "咕咕信鸽正在向您获取“位置”权限，您可以使用训放宝等功能");
                descriptions.put(Manifest.permission.ACCESS_FINE_LOCATION, "咕咕信鸽正在向您获取“位置”权限，您可以使用训放宝等功能");
                // Coarse and fine location are requested as one group, so both must be granted for
                // a 0 reply.
                XXPermissions.with(context)
                        .permission(PermissionLists.getAccessCoarseLocationPermission())
                        .permission(PermissionLists.getAccessFineLocationPermission())
                        // 设置权限请求拦截器（局部设置
                        .interceptor(new PermissionInterceptor())
                        // 设置自定义权限弹窗说明（局部设置
                        .description(new PermissionDescription(descriptions))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                                if (denied.isEmpty()) {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                                } else {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                                }
                            }
                        });
            }
        });
        androidBridgeCore.addListener("cbsaction_requestcameraauth", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Map<String, String> descriptions = new HashMap<>();
                descriptions.put(Manifest.permission.CAMERA, "咕咕信鸽正在向您获取“相机”权限，您可以拍摄爱鸽的视频和照片并分享到鸽友圈");
                // Single camera permission; the reply is 0 when granted and 1 otherwise.
                XXPermissions.with(context)
                        .permission(PermissionLists.getCameraPermission())
                        // 设置权限请求拦截器（局部设置
                        .interceptor(new PermissionInterceptor())
                        // 设置自定义权限弹窗说明（局部设置
                        .description(new PermissionDescription(descriptions))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                                if (denied.isEmpty()) {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                                } else {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                                }
                            }
                        });
            }
        });
        androidBridgeCore.addListener("cbsaction_requestaudioauth", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                Map<String, String> descriptions = new HashMap<>();
                descriptions.put(Manifest.permission.RECORD_AUDIO, "咕咕信鸽正在向您获取“麦克风”权限，您可以在拍摄您爱鸽的视频时记录声音，并将视频分享到鸽友圈");
                // Single microphone permission with the same 0 or 1 reply.
                XXPermissions.with(context)
                        .permission(PermissionLists.getRecordAudioPermission())
                        // 设置权限请求拦截器（局部设置
                        .interceptor(new PermissionInterceptor())
                        // 设置自定义权限弹窗说明（局部设置
                        .description(new PermissionDescription(descriptions))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onResult(List<IPermission> granted, List<IPermission> denied) {
                                if (denied.isEmpty()) {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                                } else {
                                    callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 1, ""));
                                }
                            }
                        });
            }
        });
        androidBridgeCore.addListener("cbsaction_openwxtip", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Two dialogs in sequence: confirming the push tip opens the member tip, and
                // confirming that opens the membership page.
                WxPushTipDialogFragment dialogFragment = new WxPushTipDialogFragment();
                dialogFragment.setOnConfirmListener(new WxPushTipDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment) {
                        MemberTipDialogFragment memberTipDialogFragment = new MemberTipDialogFragment();
                        // A single-space title is set, unlike the membership-tip action below
                        // which keeps the dialog's own title when none is supplied.
                        memberTipDialogFragment.setTitle(" ");
                        memberTipDialogFragment.setOnConfirmListener(new MemberTipDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment) {
                                Intent intent = new Intent(context, MemberWebActivity.class);
                                context.startActivity(intent);
                            }
                        });
                        memberTipDialogFragment.show(((CBSActivity) context).getSupportFragmentManager(), "MemberTipDialogFragment");
                    }
                });
                dialogFragment.show(((CBSActivity) context).getSupportFragmentManager(), "wxpush");
            }
        });
        androidBridgeCore.addListener("cbsaction_openleague", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // liveid is read as a string and passed as the id extra; a missing one is sent as
                // "".
                String liveid = getDataValue("liveid",callback.getData(),String.class,"");
                Intent intent = new Intent(context, ScoreLiveJointliveWebActivity.class);
                intent.putExtra("id", liveid);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_cumsweixinpay", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // The decoded order is passed to PayKit as one string, not split into a map as the
                // older WeChat action does.
                String orderInfo = URLDecoder.decode(callback.getData());
                PayKit.payQmfWeixinMini((CBSActivity) context, orderInfo, new PayHandler() {
                    @Override
                    public void onSuccess(Order order) {
                    }

                    @Override
                    public void onFailure(int resultCode, String errMsg) {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), resultCode, errMsg));
                    }

                    @Override
                    public void onException(Exception e) {
                    }

                    @Override
                    public void onSuccess() {
                        // The success reply is sent at once, without the delay used by the older
                        // WeChat payment handler.
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                    }
                });
            }
        });
        androidBridgeCore.addListener("cbsaction_openmembershiptip", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                String title = getDataValue("title",callback.getData(),String.class,"");
                MemberTipDialogFragment memberTipDialogFragment = new MemberTipDialogFragment();
                // An empty or missing title leaves the dialog's default title in place.
                if (!TextUtils.isEmpty(title)) {
                    memberTipDialogFragment.setTitle(title);
                }
                memberTipDialogFragment.setOnConfirmListener(new MemberTipDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialogFragment) {
                        Intent intent = new Intent(context, MemberWebActivity.class);
                        context.startActivity(intent);
                    }
                });
                memberTipDialogFragment.show(((CBSActivity) context).getSupportFragmentManager(), "MemberTipDialogFragment");
            }
        });
        androidBridgeCore.addListener("cbsaction_weixinminiapp", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Creates a WeChat API handle for the given app id on every call.
                IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                String userName = getDataValue("username",callback.getData(),String.class,"");
                String path = getDataValue("path",callback.getData(),String.class,"");
                String envversion = getDataValue("envversion",callback.getData(),String.class,"");

                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName; // 填小程序原始id
                req.path = path;                  // 拉起小程序页面的可带参路径

                // envversion "develop" gives type 1, "trial" gives 2, and anything else, including
                // an empty string, gives 0.
                req.miniprogramType = envversion.equals("develop")?1:(envversion.equals("trial")?2:0);// 可选打开 开发版，体验版和正式版

                // The request is fired without a reply to the page.
                api.sendReq(req);
            }
        });
        androidBridgeCore.addListener("cbsaction_downloadfile", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Both fields default to "" and are passed to DownloadUtil as given.
                String url = getDataValue("url",callback.getData(),String.class,"");
                String filenamewithsuffix = getDataValue("filenamewithsuffix",callback.getData(),String.class,"");
                Map<String, String> descriptions = new HashMap<>();
                // The rationale text is keyed under the write-storage permission that the request
                // asks for.
                descriptions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "咕咕信鸽正在向您获取存储权限，您可以将文件保存到手机存储");
                XXPermissions.with(context)
                        .permission(PermissionLists.getWriteExternalStoragePermission())
                        // 设置权限请求拦截器（局部设置
                        .interceptor(new PermissionInterceptor())
                        // 设置自定义权限弹窗说明（局部设置
                        .description(new PermissionDescription(descriptions))
                        .request((granted, denied) -> {
                            // The download starts only if nothing was denied; on a denial no event
                            // is sent to the page.
                            if (denied.isEmpty()) {
                                DownloadUtil.getInstance().startDownload(context, url, null, filenamewithsuffix, new DownloadUtil.SimpleDownloadListener() {
                                    @Override
                                    public void onProgress(String taskId, int percent, long current, long total) {
                                        Map<String,String> data = new HashMap<>();
                                        // Converts the whole-number percent to a two-decimal
                                        // fraction, so 45 becomes "0.45" and 100 becomes "1.00".
                                        data.put("progress",String.format("%.2f",percent/100d));
                                        data.put("filenamewithsuffix",filenamewithsuffix);
                                        // Progress is pushed to the WebView as a named event
                                        // rather than through callback.reply, so the page can
                                        // receive many updates for one request.
                                        BridgeUtils.requestJs(callback.getWebView(),"file_download_progress",F.getGson().toJson(data));
                                    }

                                    @Override
                                    public void onSuccess(String taskId, String filePath) {
                                        //result  0成功，1失败
                                        Map<String,String> data = new HashMap<>();
                                        // Result "0" marks success in the file_download_result
                                        // event; the saved file path is not sent.
                                        data.put("result","0");
                                        data.put("filenamewithsuffix",filenamewithsuffix);
                                        BridgeUtils.requestJs(callback.getWebView(),"file_download_result",F.getGson().toJson(data));
                                    }

                                    @Override
                                    public void onError(String taskId, String errorMessage) {
                                        Map<String,String> data = new HashMap<>();
                                        // Result "1" marks failure; the error message is not
                                        // forwarded to the page.
                                        data.put("result","1");
                                        data.put("filenamewithsuffix",filenamewithsuffix);
                                        BridgeUtils.requestJs(callback.getWebView(),"file_download_result",F.getGson().toJson(data));
                                    }
                                });
                            }
                        });
            }
        });
        androidBridgeCore.addListener("cbsaction_openallorgsearch", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Opens organizer search with no extras.
                Intent intent = new Intent(context, OrganizerSearchActivity.class);
                context.startActivity(intent);
            }
        });
        androidBridgeCore.addListener("cbsaction_sharescreen", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Takes a full screenshot with the QR footer and shares it, handing on the
                // callback so the page gets the outcome from that utility.
                JSBridgeFullScreenShotUtils.screenShotWithFooterShare((Activity) context, R.mipmap.icon_webactivity_share_qrcode,callback);
            }
        });
        androidBridgeCore.addListener("cbsaction_cumsunionpay", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Only the tn field is read; a missing one is passed to PayKit as "".
                String tn = getDataValue("tn",callback.getData(),String.class,"");
                // Replies with PayKit's code and message on failure and code 0 on success;
                // exceptions send nothing.
                PayKit.payQmfUnion((CBSActivity) context, tn, new PayHandler() {
                    @Override
                    public void onSuccess(Order order) {
                    }

                    @Override
                    public void onFailure(int resultCode, String errMsg) {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), resultCode, errMsg));
                    }

                    @Override
                    public void onException(Exception e) {
                    }

                    @Override
                    public void onSuccess() {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                    }
                });
            }
        });
        androidBridgeCore.addListener("cbsaction_cumsalipay", new JsRequestHandler() {
            @Override
            public void onRequest(Callback callback) {
                // Decoded the same way as the other order strings before being handed to PayKit
                // whole.
                String orderInfo = URLDecoder.decode(callback.getData());
                PayKit.payQmfAlipayMini((CBSActivity) context, orderInfo, new PayHandler() {
                    @Override
                    public void onSuccess(Order order) {
                    }

                    @Override
                    public void onFailure(int resultCode, String errMsg) {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), resultCode, errMsg));
                    }

                    @Override
                    public void onException(Exception e) {
                    }

                    @Override
                    public void onSuccess() {
                        callback.reply(BridgeUtils.getJSONObject(new JSONObject(), 0, ""));
                    }
                });
            }
        });
    }
}
