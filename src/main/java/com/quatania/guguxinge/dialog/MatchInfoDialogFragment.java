/*
 * Shows a full-screen dialog with the matcher's number and name, a membership panel styled by the
 * user's tier, and a current/total count. It also offers cancel and submit buttons. Callers set
 * the competition id, matcher and optional score flag before the view is created, because
 * onCreateView and both requests read those fields. Creating the view starts loadData, which fills
 * the two count views. Each submit tap runs toMatch, which posts a match request. On a non-null
 * result it can store a MatchingCache in ProjectGlobal and then dismisses the dialog.
 */
package com.quatania.guguxinge.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.entry.Match;
import com.quatania.guguxinge.type.UserMemberType;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.squareup.okhttp.FormEncodingBuilder;

import java.lang.reflect.Type;

public class MatchInfoDialogFragment extends CBSDialogFragment {

    /**
     * Called when the membership panel is tapped; it receives this dialog so the callee can
     * dismiss it or navigate.
     */
    public interface OnConfirmListener {
        void toMember(CBSDialogFragment fragment);
    }

    /**
     * The panel's click handler calls this directly, so it must be set before a user on a
     * non-bojin tier can tap the panel.
     */
    private OnConfirmListener onConfirmListener;
    /**
     * Formatted with the server host and then competitionid; String.format leaves the {uid} text
     * as written, so with competition 7 the query ends in "userid={uid}&competitionid=7".
     */
    private String url_check = "%s/competition/api/v1/matchercount?userid={uid}&competitionid=%d";
    private String url_match = "%s/competition/api/v1/matchers";
    private int competitionid;
    private String matcherbh;
    private String matchername;

    private TextView memberTopCountView;
    private TextView currentCountView;
    private Button cancelView;
    private Button submitView;
    /**
     * Starts at 3 and is reassigned per tier in onCreateView: 8 for huangjin, 20 for bojin, 3
     * otherwise.
     */
    private int allCount = 3;
    private boolean fromscore = false;
    /**
     * Becomes true on any call to setFromscore, even setFromscore(false); only then does a
     * successful match write a MatchingCache.
     */
    private boolean needsetCache = false;

