/*
 * Shows the user's finished competitions whose timestamp falls in one calendar year, the year
 * arriving as the "year" intent extra. onCreate sets up the pull-to-refresh layout so that every
 * refresh calls loadData, then starts a refresh straight away. loadData fetches the finished list,
 * keeps only entries whose formatted "yyyy" equals year, and refills the competitions list, which
 * the adapter reads directly. Tapping a row either opens the competition's web detail page by id
 * or shows a dialog saying it was deleted. The adapter picks each row's layout from the entry's
 * own viewtype.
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
import com.renvivex.applicationutils.network.ErrorResponse;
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
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Competition;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BeforeYearDetailActivity extends CBSActivity {
    private TextView titleView;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CompetitionAdapter adapter;
    /**
     * This is the same list instance the adapter holds, so onSuccess refills it in place and only
     * has to notify the adapter.
     */
    private List<Competition> competitions = new ArrayList<>();
    /**
     * onCreate overwrites this with the intent extra. It must hold a four-digit string such as
     * "2018" to match the "yyyy" comparison in loadData.
     */
    private String year = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_before_year_detail);
        year = getIntent().getStringExtra("year");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = findViewById(R.id.before_year_list_title);
        refreshLayout = findViewById(R.id.before_year_list_refresh);
        recyclerView = findViewById(R.id.before_year_list_list);

        // The title reads e.g. "2018年赛事" for year "2018".
        titleView.setText(year+"年赛事");

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(BeforeYearDetailActivity.this, false));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false turns down load-more, because the whole list arrives in one
                // request.
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompetitionAdapter(competitions);
        recyclerView.setAdapter(adapter);

        // This triggers onBGARefreshLayoutBeginRefreshing, so the first load also goes through
        // loadData with the refresh indicator showing.
        refreshLayout.beginRefreshing();
    }

    /**
     * One listener is shared by every CompetitionHolder, and the row's data is read from the view
     * tag. Only onBindViewHolder sets that tag, for viewtype 0, and a null tag makes the click do
     * nothing.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                MobclickAgent.onEvent(BeforeYearDetailActivity.this, "MyCompHistDetl");

                Competition competition = (Competition) view.getTag();
                // An isvalid value of 1 opens the web detail page with the competition id. Any
                // other value shows a dialog instead.
                if(competition.getIsvalid()==1) {
                    Intent intent = new Intent(BeforeYearDetailActivity.this, CompetitionDetailWebActivity.class);
                    intent.putExtra("id", competition.getId());
                    startActivity(intent);
                }else{
                    final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                    confirmDialog.setTitle("提示");
                    confirmDialog.setContent("主办方已删除该赛事,无法查看该赛事");
                    confirmDialog.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment fragment) {
                            // Confirming only closes the dialog and leaves the user on this list.
                            fragment.dismiss();
                        }
                    });
                    confirmDialog.show(getSupportFragmentManager(), "confirm");
                }
            }
        }

    };

    private void loadData() {
        // 赛事列表
        String url = CompetitionUrl.getMyCompetitionsUrl() + "?isfinished=1";
        Request request = new CBSUserUIRequest(this, url);
        // The anonymous TypeToken subclass keeps the generic type List<Competition>, so Gson
        // decodes into Competition objects rather than maps.
        request.setDecoder(new GsonDecoder<List<Competition>>(new TypeToken<List<Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>() {

            @Override
            public void onSuccess(List<Competition> result) {
                // endRefreshing is called on success, failure and exception alike, so the refresh
                // indicator always stops.
                refreshLayout.endRefreshing();

                //展示赛事列表
                competitions.clear();
                for (Competition competition : result) {
                    // Each timestamp is formatted to its four-digit year and compared as a string.
                    // With year "2018", an entry formatted as "2018" is kept and one formatted as
                    // "2019" is skipped.
                    if(F.Date.format(competition.getTimestamp(), "yyyy").equals(year))
                        competitions.add(competition);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                refreshLayout.endRefreshing();
                // The failure message is parsed as a JSON ErrorResponse, and its error text is
                // shown as a toast.
                ErrorResponse errorResponse = new Gson().fromJson(message, ErrorResponse.class);
                Toast.show(errorResponse.getErrorMsg());
            }

            @Override
            public void onException(Request request, Exception exception) {
                // The base handler runs first, then the indicator is stopped and a generic toast
                // is shown.
                super.onException(request, exception);
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }

        });
        Global.getHttpClient().send(request);
    }

    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Competition> dataSource = new ArrayList<>();
        private LayoutInflater inflater;

        public CompetitionAdapter(List<Competition> dataSource) {
            super();
            // The field's initial ArrayList is replaced by the caller's list, so the adapter shows
            // exactly the activity's competitions.
            this.dataSource = dataSource;
            this.inflater = getLayoutInflater();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A viewType of -1 inflates the empty-state layout. Every other value, 0 included,
            // inflates a competition row.
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(view);
            } else {
                View view = inflater.inflate(R.layout.item_main_competition_list, parent, false);
                return new CompetitionHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Competition competition = dataSource.get(position);
            // The branch here must match onCreateViewHolder, because the holder cast depends on
            // the same viewtype. 0 fills a full row, -1 fills the empty state, and other values
            // only clear the tag so tapping does nothing.
            if (competition.getViewtype() == 0) {
                Organizer organizer = competition.getOrganizer();

                CompetitionHolder viewHolder = (CompetitionHolder) holder;
                // The organizer avatar path goes through QiniuPath, is cropped to a circle, and
                // falls back to the default avatar if loading fails.
                CBSGlide.with(BeforeYearDetailActivity.this).
                        load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar())).
                        error(R.mipmap.cbs_user_default_avatar).
                        transform(new GlideCircleTransform(BeforeYearDetailActivity.this)).
                        into(viewHolder.imageView);
                viewHolder.nameView.setText(organizer.getNickName());

                viewHolder.titleView.setText(competition.getTitle());
                // The level badge shows only for the Superior value and is hidden for everything
                // else.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    viewHolder.levelView.setVisibility(View.VISIBLE);
                } else {
                    // The badge is hidden explicitly because recycled holders may still show it
                    // from an earlier bind.
                    viewHolder.levelView.setVisibility(View.GONE);
                }

                // Each known spring/autumn loft or club subtype has its own tag image. Any value
                // not matched falls through to the association tag.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    viewHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                viewHolder.statusView.setText(CompetitionState.getName(competition.getCompetitionstatus()));

                // The tag carries the Competition to itemClick.
                viewHolder.itemView.setTag(competition);
            } else if (competition.getViewtype() == -1) {
                NoneHolder viewHolder = (NoneHolder) holder;
                viewHolder.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                viewHolder.descView.setText("未匹配到您参与的赛事,请添加参赛手机号");
            } else {
                holder.itemView.setTag(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from each entry's viewtype field.
            Competition competition = dataSource.get(position);
            return competition.getViewtype();
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private ImageView labelView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView statusView;
        private TextView titleView;
        private ImageView imageView;
        private TextView nameView;

        public CompetitionHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.item_image);
            labelView = (ImageView) view.findViewById(R.id.item_label);
            nameView = (TextView) view.findViewById(R.id.item_name);
            levelView = (ImageView) view.findViewById(R.id.item_level);
            typeView = (ImageView) view.findViewById(R.id.item_type);
            titleView = (TextView) view.findViewById(R.id.item_title);
            statusView = (TextView) view.findViewById(R.id.item_status);
            // The listener is attached once when the holder is created. The row it stands for is
            // found through the tag set at bind time.
            view.setOnClickListener(itemClick);
        }
    }

    private class NoneHolder extends RecyclerView.ViewHolder {
        public TextView descView;
        public ImageView iconView;

        public NoneHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            descView = (TextView) view.findViewById(R.id.desc);
        }
    }
}
