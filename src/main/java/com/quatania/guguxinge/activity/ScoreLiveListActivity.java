/*
 * Shows a list of live score events in a RecyclerView inside a pull-to-refresh layout, and keeps
 * it current. onCreate wires the views, loads the list once and separately fetches refresh
 * settings, which start a polling loop in loadMore that reloads the list on a server-chosen
 * second. loadData rebuilds the shared competitions list, which the adapter reads by reference,
 * and inserts a placeholder row when the server returns nothing. Tapping a row opens its detail
 * screen, or the login flow if no user is signed in, and tapping an avatar opens the organizer's
 * home screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.RefreshNoEntry;
import com.quatania.guguxinge.entry.ScoreLive;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreLiveListActivity extends CBSActivity {

    private BGARefreshLayout refreshView;
    private RecyclerView recyclerView;
    private MatchLiveAdapter myAdapter;

    /**
     * The adapter holds this same list object, so loadData edits it in place and then calls
     * notifyDataSetChanged; reassigning the field would detach it from the adapter.
     */
    private List<ScoreLive> competitions = new ArrayList<>();
    /**
     * Has a single %s for the server host; the extra 0 that loadData passes to String.format has
     * no specifier and is ignored.
     */
    private String url = "%s/scorelive/api/v1/scorelives";
    /**
     * Returns the refresh settings (value, refreshno, delaytime) that drive the polling loop in
     * loadMore.
     */
    private final static String url_refreshno="%s/scorelive/api/v1/scorelives/scores/refreshno?key=common";
    private int pageno = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorelive_list);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView = (BGARefreshLayout) findViewById(R.id.match_select_brl);
        recyclerView = (RecyclerView)findViewById(R.id.match_select_rv);
        myAdapter = new MatchLiveAdapter(competitions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(myAdapter);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // Pulling down reloads the whole list; load-more returns false, so there is no paging.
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
        // The list is requested right away, while the polling loop only starts once the refresh
        // settings arrive, so a slow or failed settings call just delays or disables automatic
        // reloads.
        loadData();
        loadRefreshNo();
    }

    private void loadRefreshNo(){
        String url=String.format(url_refreshno,Global.getServerHost());
        Request request = new CBSUserRequest(url);
        request.setDecoder(new GsonDecoder(new TypeToken<RefreshNoEntry>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<RefreshNoEntry>() {
            @Override
            public void onSuccess(RefreshNoEntry response) {
                // Starts the self-rescheduling loop; if this request fails, the list only updates
                // on pull-to-refresh.
                loadMore(response);
            }

            @Override
            public void onFailure(int httpStatusCode, String errorMessage) {
                try {
                    // The error body is parsed as ErrorResponse JSON; a body that is not valid
                    // JSON is only logged, and no toast appears.
                    ErrorResponse errorResponse = F.getGson().fromJson(errorMessage,ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    // Reloads the list when the current second falls on the server-assigned refresh slot, then re-schedules itself.
    private void loadMore(final RefreshNoEntry refreshno){
        // Ends the chain once the activity is finishing; otherwise each run would schedule another
        // after the screen closed.
        if(isFinishing()) return;
        // Example: value 10 and refreshno 3 give a reload at seconds 3, 13, 23 and so on, e.g. 23
        // % 10 = 3. A value of 0 makes the modulo throw ArithmeticException. f is already an int,
        // so the floor below does not change it.
        int f=Calendar.getInstance().get(Calendar.SECOND)%refreshno.getValue();
        if(Math.floor(f)==refreshno.getRefreshno()) loadData();
        // Each check runs delaytime seconds after the last, so whether a check lands on the slot
        // depends on delaytime versus value: with delaytime 5, value 10 and checks at seconds 23,
        // 28, 33, every other check reloads.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle data) {
                loadMore(refreshno);
            }
        }, refreshno.getDelaytime() * 1000);
    }

    private void loadData() {
        String url = String.format(this.url, Global.getServerHost(),0);
        Request request = new CBSUserUIRequest(this,url);
        request.setDecoder(new GsonDecoder(new TypeToken<List<ScoreLive>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ScoreLive>>() {
            @Override
            public void onSuccess(List<ScoreLive> response) {
                // On success the old rows are discarded and fully replaced, not merged.
                pageno = 0;
                refreshView.endRefreshing();
                competitions.clear();
                // An empty response becomes one placeholder item with viewtype -1, which the
                // adapter draws as the "none" row instead of an empty list.
                if(response.size()==0) {
                    ScoreLive scoreLive=new ScoreLive();
                    scoreLive.setViewtype(-1);
                    competitions.add(scoreLive);
                }else{
                    competitions.addAll(response);
                }
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int httpStatusCode, String errorMessage) {
                // On failure the current rows stay as they are; only the refresh spinner is
                // stopped.
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Row layout is chosen by each item's viewtype: -1 gets item_none and NoneHolder, any other
     * value gets item_scorelive_list and CompetitionHolder.
     */
    private class MatchLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ScoreLive> dataSource = new ArrayList<>();
        private LayoutInflater inflater = null;

        public MatchLiveAdapter(List<ScoreLive> dataSource) {
            // Replaces the initializer's empty list with the activity's competitions list, so
            // later edits there show up here.
            this.dataSource = dataSource;
            this.inflater = getLayoutInflater();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == -1) {
                view = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            }else
            view = inflater.inflate(R.layout.item_scorelive_list, parent, false);
            return new CompetitionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding must match onCreateViewHolder: only viewtype 0 is filled as a competition
            // row, and every other value is bound as a NoneHolder.
            final ScoreLive scoreLive = dataSource.get(position);
            if(scoreLive.getViewtype() == 0) {
                final CompetitionHolder competitionHolder = (CompetitionHolder)holder;
                // The avatar path goes through QiniuPath.getQiniuPath and is drawn circle-cropped.
                CBSGlide.with(ScoreLiveListActivity.this).load(QiniuPath.getQiniuPath(scoreLive.getAvatar())).
                        transform(new GlideCircleTransform(ScoreLiveListActivity.this)).into(competitionHolder.avatarView);
                competitionHolder.nameView.setText(scoreLive.getOrganizernickname());
                competitionHolder.titleView.setText(scoreLive.getLivetitle());
                competitionHolder.timeView.setText(F.Date.format(scoreLive.getStarttime(), "yyyy/MM/dd HH:mm:ss"));
                // Empty or "0" champion speed shows "-"; other values show two decimals, e.g.
                // "1234.5" becomes "1234.50". An unparseable value is only logged, so the text is
                // not updated.
                if (TextUtils.isEmpty(scoreLive.getChampionspeed()) || scoreLive.getChampionspeed().equals("0")) {
                    competitionHolder.speedView.setText("-");
                } else {
                    try {
                        competitionHolder.speedView.setText(String.format("%.2f", Double.parseDouble(scoreLive.getChampionspeed())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An unparseable latest speed shows "-".
                    competitionHolder.latestspeedView.setText(String.format("%.2f", Double.parseDouble(scoreLive.getLatestspeed())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    competitionHolder.latestspeedView.setText("-");
                }
                // Float division does not throw on a zero candidate count, but gives NaN or
                // Infinity, so the next line resets r to 0. Example: 45 returned of 120 candidates
                // gives r = 0.375, a rate of "37.50%" and progress 38.
                float r = (float) scoreLive.getReturncount() / scoreLive.getCandidatecount();
                if (scoreLive.getCandidatecount() == 0) r = 0;
                // A return count of 0 shows "-" rather than "0".
                competitionHolder.countView.setText(scoreLive.getReturncount() == 0 ? "-" : scoreLive.getReturncount() + "");
                competitionHolder.rateView.setText(scoreLive.getCandidatecount() == 0 ? "-%" : String.format("%.2f", r * 100) + "%");
                // A zero candidate count shows "-", followed by the 羽 suffix.
                competitionHolder.candidatecountView.setText((scoreLive.getCandidatecount() == 0 ? "-" : scoreLive.getCandidatecount()) + "羽");
                competitionHolder.progressView.setProgress(Math.round(r * 100));
                // Set on every bind so the listener uses the item now shown in this recycled
                // holder; the organizer id is sent under the key "userid".
                competitionHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ScoreLiveListActivity.this, OrganizerAndUserHomeActivity.class);
                        intent.putExtra("userid", scoreLive.getOrganizerid());
                        startActivity(intent);
                    }
                });

                // The zhiding image uses the gray variant when specifiedcount is 0.
                if(scoreLive.getSpecifiedcount()==0){
                    ((CompetitionHolder) holder).zhidingImageView.setImageResource(R.mipmap.scorelive_zhiding_gray);
                }
                else{
                    ((CompetitionHolder) holder).zhidingImageView.setImageResource(R.mipmap.scorelive_zhiding);
                }
                // The tag carries the bound item to itemClick, which reads the item from the tag.
                competitionHolder.itemView.setTag(scoreLive);
            } else {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.descView.setText("未找到正在直播的赛事");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Whatever viewtype the server or loadData set decides the holder type for that
            // position.
            return dataSource.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * Every competition row shares the activity's itemClick listener. Because the activity sets
     * that field when it is constructed, it is already non-null when a holder is created.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nameView,timeView;
        private TextView titleView;
        private TextView countView;
        private TextView speedView;
        private TextView latestspeedView;
        private TextView rateView;
        private ProgressBar progressView;
        private TextView candidatecountView;
        private ImageView zhidingImageView;

        public CompetitionHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_organizername);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            countView = (TextView) itemView.findViewById(R.id.item_count);
            speedView = (TextView) itemView.findViewById(R.id.item_speed);
            rateView = (TextView) itemView.findViewById(R.id.item_rate);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            candidatecountView = (TextView) itemView.findViewById(R.id.item_candidatecount);
            latestspeedView = (TextView)itemView.findViewById(R.id.item_latestspeed);
            progressView = (ProgressBar) itemView.findViewById(R.id.item_progress);
            zhidingImageView=(ImageView)itemView.findViewById(R.id.item_zhiding_img);
            itemView.setOnClickListener(itemClick);
        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View v) {
            super(v);
            iconView = (ImageView)v.findViewById(R.id.icon);
            descView = (TextView)v.findViewById(R.id.desc);
        }
    }

    /**
     * Opens the detail screen for the row's ScoreLive, identified by the tag set in
     * onBindViewHolder, with its id sent under "scoreliveid". An untagged view is ignored.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() == null) return;
            // With no signed-in user the login flow starts instead. Its result handler does
            // nothing, so after logging in the user must tap the row again.
            if(UserModule.getUser() == null) {
                UserModuleUI.login(ScoreLiveListActivity.this, new CBSActivityResultHandler() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    }
                });
                return;
            }
            ScoreLive scoreLive = (ScoreLive)v.getTag();
            Intent intent = new Intent(ScoreLiveListActivity.this, ScoreLiveDetailActivity.class);
            intent.putExtra("scoreliveid", scoreLive.getId());
            startActivity(intent);
        }
    };
}
