/*
 * Shows a searchable list of live score events with a header row of joint-live banners, both
 * fetched from the server host in Global. onCreateView wires pull-to-refresh, the search box, the
 * delete icon and the submit button so that each ends in loadData. loadData first rebuilds the
 * header through loadjointlives, then replaces the shared competitions list that MatchLiveAdapter
 * renders. While the fragment is resumed, loadRefreshNo fetches a RefreshNoEntry and loadMore
 * polls with it, reloading when the current second matches and rescheduling itself until onPause
 * sets isPause. Tapping a row opens its detail screen for a logged-in user, or the login flow
 * otherwise.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivityResultHandler;
import com.renvivex.application.activity.CBSFragment;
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
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.ScoreLiveJointliveWebActivity;
import com.quatania.guguxinge.entry.Jointlive;
import com.quatania.guguxinge.entry.RefreshNoEntry;
import com.quatania.guguxinge.entry.ScoreLive;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.ui.MyLoadingFrameLayout;
import com.quatania.guguxinge.urlloader.QiniuUrlLoader;
import com.quatania.guguxinge.urlloader.url.LimitShortUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.quatania.guguxinge.utils.RoundImageView;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreLiveListFragment extends CBSFragment {

    /**
     * Format template: the first %s takes the server host and the second the current search key,
     * so an empty key requests the unfiltered list.
     */
    private String url = "%s/scorelive/api/v1/scorelives?key=%s";
    private String url_jointlive = "%s/jointlive/api/v1/jointlives";
    private BGARefreshLayout refreshView;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with myAdapter, which keeps this same reference as its dataSource; it
     * must be refilled in place and never reassigned, or the adapter would keep showing the old
     * rows.
     */
    private List<ScoreLive> competitions = new ArrayList<>();
    private MatchLiveAdapter myAdapter;
    private EditText searchEditText;
    private ImageView deleteView;
    private TextView submitView;
    private MyLoadingFrameLayout loadingView;
    private View view;
    private LinearLayout headerView;
    private int pageno = 0;
    /**
     * Set by onPause and cleared by onResume; loadMore checks it to stop its self-rescheduling
     * poll while the fragment is not in the foreground.
     */
    private boolean isPause = false;

    /**
     * Current trimmed search term, substituted into url by loadData; the empty string means no
     * filter.
     */
    private String key = "";
    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scorelive_list, container, false);
        refreshView = (BGARefreshLayout) view.findViewById(R.id.match_select_brl);
        recyclerView = (RecyclerView) view.findViewById(R.id.match_select_rv);
        searchEditText = (EditText) view.findViewById(R.id.search_edit);
        deleteView = (ImageView) view.findViewById(R.id.search_delete);
        submitView = (TextView) view.findViewById(R.id.search_submit);

        myAdapter = new MatchLiveAdapter(competitions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The header is a LinearLayout container that loadjointlives fills with one child per
        // joint live, so the banners scroll together with the list.
        headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.header_scorelive_list, recyclerView, false);
        myAdapter.setHeaderView(headerView);
        // Given to the adapter as its empty view, for when competitions holds no rows.
        View emptyview = getActivity().getLayoutInflater().inflate(R.layout.item_none, recyclerView, false);
        TextView empty = (TextView) emptyview.findViewById(R.id.desc);
        empty.setText("未找到正在直播的赛事");
        myAdapter.setEmptyView(emptyview);
        recyclerView.setAdapter(myAdapter);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        // Pull-to-refresh reloads everything; returning false from the load-more callback declines
        // paging, since loadData always fetches the whole list at once.
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                return false;
            }
        });
        loadingView = (MyLoadingFrameLayout) view.findViewById(R.id.activity_competition_match_select_by_location);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon keeps its place in the layout but is hidden whenever the box is
                // empty, so it only appears when there is text to clear.
                if(s.toString().equals("")){
                    deleteView.setVisibility(View.INVISIBLE);
                }else{
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs the same search as the submit button: the trimmed text becomes key
                // and the list reloads, and returning true consumes the key.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    String editView = searchEditText.getText().toString().trim();
                    key = editView;
                    loadData();
                    return true;
                }
                return false;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, which hides this icon; key is
                // reset so the reload returns the unfiltered list.
                searchEditText.setText("");
                key = "";
                loadData();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editView = searchEditText.getText().toString().trim();
                key = editView;
                loadData();
            }
        });
        // The first load is sent here and the loading overlay started; each callback of loadData's
        // list request calls stopLoading.
        loadData();
        loadingView.startLoading();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before loadRefreshNo lets the new poll loop run; each resume begins a
        // fresh fetch of the refresh settings.
        isPause = false;
        loadRefreshNo();
    }
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Endpoint for the polling parameters used by loadMore; the key in its query is fixed text,
     * not the search key.
     */
    private static final String url_refreshno = "%s/scorelive/api/v1/scorelives/scores/refreshno?key=scorelivelist";

    private void loadRefreshNo() {
        Request request = new CBSUserRequest(String.format(url_refreshno, Global.getServerHost()));
        Type type = new TypeToken<RefreshNoEntry>() {
        }.getType();
        request.setDecoder(new GsonDecoder(type));
        request.setResponseHandler(new SimpleResponseHandler<RefreshNoEntry>() {
            @Override
            public void onSuccess(RefreshNoEntry refreshno) {
                loadMore(refreshno);
            }

            @Override
            public void onFailure(int i, String s) {
                // The failure body is expected to be JSON holding an error message; if it does not
                // parse, the exception is only printed and no toast is shown.
                try {
                    ErrorResponse error = F.getGson().fromJson(s, ErrorResponse.class);
                    Toast.show(error.getErrorMsg());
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Polling step: reloads the list when the current clock second modulo refreshno.getValue()
     * equals refreshno.getRefreshno(), then schedules itself again. For example, with value 10 and
     * refreshno 3, seconds 3, 13 and 43 trigger a reload, while second 44 gives 4 and does not.
     */
    private void loadMore(final RefreshNoEntry refreshno) {
        // Returning before the reschedule ends the loop; onResume starts a new one through
        // loadRefreshNo.
        if (isPause) {
            return;
        }
        Log.e("111 ", "111");
        Calendar calendar = Calendar.getInstance();
        int second = calendar.get(Calendar.SECOND);
        double m = Math.floor(second % refreshno.getValue());
        if (m == refreshno.getRefreshno()) {
            Log.e("222", "222");
            loadData();
        }
        // The same entry is passed on each time, so the settings stay fixed until the next resume
        // fetches them again; the delay is delaytime scaled by 1000, so a delaytime of 2 gives
        // 2000.
        doDelayed(new DelayedTask() {
                      @Override
                      public void doDelayed(Bundle bundle) {
                          loadMore(refreshno);
                      }
                  }

                , refreshno.getDelaytime() * 1000);
    }


    /**
     * Reloads both the joint-live header and the score list as two independent requests; the
     * search key goes into the score list url.
     */
    private void loadData() {
        loadjointlives();
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(this.url, Global.getServerHost(), key));
        Type type = new TypeToken<List<ScoreLive>>() {
        }.getType();
        request.setDecoder(new GsonDecoder(type));
        request.setResponseHandler(new SimpleResponseHandler<List<ScoreLive>>() {
            @Override
            public void onSuccess(List<ScoreLive> list) {
                loadingView.stopLoading();
                // On success the shared list is cleared and refilled in place so myAdapter,
                // holding the same reference, sees the new rows after notifyDataSetChanged.
                pageno = 0;
                refreshView.endRefreshing();
                competitions.clear();
                competitions.addAll(list);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                loadingView.stopLoading();
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                loadingView.stopLoading();
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadjointlives() {
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(url_jointlive, Global.getServerHost(), key));
        Type type = new TypeToken<List<Jointlive>>() {
        }.getType();
        request.setDecoder(new GsonDecoder(type));
        request.setResponseHandler(new SimpleResponseHandler<List<Jointlive>>() {
            @Override
            public void onSuccess(List<Jointlive> list) {
                // The header is emptied before refilling, so repeated loads do not stack duplicate
                // banners.
                headerView.removeAllViews();
                for (final Jointlive jointlive : list) {
                    View child = getActivity().getLayoutInflater().inflate(R.layout.header_scorelive_list_item, headerView, false);
                    RoundImageView imageView = ((RoundImageView) child.findViewById(R.id.item_image));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    // Banner height comes from the list width minus 20dp, divided by 4.5; with a
                    // width of 1080px and 20dp converting to 60px, (1080 − 60) / 4.5 = 226.67,
                    // cast to 226.
                    layoutParams.height = (int) (((float)recyclerView.getWidth()-CommonUtil.dip2px(getContext(),20)) / 4.5);
                    Glide.with(ScoreLiveListFragment.this.getContext())
                            .using(new QiniuUrlLoader(ScoreLiveListFragment.this.getContext()))
                            .load(new LimitShortUrl(QiniuPath.getQiniuPath(jointlive.getImage())))
                            .asBitmap()
                            .into(imageView);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ScoreLiveListFragment.this.getContext(), ScoreLiveJointliveWebActivity.class);
                            // The id is sent as a string, built by concatenating it with an empty
                            // string.
                            intent.putExtra("id", jointlive.getId() + "");
                            startActivity(intent);
                        }
                    });
                    headerView.addView(child);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                loadingView.stopLoading();
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                loadingView.stopLoading();
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    //跳转详情页
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                if (UserModule.getUser() != null) {
                    final ScoreLive scoreLive = (ScoreLive) v.getTag();
                    Intent intent = new Intent(getContext(), ScoreLiveDetailActivity.class);
                    intent.putExtra("scoreliveid", scoreLive.getId());
                    startActivity(intent);
                } else {
                    // Without a logged-in user the login flow opens with an empty result handler,
                    // so no detail screen follows the login and the user has to tap the row again.
                    UserModuleUI.login(getCBSActivity(), new CBSActivityResultHandler() {
                        @Override
                        public void onActivityResult(int i, int i1, Intent intent) {
                        }
                    });
                }
            }
        }
    };

    /**
     * Renders competitions as content rows; the header and empty view are supplied through the
     * base adapter's setters in onCreateView, and this class only creates content holders, binds
     * them and reports their count.
     */
    private class MatchLiveAdapter extends RecyclerViewAdapter {
        private List<ScoreLive> dataSource = new ArrayList<>();
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        public MatchLiveAdapter(List<ScoreLive> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.item_scorelive_list, parent, false);
            return new CompetitionHolder(inflate);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ScoreLive scoreLive = dataSource.get(position);
            final CompetitionHolder competitionHolder = (CompetitionHolder) holder;

            CBSGlide.with(ScoreLiveListFragment.this)
                    .load(QiniuPath.getQiniuPath(scoreLive.getAvatar()))
                    .transform(new GlideCircleTransform(getContext()))
                    .into(competitionHolder.avatarView);
            competitionHolder.nameView.setText(scoreLive.getOrganizernickname());
            competitionHolder.titleView.setText(scoreLive.getLivetitle());
            competitionHolder.timeView.setText(F.Date.format(scoreLive.getStarttime(), "yyyy/MM/dd HH:mm:ss"));
            // Champion speed shows "-" when it is empty or exactly "0"; otherwise it is parsed and
            // shown with two decimals, so "1234.5" becomes 1234.50.
            if (!TextUtils.isEmpty(scoreLive.getChampionspeed()) && !scoreLive.getChampionspeed().equals("0")) {
                try {
                    double championspeed = Double.parseDouble(scoreLive.getChampionspeed());
                    competitionHolder.speedView.setText(String.format("%.2f", championspeed));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                competitionHolder.speedView.setText("-");
            }

            //最新实时速度
            try {
                // Unlike champion speed, any latest speed that fails to parse falls back to "-".
                double latestspeed = Double.parseDouble(scoreLive.getLatestspeed());
                competitionHolder.latestspeedView.setText(String.format("%.2f", latestspeed));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                competitionHolder.latestspeedView.setText("-");
            }

            // Return rate as a fraction: 45 returned of 60 candidates gives 0.75, shown as 75.00%
            // with a progress of 75. Float division by a zero candidate count yields Infinity or
            // NaN rather than throwing, so the value is reset to 0 just below.
            float ppga = (float) scoreLive.getReturncount() / scoreLive.getCandidatecount();
            if (scoreLive.getCandidatecount() == 0) {
                ppga = 0;
            }
            // Zero counts show a dash; the candidate count, or its dash, is followed by 羽.
            competitionHolder.countView.setText(scoreLive.getReturncount() == 0 ? "-" + "" : scoreLive.getReturncount() + "");
            competitionHolder.rateView.setText(scoreLive.getCandidatecount() == 0 ? "-%" : String.format("%.2f%%", ppga * 100));
            competitionHolder.candidatecountView.setText(scoreLive.getCandidatecount() == 0 ? "-" + "羽" : scoreLive.getCandidatecount() + "羽");
            competitionHolder.progressView.setProgress(Math.round(ppga * 100));
            // Tapping the avatar opens the organizer's home page, passing the organizer id as
            // userid.
            competitionHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OrganizerAndUserHomeActivity.class);
                    intent.putExtra("userid", scoreLive.getOrganizerid());
                    startActivity(intent);
                }
            });
            // A specified count of zero selects the gray variant of the icon; any other count
            // selects the normal one.
            if (scoreLive.getSpecifiedcount() == 0) {
                competitionHolder.zhidingImageView.setImageResource(R.mipmap.scorelive_zhiding_gray);
            } else {
                competitionHolder.zhidingImageView.setImageResource(R.mipmap.scorelive_zhiding);
            }
            // itemClick reads this tag to find the row's ScoreLive; setting it on every bind keeps
            // recycled holders pointing at their current item.
            competitionHolder.itemView.setTag(scoreLive);
        }

        @Override
        public int getContentCount() {
            return dataSource.size();
        }
    }

    /**
     * Caches a row's child views once per inflated item and attaches the shared itemClick listener
     * at creation, so binding only has to set content.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView nameView;
        private TextView timeView;
        private TextView rateView;
        private TextView speedView;
        private TextView latestspeedView;
        private TextView candidatecountView;
        private TextView countView;
        private ProgressBar progressView;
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
            latestspeedView = (TextView) itemView.findViewById(R.id.item_latestspeed);
            progressView = (ProgressBar) itemView.findViewById(R.id.item_progress);
            zhidingImageView = (ImageView) itemView.findViewById(R.id.item_zhiding_img);
            itemView.setOnClickListener(itemClick);
        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView descView;

        /**
         * Looks up the icon and description views by the ids used in the item_none layout.
         */
        public NoneHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