    public MatchInfoDialogFragment setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
        return this;
    }

    public void setCompetitionId(int competitionId) {
        this.competitionid = competitionId;
    }

    public void setMatcher(String bh, String name) {
        this.matcherbh = bh;
        this.matchername = name;
    }

    public void setFromscore(boolean fromscore) {
        needsetCache = true;
        this.fromscore = fromscore;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drops the dialog title bar and applies the app's dialog theme before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to the container; the fragment machinery attaches the
        // returned view.
        View view = inflater.inflate(R.layout.dialog_matchinfo, container, false);
        LinearLayout dz = (LinearLayout) view.findViewById(R.id.dialog_member_root);
        ImageView bgView = (ImageView) view.findViewById(R.id.dialog_member_root_bg);
        ImageView headphotoView = (ImageView) view.findViewById(R.id.dialog_member_iv);
        TextView memberView = (TextView) view.findViewById(R.id.dialog_member_tv);
        TextView dz_updateView = (TextView) view.findViewById(R.id.dialog_member_update);
        TextView dz_topView = (TextView) view.findViewById(R.id.dialog_member_top);
        TextView dz_tipView = (TextView) view.findViewById(R.id.dialog_member_tip);
        memberTopCountView = (TextView) view.findViewById(R.id.dialog_member_topcount);
        currentCountView = (TextView) view.findViewById(R.id.dialog_member_currentcount);

        TextView matcherbhView = (TextView) view.findViewById(R.id.dialog_matcherbh);
        TextView matchernameView = (TextView) view.findViewById(R.id.dialog_matchername);

        // The texts are copied once here, so calling setMatcher after the view exists does not
        // change what is shown.
        matcherbhView.setText(matcherbh);
        matchernameView.setText(matchername);

        // Default tap action for every tier; the bojin branch below replaces it with null.
        dz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.toMember(MatchInfoDialogFragment.this);
            }
        });

        // The tier is chosen by comparing the user's membership id with UserMemberType values. Any
        // id other than huangjin or bojin, including unknown ones, gets the dazhong styling in the
        // else branch.
        if (UserModule.getUser().getMembershipid() == UserMemberType.huangjin.getValue()) {
            dz.setBackgroundResource(R.drawable.bg_dialog_matchinfo_member_hj);
            bgView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.bg_organizer_header_hj).asBitmap().into(headphotoView);
            memberView.setText(UserMemberType.getName(UserMemberType.huangjin.getValue()));
            memberView.setTextColor(getResources().getColor(R.color.member_hj_dark));
            dz_updateView.setVisibility(View.VISIBLE);
            dz_updateView.setTextColor(getResources().getColor(R.color.member_hj_dark));
            allCount = 8;
        } else if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
            dz.setBackgroundResource(R.drawable.bg_dialog_matchinfo_member_bj);
            bgView.setVisibility(View.VISIBLE);
            // The bojin background image goes through MyImageViewTarget with a size of 4 dp
            // converted to pixels for the current screen density.
            Glide.with(this).load(R.mipmap.bg_matcher_dialog_bj).asBitmap().into(new MyImageViewTarget(bgView, CommonUtil.dip2px(getContext(), 4)));
            Glide.with(this).load(R.mipmap.bg_organizer_header_bj).asBitmap().into(headphotoView);
            memberView.setText(UserMemberType.getName(UserMemberType.bojin.getValue()));
            memberView.setTextColor(Color.parseColor("#FF2F9EBF"));
            // For bojin the top label is hidden and the tip shows a fixed message instead of the
            // layout's text.
            dz_topView.setVisibility(View.GONE);
            dz_tipView.setTextColor(Color.parseColor("#FF2F9EBF"));
            dz_tipView.setText("您已是顶级会员，享有最多匹配数量");
            allCount = 20;

            // Removing the listener makes panel taps do nothing at this tier, so onConfirmListener
            // is never called for bojin users.
            dz.setOnClickListener(null);

        } else {
            dz.setBackgroundResource(R.drawable.bg_dialog_matchinfo_member_dz);
            bgView.setVisibility(View.GONE);
            Glide.with(this).load(R.mipmap.bg_organizer_header_dz).asBitmap().into(headphotoView);
            memberView.setText(UserMemberType.getName(UserMemberType.dazhong.getValue()));
            memberView.setTextColor(getResources().getColor(R.color.member_dz_dark));
            dz_updateView.setVisibility(View.VISIBLE);
            dz_updateView.setTextColor(getResources().getColor(R.color.member_dz_dark));
            allCount = 3;
        }


        cancelView = (Button) view.findViewById(R.id.dialog_confirm_cancel);
        submitView = (Button) view.findViewById(R.id.dialog_confirm_submit);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancelListener comes from CBSDialogFragment; this handler does not dismiss, so
                // closing the dialog is left to that listener.
                onCancelListener.onClick(MatchInfoDialogFragment.this);
            }
        });


        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and sends a separate POST; nothing here changes the button
                // state.
                toMatch();
            }
        });

        // Runs on every view creation, so a recreated view fetches the counts again.
        loadData();

        return view;
    }


    /**
     * Posts the user id, competition id, matcher number and matcher name as a form to url_match
     * and decodes the reply as a Match. The reply goes to the handler below on the client's
     * callback path.
     */
    private void toMatch() {
        Request request = new CBSUserRequest(String.format(url_match, Global.getServerHost()));
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Numeric ids are turned into strings by concatenating them with an empty string; the
        // matcher fields are sent as set through setMatcher.
        builder.add("userid", "" + UserModule.getUser().getId())
                .add("competitionid", "" + competitionid)
                .add("matcherbh", matcherbh)
                .add("matchername", matchername);
        request.post(builder.build());

        // The anonymous TypeToken subclass keeps the generic type at runtime so GsonDecoder knows
        // to build a Match.
        Type saveType = new TypeToken<Match>() {
        }.getType();
        request.setDecoder(new GsonDecoder(saveType));

        request.setResponseHandler(new SimpleResponseHandler<Match>() {
            @Override
            public void onSuccess(Match result) {
                // A null decoded result shows no message and leaves the dialog open.
                if (result != null) {
                    Toast.show("匹配成功");

                    // The cache stores the competition, success = true, the score flag, the user
                    // id and the matcher name, and is handed to ProjectGlobal for other screens to
                    // read.
                    if (needsetCache) {
                        MatchingCache cache = new MatchingCache();
                        cache.setCompetitionid(competitionid);
                        cache.setSuccess(true);
                        cache.setScore(fromscore);
                        cache.setId(UserModule.getUser().getId());
                        cache.setMatchername(matchername);
                        ProjectGlobal.setMatchingCache(cache);
                    }
                    // Dismissal happens only on a non-null success; failures keep the dialog up so
                    // the user can retry.
                    MatchInfoDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onFailure(int status, String error) {
                // The error body is parsed as an ErrorResponse. Non-JSON text makes Gson throw,
                // and a null body makes fromJson return null so getErrorMsg throws; both end in
                // the generic failure toast.
                try {
                    ErrorResponse response = F.getGson().fromJson(error, ErrorResponse.class);
                    Toast.show(response.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("匹配失败");
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                // Keeps the base handler's exception processing, then tells the user the match
                // failed.
                super.onException(request, exception);
                Toast.show("匹配失败");
            }
        });

        Global.getHttpClient().send(request);
    }


    /**
     * Fetches the current and total match counts for this competition and shows them in the two
     * count views. Failure or exception only shows a toast, and the views keep their layout text.
     */
    private void loadData() {
        Request request = new CBSUserRequest(String.format(url_check, Global.getServerHost(), competitionid));

        Type saveType = new TypeToken<MatchCount>() {
        }.getType();
        request.setDecoder(new GsonDecoder(saveType));

        request.setResponseHandler(new SimpleResponseHandler<MatchCount>() {
            @Override
            public void onSuccess(MatchCount result) {
                // The total gets a leading slash so the two views read as a fraction: total 8 and
                // current 2 display "2" and "/8".
                memberTopCountView.setText("/" + result.getTotalmatchcount());
                currentCountView.setText("" + result.getMatchcount());

            }

            @Override
            public void onFailure(int status, String error) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Both buttons are assigned in onCreateView, so this line assumes a view has already been
        // created.
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }


    @Override
    public void onStart() {
        super.onStart();

        // getDialog() exists by onStart. Setting both dimensions to MATCH_PARENT stretches the
        // window over the screen and overrides the theme's default dialog size.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Gson fills these fields by matching the JSON keys totalmatchcount and matchcount; a missing
     * key leaves 0.
     */
    private class MatchCount {
        private int totalmatchcount;
        private int matchcount;

        public int getTotalmatchcount() {
            return totalmatchcount;
        }

        public void setTotalmatchcount(int totalmatchcount) {
            this.totalmatchcount = totalmatchcount;
        }

        public int getMatchcount() {
            return matchcount;
        }

        public void setMatchcount(int matchcount) {
            this.matchcount = matchcount;
        }
    }
}
