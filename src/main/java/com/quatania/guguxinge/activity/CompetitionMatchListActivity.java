/*
 * Shows a pull-to-refresh list of competition matches for the province held in the location
 * runtime cache. When no province is cached, it uses an empty Province and the "全国" label.
 * onCreate wires the views and starts a refresh. The refresh delegate calls loadData with the
 * current province code, and the response replaces the shared matches list and notifies
 * MatchAdapter. onRestart re-reads the cache, for example after LocationChooseActivity, and
 * reloads only when the province differs. The adapter chooses a layout from each entry's viewtype
 * (-1 is an empty-list placeholder) and tags match rows so itemClick can act on them.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.cache.ProvinceCache;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.DetailedMatch;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMatchListActivity extends CBSActivity {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Backing list read by MatchAdapter and rewritten in loadData's success handler. It holds
     * either the fetched matches or a single viewtype -1 placeholder.
     */
    private List<DetailedMatch> matches = new ArrayList<>();
    private MatchAdapter adapter;

    /**
     * One listener shared by every MatchHolder; it reads the match from the row's tag at click
     * time.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rows bound as real matches (viewtype 0) get a tag, so untagged views are
            // ignored.
            if (v.getTag() != null) {
                DetailedMatch match = (DetailedMatch) v.getTag();
                // An isvalid value of 1 opens the detail page with the competition id under the
                // "id" extra. Any other value shows a confirm dialog whose only action dismisses
                // it.
                if (match.getIsvalid() == 1) {
                    MobclickAgent.onEvent(CompetitionMatchListActivity.this, "MainMatchDetl");
                    Intent intent = new Intent(CompetitionMatchListActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id", match.getCompetitionid());
                    startActivity(intent);
                } else {
                    ConfirmDialogFragment dialogFragment = new ConfirmDialogFragment();
                    dialogFragment.setTitle("提示");
                    dialogFragment.setContent("主办方已删除该赛事,无法查看该赛事");
                    dialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });
                    dialogFragment.show(getSupportFragmentManager(), "confirm");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_competition_match_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.competition_match_list_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompetitionMatchListActivity.this, LocationChooseActivity.class);
                startActivity(intent);
            }
        });

        // The location label is kept as a field because onRestart updates it whenever the province
        // changes.
        locationView = (TextView) findViewById(R.id.competition_match_list_location);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.competition_match_list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.competition_match_list_list);

        // The second argument to MyRefreshViewHolder is passed as false; its meaning is defined in
        // that class.
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(CompetitionMatchListActivity.this, false));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                // Here `province` is the field, not the local declared further down. It is
                // assigned just before beginRefreshing is called.
                loadData(province.getCode());
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false disables load-more, so each refresh fetches the whole list in
                // one request.
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MatchAdapter();
        recyclerView.setAdapter(adapter);


        // This local shadows the field, so the field is written through `this.province`.
        Province province = (Province) ProjectGlobal.getLocationRuntimeCache().getValue(ProvinceCache.class);
        if (province == null) {
            // With no cached province, an empty Province is used and its code goes to the URL
            // builder unchanged.
            this.province = new Province();

            locationView.setText("全国");
            refreshLayout.beginRefreshing();
        } else {
            // If the cached province equals the current field, onCreate returns early, before
            // starting a refresh or setting the label.
            if (province.equals(this.province)) {
                return;
            }

            this.province = province;
            refreshLayout.beginRefreshing();


            locationView.setText(this.province.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Re-reads the cache each time the activity comes back to the foreground. This picks up a
        // province chosen in LocationChooseActivity, which onCreate opens but never reads a result
        // from.
        Province temp = (Province) ProjectGlobal.getLocationRuntimeCache().getValue(ProvinceCache.class);
        if (temp == null) {
            province = new Province();

            locationView.setText("全国");
            // Calls loadData directly, not beginRefreshing, so no pull-to-refresh animation is
            // shown for this reload.
            loadData(province.getCode());
        } else {
            // An unchanged province skips the network request and leaves the current list as it
            // is.
            if (temp.equals(province)) {
                return;
            }

            province = temp;
            loadData(province.getCode());

            locationView.setText(province.getName());
        }
    }

    private TextView locationView;
    private Province province;


    private void loadData(String city) {
        // The request URL is built from the province code passed in.
        String url = CompetitionUrl.getCompetitionMatchsUrl(city);
        Request request = new CBSUserRequest(url);
        // The anonymous TypeToken subclass captures the generic List<DetailedMatch> type, so Gson
        // can decode the JSON array into typed entries.
        request.setDecoder(new GsonDecoder(new TypeToken<List<DetailedMatch>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<DetailedMatch>>() {

            @Override
            public void onSuccess(List<DetailedMatch> data) {
                // The list is cleared first so new results replace the old ones instead of being
                // appended.
                matches.clear();
                if (data != null) {
                    // An empty result becomes one placeholder entry with viewtype -1. This makes
                    // the adapter inflate the "none" layout instead of showing a blank list.
                    if (data.size() == 0) {
                        // placeholder item shown when there are no matches
                        DetailedMatch match = new DetailedMatch();
                        match.setViewtype(-1);
                        matches.add(match);
                    } else {
                        matches.addAll(data);
                    }
                    adapter.notifyDataSetChanged();

                    // The refresh indicator is ended only on this path and in the two error
                    // callbacks below.
                    refreshLayout.endRefreshing();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }

            @Override
            public void onException(final Request request, Exception e) {
                // The base handler runs first, then the indicator is stopped and the same failure
                // toast as onFailure is shown.
                super.onException(request, e);
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Uses the activity's inflater, so item layouts are inflated with the activity's theme.
         */
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the viewtype returned by getItemViewType. -1 gets the placeholder layout; every
            // other value gets the match layout.
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_competition_match_list, parent, false);
                return new MatchHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DetailedMatch match = matches.get(position);
            // Only viewtype 0 is bound as a match. A viewtype other than 0 or -1 still gets a
            // MatchHolder, but no data is bound to it.
            if (match.getViewtype() == 0) {
                Organizer organizer = match.getOrganizer();
                MatchHolder matchHolder = (MatchHolder) holder;

                CBSGlide.with(CompetitionMatchListActivity.this)
                        .load(QiniuPath.getQiniuPath(match.getOrganizer().getAvatar()))
                        .transform(new GlideCircleTransform(CompetitionMatchListActivity.this))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .into(matchHolder.imageView);
                
                matchHolder.nameView.setText(organizer.getNickName());
                matchHolder.titleView.setText(match.getTitle());
                matchHolder.timeView.setText(F.Date.format(match.getStarttime(), "yyyy-MM-dd"));
                matchHolder.locationView.setText(match.getProvince());

                // Visibility is set in both branches because recycled holders keep whatever state
                // the previous match left.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    matchHolder.levelView.setVisibility(View.VISIBLE);
                } else {
                    matchHolder.levelView.setVisibility(View.GONE);
                }

                // Each known subtype maps to its own tag image. Any unmatched subtype falls
                // through to the association tag.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // show the date only on the first match of each day
                String currentDay = F.Date.format(match.getStarttime(), "dd");
                String currentMonth = F.Date.format(match.getStarttime(), "MM");
                // The first row always shows its day and month because there is no previous row to
                // compare with.
                if (position == 0) {
                    matchHolder.dayView.setText(currentDay);
                    matchHolder.monthView.setText(currentMonth + "月");
                } else {
                    DetailedMatch other = matches.get(position - 1);
                    String preDay = F.Date.format(other.getStarttime(), "dd");
                    String preMonth = F.Date.format(other.getStarttime(), "MM");

                    // Rows are compared only with the row directly above, and only on the "dd" and
                    // "MM" strings; the year is not compared. Example: if rows 2 and 3 both format
                    // to day "05" and month "03", row 3 shows no date, and row 2 shows "05" with
                    // "03月".
                    if (preDay.equals(currentDay) && preMonth.equals(currentMonth)) {
                        // Empty text must be set explicitly, because a recycled holder may still
                        // show an earlier row's date.
                        matchHolder.dayView.setText("");
                        matchHolder.monthView.setText("");
                    } else {
                        matchHolder.dayView.setText(currentDay);
                        matchHolder.monthView.setText(currentMonth + "月");
                    }
                }

                // The tag is what itemClick reads, so it must be refreshed on every bind to match
                // the current position.
                matchHolder.itemView.setTag(match);
            } else if (match.getViewtype() == -1) {
                // Placeholder rows get a fixed icon and message and no tag or click listener.
                NoneHolder noneHolder = (NoneHolder) holder;

                noneHolder.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                noneHolder.descView.setText("暂时没有近期比赛");
            }
        }

        @Override
        public int getItemViewType(int position) {
            DetailedMatch match = matches.get(position);
            // Returns the entry's own viewtype, so the data, not the position, decides which
            // layout is used.
            return match.getViewtype();
        }

        @Override
        public int getItemCount() {
            return matches.size();
        }
    }

    private class MatchHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        /**
         * labelView is looked up, but nothing in this file binds data to it.
         */
        private ImageView labelView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;
        private TextView locationView;
        private TextView dayView;
        private TextView monthView;

        public MatchHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            labelView = (ImageView) itemView.findViewById(R.id.item_label);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            levelView = (ImageView) itemView.findViewById(R.id.item_level);
            typeView = (ImageView) itemView.findViewById(R.id.item_type);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            timeView = (TextView) itemView.findViewById(R.id.item_time);
            locationView = (TextView) itemView.findViewById(R.id.item_location);
            dayView = (TextView) itemView.findViewById(R.id.item_day);
            monthView = (TextView) itemView.findViewById(R.id.item_month);

            // The listener is attached once when the holder is created. Later binds only change
            // the tag it reads.
            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Holder for the single placeholder row shown when the server returns an empty list.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.icon);
            descView = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
