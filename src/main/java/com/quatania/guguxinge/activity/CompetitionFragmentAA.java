/*
 * Shows the signed-in user's joined competitions in a pull-to-refresh list, filtered by three
 * toggle chips. A chip click calls reset(), stores its filter value in competitiontype and calls
 * beginRefreshing(). The refresh delegate then calls loadData(), which requests the list with that
 * filter and refills joinedCompetitions, the one list instance shared with CompetitionAdapter. An
 * empty response becomes a single placeholder row with viewtype -1, which the adapter draws with
 * NoneHolder instead of CompetitionHolder. Tapping a row clears that competition's ShitModule
 * marker, then either opens the detail page or shows a notice, depending on isvalid.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.CompetitionDetailWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.CompetitionState;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.url.CompetitionUrl;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionFragmentAA extends CBSFragment {
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list instance in its constructor, so clear()/addAll() here
     * and in reset() reach the screen once notifyDataSetChanged() is called.
     */
    private List<Competition> joinedCompetitions = new ArrayList<>();
    private CompetitionAdapter joinedAdapter;

    private LinearLayout competitionTypeAllView;
    private ImageView competitionTypeAllImageView;
    private TextView competitionTypeAllTextView;

    private LinearLayout competitionTypeSpringView;
    private ImageView competitionTypeSpringImageView;
    private TextView competitionTypeSpringTextView;

    private LinearLayout competitionTypeAutumnView;
    private ImageView competitionTypeAutumnImageView;
    private TextView competitionTypeAutumnTextView;

    /**
     * Filter value appended to the request query: "" for the All chip, "10" for the Spring chip,
     * "20" for the Autumn chip. Each chip handler compares against it to ignore a tap on the chip
     * that is already selected.
     */
    private String competitiontype = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_competition_aa, container, false);

        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.main_competition_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.main_competition_list);
        competitionTypeAllView = (LinearLayout) view.findViewById(R.id.competition_type_all);
        competitionTypeAllImageView = (ImageView) view.findViewById(R.id.competition_type_all_iv);
        competitionTypeAllTextView = (TextView) view.findViewById(R.id.competition_type_all_tv);

        competitionTypeSpringView = (LinearLayout) view.findViewById(R.id.competition_type_spring);
        competitionTypeSpringImageView = (ImageView) view.findViewById(R.id.competition_type_spring_iv);
        competitionTypeSpringTextView = (TextView) view.findViewById(R.id.competition_type_spring_tv);

        competitionTypeAutumnView = (LinearLayout) view.findViewById(R.id.competition_type_autumn);
        competitionTypeAutumnImageView = (ImageView) view.findViewById(R.id.competition_type_autumn_iv);
        competitionTypeAutumnTextView = (TextView) view.findViewById(R.id.competition_type_autumn_tv);

        competitionTypeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected chip returns early, so no visuals are reset and no reload
                // is started.
                if (competitiontype.equals("")) {
                    return;
                }

                // reset() first returns all three chips to the unselected look, so only the chip
                // styled below ends up highlighted. It also empties the list so rows from the old
                // filter are not shown while the new request runs.
                reset();

                competitiontype = "";
                competitionTypeAllView.setBackgroundResource(R.drawable.button_fillet_blue);
                competitionTypeAllImageView.setImageResource(R.mipmap.ic_competition_check);
                competitionTypeAllTextView.setTextColor(getResources().getColor(R.color.white));

                // beginRefreshing() fires onBGARefreshLayoutBeginRefreshing, which calls
                // loadData() with the competitiontype just stored.
                refreshLayout.beginRefreshing();
            }
        });

        competitionTypeSpringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (competitiontype.equals("10")) {
                    return;
                }

                reset();

                // Same sequence as the All chip; only the stored filter value and the highlighted
                // views differ.
                competitiontype = "10";
                competitionTypeSpringView.setBackgroundResource(R.drawable.button_fillet_blue);
                competitionTypeSpringImageView.setImageResource(R.mipmap.ic_competition_check);
                competitionTypeSpringTextView.setTextColor(getResources().getColor(R.color.white));

                refreshLayout.beginRefreshing();
            }
        });

        competitionTypeAutumnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (competitiontype.equals("20")) {
                    return;
                }

                reset();

                // Same sequence again, storing "20" as the filter.
                competitiontype = "20";
                competitionTypeAutumnView.setBackgroundResource(R.drawable.button_fillet_blue);
                competitionTypeAutumnImageView.setImageResource(R.mipmap.ic_competition_check);
                competitionTypeAutumnTextView.setTextColor(getResources().getColor(R.color.white));

                refreshLayout.beginRefreshing();
            }
        });

        view.findViewById(R.id.competition_relieve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event before opening the unbind screen.
                MobclickAgent.onEvent(getActivity(), "MyCompUnMatch");

                Intent intent = new Intent(getActivity(), UnbindMatcherActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The boolean passed to MyRefreshViewHolder is taken as is; its meaning lies in that
        // class.
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false means load-more is never handled here; there is no paging, and
                // each refresh replaces the whole list.
                return false;
            }
        });

        // 使用线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passing joinedCompetitions rather than a copy is what lets loadData() and reset() update
        // the rows by editing the field.
        joinedAdapter = new CompetitionAdapter(joinedCompetitions);
        recyclerView.setAdapter(joinedAdapter);

        // Starts the first fetch as soon as the view is built, using the initial empty filter,
        // which matches the All chip.
        refreshLayout.beginRefreshing();

        return view;
    }

    /**
     * Restores every chip to the unselected background, unchecked icon and blue text, then empties
     * the shared list and notifies the adapter. Callers then style one chip as selected.
     */
    private void reset() {
        competitionTypeAllView.setBackgroundResource(R.drawable.button_fillet_lightblue_unpress);
        competitionTypeAllImageView.setImageResource(R.mipmap.ic_competition_uncheck);
        competitionTypeAllTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));

        competitionTypeSpringView.setBackgroundResource(R.drawable.button_fillet_lightblue_unpress);
        competitionTypeSpringImageView.setImageResource(R.mipmap.ic_competition_uncheck);
        competitionTypeSpringTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));

        competitionTypeAutumnView.setBackgroundResource(R.drawable.button_fillet_lightblue_unpress);
        competitionTypeAutumnImageView.setImageResource(R.mipmap.ic_competition_uncheck);
        competitionTypeAutumnTextView.setTextColor(getResources().getColor(R.color.font_blue_428de1));

        joinedCompetitions.clear();
        joinedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches again each time the fragment resumes, so the list is reloaded whenever the user
        // returns, not only on pull-to-refresh.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void loadData() {
        // Example: with competitiontype "10" the URL ends in "?isjoined=1&competitiontype=10";
        // with the All filter it ends in "competitiontype=" with an empty value.
        String url = CompetitionUrl.getMyCompetitionsUrl() + "?isjoined=1&competitiontype=" + competitiontype;
        Request request = new CBSUserUIRequest(getCBSActivity(), url);
        // The TypeToken keeps the generic element type, so Gson builds a List of Competition
        // objects from the JSON array rather than untyped maps.
        request.setDecoder(new GsonDecoder(new TypeToken<List<Competition>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Competition>>(){
            @Override
            public void onSuccess(List<Competition> list) {
                // Every callback ends the refresh animation first, so the spinner stops on
                // success, HTTP failure and exception alike.
                refreshLayout.endRefreshing();

                joinedCompetitions.clear();
                // An empty result becomes one placeholder Competition with viewtype -1.
                // getItemCount() then returns 1, and the adapter shows the "none" layout instead
                // of a blank list.
                if (list.size() == 0) {
                    Competition empty = new Competition();
                    empty.setViewtype(-1);
                    joinedCompetitions.add(empty);
                } else {
                    joinedCompetitions.addAll(list);
                }
                joinedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // On failure the list is left unchanged. After a chip switch it stays empty,
                // because reset() already cleared it.
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);

                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Row kinds come from Competition.viewtype through getItemViewType(): -1 produces a
     * NoneHolder, and any other value produces a CompetitionHolder.
     */
    private class CompetitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The inflater is taken from the activity when the adapter is constructed, which happens
         * in onCreateView while the fragment is attached.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        private List<Competition> dataSource = new ArrayList<>();

        public CompetitionAdapter(List<Competition> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only -1 selects the placeholder layout; every other view type is inflated as a
            // competition row.
            if (viewType == -1) {
                View view = inflater.inflate(R.layout.item_none, parent, false);

                return new NoneHolder(view);
            }

            View view = inflater.inflate(R.layout.item_main_competition_list, parent, false);

            return new CompetitionHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Competition data = dataSource.get(position);
            // Binding branches on viewtype 0 and -1 only; a row with any other viewtype keeps
            // whatever its holder last showed.
            if (data.viewtype == 0) {
                CompetitionHolder competitionHolder = (CompetitionHolder) holder;
                Organizer organizer = data.getOrganizer();

                // Loads the organizer's avatar through QiniuPath, crops it to a circle and falls
                // back to the default avatar on error. This expects getOrganizer() to be non-null
                // for every real row.
                CBSGlide.with(CompetitionFragmentAA.this)
                        .load(QiniuPath.getQiniuPath(data.getOrganizer().getAvatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(getContext()))
                        .into(competitionHolder.imageView);

                competitionHolder.nameView.setText(organizer.getNickName());
                competitionHolder.titleView.setText(data.getTitle());

                // The level badge is shown only when issuperior equals the Superior value;
                // otherwise it is removed from layout with GONE.
                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    competitionHolder.levelView.setVisibility(View.VISIBLE);
                } else {
                    competitionHolder.levelView.setVisibility(View.GONE);
                }

                // Maps the organizer subtype to one of six loft or club tags. Any subtype not
                // matched here, including unknown values, falls through to the association tag.
                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    competitionHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // The status text is looked up by CompetitionState from the numeric
                // competitionstatus.
                competitionHolder.statusView.setText(CompetitionState.getName(data.getCompetitionstatus()));

                // itemClick reads the row's Competition back from this tag. It is set on each
                // bind, so recycled views always carry the row they currently show.
                competitionHolder.itemView.setTag(data);

                // The point marker is visible only while ShitModule holds an entry for this
                // competition's type and id. itemClick deletes that entry, so the point disappears
                // on the next bind.
                if (ShitModule.getShit(ShitType.Competition.getValue(), data.getId()) == null) {
                    competitionHolder.pointView.setVisibility(View.INVISIBLE);
                } else {
                    competitionHolder.pointView.setVisibility(View.VISIBLE);
                }
            } else if (data.viewtype == -1) {
                NoneHolder noneHolder = (NoneHolder) holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                // The placeholder row gets a fixed icon and message; its holder has no click
                // listener.
                noneHolder.descView.setText("匹配我的赛事，获取实时比赛进度");
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The value returned here is the viewType that onCreateViewHolder receives, so the
            // data itself decides which layout a row uses.
            return dataSource.get(position).viewtype;
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }
    }

    /**
     * One listener instance shared by every CompetitionHolder, attached in the holder constructor.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guards against a row clicked before it has been bound, when no Competition tag has
            // been set yet.
            if (v.getTag() == null) {
                return;
            }

            Competition data = (Competition) v.getTag();

            // The marker is removed before branching, so it is cleared whether the detail opens or
            // the notice dialog is shown.
            ShitModule.deleteShit(ShitType.Competition.getValue(), data.getId());

            // Only isvalid == 1 opens the detail page, passing the competition id as the "id"
            // extra; any other value shows a dismiss-only notice instead.
            if (data.getIsvalid() == 1) {
                MobclickAgent.onEvent(getActivity(), "MyCompDetl");

                Intent intent = new Intent(getActivity(), CompetitionDetailWebActivity.class);
                intent.putExtra("id", data.getId());
                startActivity(intent);
            } else {
                ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                fragment.setTitle("提示");
                fragment.setContent("主办方已删除该赛事,无法查看该赛事");
                fragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
                fragment.show(getActivity().getSupportFragmentManager(), "confirm");
            }

            // Rebinds all rows so the just-deleted marker's point is hidden without waiting for a
            // reload.
            joinedAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Holder for the single placeholder row shown when the server returns no competitions.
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

    /**
     * Holder for a real competition row; it finds its child views once and attaches the shared
     * itemClick listener.
     */
    private class CompetitionHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView labelView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView statusView;
        private ImageView pointView;

        public CompetitionHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            labelView = (ImageView) itemView.findViewById(R.id.item_label);
            nameView = (TextView) itemView.findViewById(R.id.item_name);
            levelView = (ImageView) itemView.findViewById(R.id.item_level);
            typeView = (ImageView) itemView.findViewById(R.id.item_type);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            statusView = (TextView) itemView.findViewById(R.id.item_status);
            pointView = (ImageView) itemView.findViewById(R.id.item_point);

            itemView.setOnClickListener(itemClick);
        }
    }

    /**
     * Row model decoded by Gson from each element of the server's JSON array. Fields are matched
     * by name, and viewtype keeps its default 0 unless set.
     */
    public static class Competition {
        /**
         * 0 for a real competition row and -1 for the empty-list placeholder; getItemViewType()
         * and onBindViewHolder() both branch on it.
         */
        private int viewtype = 0;

        //    "id": "int, 赛事Id",
        private int id;

        //    "organizerid": "int, 主办方Id",
        private int organizerid;

        //    "organizeravatar": "String, 主办方头像路径",
        private String organizeravatar;

        //    "province": "String, 主办方所在省代码",
        private String province;

        //    "competitionstatus": "int, 赛事状态",
        private int competitionstatus;

        //    "title": "String, 标题",
        private String title;

        //    "constitutiontitle": "String, 章程标题",
        private String constitutiontitle;

        //    "constitutionurl": "String, 章程路径",
        private String constitutionurl;

        private int timestamp;

        /**
         * Read by onBindViewHolder for the avatar, nickname, superior badge and subtype tag.
         */
        private Organizer organizer;

        /**
         * itemClick opens the detail page only when this equals 1.
         */
        private int isvalid;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getOrganizerid() {
            return organizerid;
        }

        public void setOrganizerid(int organizerid) {
            this.organizerid = organizerid;
        }

        public String getOrganizeravatar() {
            return organizeravatar;
        }

        public void setOrganizeravatar(String organizeravatar) {
            this.organizeravatar = organizeravatar;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public int getCompetitionstatus() {
            return competitionstatus;
        }

        public void setCompetitionstatus(int competitionstatus) {
            this.competitionstatus = competitionstatus;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getConstitutiontitle() {
            return constitutiontitle;
        }

        public void setConstitutiontitle(String constitutiontitle) {
            this.constitutiontitle = constitutiontitle;
        }

        public String getConstitutionurl() {
            return constitutionurl;
        }

        public void setConstitutionurl(String constitutionurl) {
            this.constitutionurl = constitutionurl;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public Organizer getOrganizer() {
            return organizer;
        }

        public void setOrganizer(Organizer organizer) {
            this.organizer = organizer;
        }

        public int getIsvalid() {
            return isvalid;
        }

        public void setIsvalid(int isvalid) {
            this.isvalid = isvalid;
        }

        public int getViewtype() {
            return viewtype;
        }

        public void setViewtype(int viewtype) {
            this.viewtype = viewtype;
        }
    }
}
