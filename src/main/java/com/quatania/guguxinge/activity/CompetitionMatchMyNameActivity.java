/*
 * Lets a user look up their own entry in one competition by entry name or member number, then
 * confirm it. The competition id comes from the "subjectId" extra. onCreate fetches the
 * competition header through loadData and display. Each search, from the submit button or the
 * Enter key, goes through loadMatcher, which refills competitionMatcherList and refreshes
 * MyAdapter. Each result row stores its CompetitionMatcher as the tag on its confirm button. The
 * shared itemClick listener reads that tag to open MatchInfoDialogFragment.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.dialog.MatchInfoDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.CompetitionMatcher;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchMyNameActivity extends BaseBindActivity{

    private ImageView imageView;
    private TextView nameView;
    private ImageView levelView;
    private ImageView typeView;
    private TextView titleView;
    private TextView timeView;
    private TextView locationView;
    private EditText inputView;
    private TextView submitView;
    private RecyclerView matcherlistView;

    /**
     * Set from the "subjectId" extra; -1 is the sentinel for a missing extra, and onCreate exits
     * early on it.
     */
    private int competitionid;
    /**
     * Format templates: the first %s takes Global.getServerHost() and %d takes competitionid. In
     * url_search the trailing %s takes the URL-encoded search key, so key "a b" is sent as
     * "key=a+b".
     */
    private String url = "%s/competition/api/v1/competitions/%d";
    private String url_search = "%s/competition/api/v1/competitionmatchers?competitionid=%d&key=%s";
    private String url_check = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";

    private LoadingFrameLayout loadingView;
    private Competition competition;

    /**
     * Single backing list read by MyAdapter for both count and binding; loadMatcher replaces its
     * contents in place rather than swapping the reference.
     */
    private List<CompetitionMatcher> competitionMatcherList = new ArrayList<>();

    private MyAdapter myAdapter;

    /**
     * Kept as a field so loadMatcher can change the empty-view message after a search that returns
     * nothing.
     */
    private TextView noneTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_my_name);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without a valid id no request URL can be built, so the activity shows a toast, finishes,
        // and returns before any view or listener is set up.
        competitionid = getIntent().getIntExtra("subjectId", -1);
        if (competitionid == -1){
            Toast.show("参数错误");
            finish();
            return;
        }

        loadingView = (LoadingFrameLayout) findViewById(R.id.loadingView);
        imageView = (ImageView) findViewById(R.id.item_image);
        nameView = (TextView) findViewById(R.id.item_name);
        levelView = (ImageView) findViewById(R.id.item_level);
        typeView = (ImageView) findViewById(R.id.item_type);
        titleView = (TextView) findViewById(R.id.item_title);
        timeView = (TextView) findViewById(R.id.item_time);
        locationView = (TextView) findViewById(R.id.item_location);
        inputView = (EditText) findViewById(R.id.match_myname_input);
        submitView = (TextView) findViewById(R.id.match_myname_submit);

        matcherlistView = (RecyclerView) findViewById(R.id.match_list);
        myAdapter = new MyAdapter();
        matcherlistView.setLayoutManager(new LinearLayoutManager(this));
        matcherlistView.setAdapter(myAdapter);
        // Empty input only shows a toast; a non-empty key first hides the keyboard and then starts
        // the search.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = inputView.getText().toString();
                if (!TextUtils.isEmpty(key)){
                    hideSoftInput();
                    loadMatcher(key);
                } else {
                    Toast.show("请输入参赛名或会员编号查询");
                }
            }
        });
        // Repeats the submit logic for the hardware or IME Enter key.
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only ACTION_DOWN is handled, so one key press triggers one search. Returning
                // true consumes the down event, while the matching ACTION_UP falls through to
                // false.
                if (((keyCode == KeyEvent.KEYCODE_ENTER)) && (event.getAction() == KeyEvent.ACTION_DOWN)){
                    String key = inputView.getText().toString();
                    if (!TextUtils.isEmpty(key)){
                        hideSoftInput();
                        loadMatcher(key);
                    } else {
                        Toast.show("请输入参赛名或会员编号查询");
                    }
                    return true;
                }
                return false;

            }
        });
        loadingView.setLoadingAnimation(null);

        // Inflated against the RecyclerView for layout params but not attached (false), because
        // the adapter owns when it is shown.
        View emptyView = getLayoutInflater().inflate(R.layout.item_none, matcherlistView, false);
        noneTextView = (TextView) emptyView.findViewById(R.id.desc);
        myAdapter.setEmptyView(emptyView);
        // The header request starts right away; searches are independent of it and may run before
        // it returns.
        loadData();
    }

    /**
     * Fetches the competition header once. A null body is ignored, leaving the header views
     * unfilled; failure and exception paths only show a toast.
     */
    private void loadData(){
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), competitionid));
        request.setDecoder(new GsonDecoder<Competition>(new TypeToken<Competition>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<Competition>() {
            @Override
            public void onSuccess(Competition data) {
                if (data != null){
                    competition = data;
                    display();
                }

            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Toast.show("数据获取失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Logs the search event, shows the loading overlay, then queries matchers. If UTF-8 encoding
     * throws, the raw key is used instead. Every handler path calls stopLoading, so the overlay
     * never stays up after a response.
     */
    private void loadMatcher(String key){
        MobclickAgent.onEvent(this, "MyCompSearchMatcher2_Search");
        loadingView.startLoading();
        String encodedKey = key;
        try {
            encodedKey = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Request request = new CBSUserUIRequest(this, String.format(url_search, Global.getServerHost(), competitionid,encodedKey));
        request.setDecoder(new GsonDecoder<List<CompetitionMatcher>>(new TypeToken<List<CompetitionMatcher>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<CompetitionMatcher>>() {
            @Override
            public void onSuccess(List<CompetitionMatcher> data) {
                // Clearing before adding makes each search replace the previous results instead of
                // appending to them.
                competitionMatcherList.clear();
                competitionMatcherList.addAll(data);
                // The "no results" text is set only for an empty response; notifyDataSetChanged
                // then lets the adapter show the empty view.
                if (competitionMatcherList.size() == 0){
                    noneTextView.setText("您搜索的关键词暂无内容");
                }
                myAdapter.notifyDataSetChanged();
                loadingView.stopLoading();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
                loadingView.stopLoading();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Responses arrive asynchronously, so the finishing check skips view updates once the activity
     * is closing.
     */
    private void display(){
        if (this.isFinishing()){
            return;
        }
        Organizer organizer = competition.getOrganizer();

        // Avatar is resolved to a full URL through QiniuPath, drawn as a circle, and replaced by
        // the default avatar on load error.
        CBSGlide.with(this).load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar()))
                .error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(this)).into(imageView);
        nameView.setText(organizer.getNickName());
        titleView.setText(competition.getTitle());

        // The level badge is visible only when issuperior equals the Superior value; any other
        // value hides it and frees its space (GONE).
        if(organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()){
            levelView.setVisibility(View.VISIBLE);
        } else {
            levelView.setVisibility(View.GONE);
        }

        // Maps six organizer subtypes to their tag images. Any other value, including unknown
        // ones, falls through to the association tag.
        if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
        } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()){
            typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
        } else {
            typeView.setImageResource(R.mipmap.tag_organizer_association);
        }


        // Timestamp rendered with minute precision in 24-hour form, e.g. year-month-day then
        // hour:minute.
        timeView.setText(F.Date.format(competition.getTimestamp(), "yyyy-MM-dd HH:mm"));
        locationView.setText(competition.getProvince());

    }

    /**
     * Content count and binding both read competitionMatcherList. The empty view set in onCreate
     * comes from the RecyclerViewAdapter base class.
     */
    private class MyAdapter extends RecyclerViewAdapter{

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int type) {
            View view = getLayoutInflater().inflate(R.layout.item_match_myname, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompetitionMatcher competitionMatcher = competitionMatcherList.get(position);

            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.bhView.setText(competitionMatcher.getMatcherbh());
            contentHolder.nameView.setText(competitionMatcher.getMatchername());
            // The tag carries the row's matcher to the shared itemClick listener. Rebinding
            // overwrites it, so a recycled holder always points at its current row.
            contentHolder.okView.setTag(competitionMatcher);
        }

        @Override
        public int getContentCount() {
            return competitionMatcherList.size();
        }
    }

    /**
     * Caches the three row views. Every holder shares the single itemClick instance instead of
     * creating a listener per row.
     */
    private class ContentHolder extends RecyclerView.ViewHolder{
        private TextView bhView;
        private TextView nameView;
        private TextView okView;


        public ContentHolder(View itemView) {
            super(itemView);
            bhView = (TextView) itemView.findViewById(R.id.item_matcherbh);
            nameView = (TextView) itemView.findViewById(R.id.item_matchername);
            okView = (TextView) itemView.findViewById(R.id.item_ok);
            okView.setOnClickListener(itemClick);
        }
    }

    /**
     * Initialized at construction, before onCreate runs, so it is already non-null when the first
     * ContentHolder attaches it. A null tag, meaning an unbound row, is ignored.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null){

                MobclickAgent.onEvent(CompetitionMatchMyNameActivity.this, "Matcher2MatcherConfirm");

                CompetitionMatcher competitionMatcher = (CompetitionMatcher) v.getTag();
                MatchInfoDialogFragment fragment = new MatchInfoDialogFragment();
                fragment.setCompetitionId(competitionid);
                // Going to the member page dismisses the dialog first, then starts
                // MemberWebActivity with no extras.
                fragment.setOnConfirmListener(new MatchInfoDialogFragment.OnConfirmListener() {
                    @Override
                    public void toMember(CBSDialogFragment fragment) {
                        fragment.dismiss();

                        Intent intent = new Intent(CompetitionMatchMyNameActivity.this, MemberWebActivity.class);

                        startActivity(intent);
                    }
                });
                // "fromscore" is forwarded from this activity's own intent and defaults to false
                // when absent.
                fragment.setFromscore(getIntent().getBooleanExtra("fromscore", false));
                fragment.setMatcher(competitionMatcher.getMatcherbh(), competitionMatcher.getMatchername());
                fragment.show(getSupportFragmentManager(), "match_info");
            }
        }
    };
}
