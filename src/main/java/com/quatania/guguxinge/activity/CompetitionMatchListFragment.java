/*
 * Shows the competition matches for the province the user last chose, with pull-to-refresh and an
 * empty-state row. When the fragment resumes, it reads the chosen province from the runtime
 * location cache and fetches matches for that province code over HTTP. The response replaces the
 * shared matches list, which MatchAdapter renders by each entry's view type. Rows group matches by
 * start date, and tapping a row opens the match detail or explains that it was deleted.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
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

public class CompetitionMatchListFragment extends CBSFragment {
    private View view;
    private TextView locationView;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared by loadData, which refills it, and by the adapter and the click handler, which read
     * it. A single entry with view type -1 stands for "no matches".
     */
    private List<DetailedMatch> matches=new ArrayList<>();
    private MatchAdapter adapter;
    /**
     * The province whose matches are shown now. onResume sets it before its first load, and the
     * refresh delegate reuses its code.
     */
    private Province province;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_competition_match_list, container, false);
        //修改地址
        view.findViewById(R.id.competition_match_list_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LocationChooseActivity.class);
                startActivity(intent);
            }
        });
        locationView = (TextView) view.findViewById(R.id.competition_match_list_location);
        //刷新布局
        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.competition_match_list_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.competition_match_list_list);
        MyRefreshViewHolder refreshViewHolder = new MyRefreshViewHolder(getContext(), false);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Pull-to-refresh reloads the current province. Each path of loadData that calls
        // endRefreshing stops the spinner.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData(province.getCode());
            }


            // Returning false turns off load-more, so the whole list always comes from one
            // request.
            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MatchAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is only read here, so a province picked in LocationChooseActivity takes effect
        // when this fragment resumes.
        Province cacheProvice = (Province) ProjectGlobal.getLocationRuntimeCache().getValue(ProvinceCache.class);
        // With no cached choice, a default Province is used with the nationwide label. Because
        // this branch skips the equality check below, it reloads on every resume.
        if (cacheProvice==null){
            province = new Province();
            locationView.setText("全国");
            loadData(province.getCode());
        }else {
            // Skips the request when the cached province equals the one already shown, so
            // returning from another screen keeps the list and scroll state.
            if (cacheProvice.equals(province)){
                return;
            }
            province = cacheProvice;
            loadData(cacheProvice.getCode());
            locationView.setText(province.getName());

        }

    }


    /**
     * Requests the match list for a province code and replaces the list contents on success. On
     * failure or an exception, it stops the refresh and shows an error toast, leaving the old rows
     * in place.
     */
    private void loadData(String code) {
        String url = CompetitionUrl.getCompetitionMatchsUrl(code);
        Request request = new CBSUserRequest(url);
        // Decodes the JSON body straight into a List<DetailedMatch>, so onSuccess receives typed
        // objects.
        request.setDecoder(new GsonDecoder(new TypeToken<List<DetailedMatch>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<DetailedMatch>>() {
            @Override
            public void onSuccess(List<DetailedMatch> response) {
                // The list is cleared before the null check, so a null response empties the
                // backing list without notifying the adapter.
                matches.clear();
                if (response!=null){
                    // An empty result becomes one placeholder entry with view type -1.
                    // getItemViewType passes that to onCreateViewHolder, which inflates the
                    // empty-state layout instead of a match row.
                    if (response.size()==0){
                        DetailedMatch match=new DetailedMatch();
                        match.setViewtype(-1);
                        matches.add(match);
                    }else{
                        matches.addAll(response);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.endRefreshing();
                }
            }

            @Override
            public void onFailure(int status, String error) {
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                refreshLayout.endRefreshing();
                Toast.show("获取列表失败");
            }
        });
        Global.getHttpClient().send(request);
    }


    private class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * Taken from getActivity() when the adapter is built in onCreateView, while the fragment
         * is attached.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type -1 gets the empty-state holder, and every other value gets a MatchHolder.
            // onBindViewHolder only fills types 0 and -1.
            if (viewType == -1){
                View itemView = inflater.inflate(R.layout.item_none, parent, false);
                return new NoneHolder(itemView);
            }else{
                View itemView = inflater.inflate(R.layout.item_competition_match_list, parent, false);
                return new MatchHolder(itemView);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is read again from the entry itself, so the cast to MatchHolder or
            // NoneHolder matches the holder that onCreateViewHolder built for that type.
            DetailedMatch detailedMatch = matches.get(position);
            if (detailedMatch.getViewtype()==0){
                Organizer organizer = detailedMatch.getOrganizer();
                MatchHolder matchHolder = (MatchHolder) holder;
                CBSGlide.with(CompetitionMatchListFragment.this)
                        .load(QiniuPath.getQiniuPath(detailedMatch.getOrganizer().getAvatar()))
                        .transform(new GlideCircleTransform(getContext()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .into(matchHolder.imageView);
                matchHolder.nameView.setText(organizer.getNickName());
                matchHolder.titleView.setText(detailedMatch.getTitle());
                matchHolder.timeView.setText(F.Date.format(detailedMatch.getStarttime(), "yyyy-MM-dd"));
                matchHolder.locationView.setText(detailedMatch.getProvince());
                // The level badge is shown for superior organizers and hidden otherwise. It is set
                // both ways because recycled holders keep the last row's visibility.
                if (organizer.getIssuperior()== OrganizerSuperiorType.Superior.getValue()){
                    matchHolder.levelView.setVisibility(View.VISIBLE);
                }else {
                    matchHolder.levelView.setVisibility(View.GONE);
                }

                // Six organizer subtypes map to their own tag images. Any other value, association
                // included, falls through to the association tag.
                if (organizer.getOrganizersubtype()==OrganizerSubType.Loft_Spring.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }else if (organizer.getOrganizersubtype()==OrganizerSubType.Loft_Autumn.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }else if (organizer.getOrganizersubtype()==OrganizerSubType.Loft_Spring_Autumn.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }else if (organizer.getOrganizersubtype()==OrganizerSubType.Club_Spring.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }else if (organizer.getOrganizersubtype()==OrganizerSubType.Club_Autumn.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }else if (organizer.getOrganizersubtype()==OrganizerSubType.Club_Spring_Autumn.getValue()){
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }else {
                    matchHolder.typeView.setImageResource(R.mipmap.tag_organizer_association);
                }
                // Only the two-digit day and month are compared, not the year.
                String days = F.Date.format(detailedMatch.getStarttime(), "dd");
                String month = F.Date.format(detailedMatch.getStarttime(), "MM");
                // The day and month header shows only when a row starts a new date. For example,
                // start dates 05-03, 05-03 and 05-07 render as "03/05月", blank, and "07/05月". The
                // first row always shows it.
                if (position==0){
                    matchHolder.dayView.setText(days);
                    matchHolder.monthView.setText(month+"月");
                }else {
                    DetailedMatch match = matches.get(position - 1);
                    String pDays = F.Date.format(match.getStarttime(), "dd");
                    String pMonth = F.Date.format(match.getStarttime(), "MM");
                    // Blanks are set explicitly, not skipped, because a recycled holder may still
                    // show the previous row's date.
                    if (pDays.equals(days)&&pMonth.equals(month)){
                        matchHolder.dayView.setText("");
                        matchHolder.monthView.setText("");
                    }else {
                        matchHolder.dayView.setText(days);
                        matchHolder.monthView.setText(month+"月");
                    }
                }
                // The bound match is stored on the row view so the shared itemClick listener can
                // read it without knowing the position.
                matchHolder.itemView.setTag(detailedMatch);

            }else if(detailedMatch.getViewtype()==-1){
                NoneHolder noneHolder=(NoneHolder)holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_competition_my_none);
                noneHolder.descView.setText("暂时没有近期比赛");
            }

        }

        /**
         * The view type comes from the data entry: 0 for a match and -1 for the placeholder added
         * in loadData.
         */
        @Override
        public int getItemViewType(int position) {
            return matches.get(position).getViewtype();
        }

        @Override
        public int getItemCount() {
            return matches.size();
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets content.
     */
    private class MatchHolder extends RecyclerView.ViewHolder{
        private ImageView imageView,labelView,levelView,typeView;
        private TextView nameView,titleView,timeView,locationView,dayView,monthView;
        public MatchHolder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.item_image);
            labelView=(ImageView)itemView.findViewById(R.id.item_label);
            nameView=(TextView)itemView.findViewById(R.id.item_name);
            levelView=(ImageView)itemView.findViewById(R.id.item_level);
            typeView=(ImageView)itemView.findViewById(R.id.item_type);
            titleView=(TextView)itemView.findViewById(R.id.item_title);
            timeView=(TextView)itemView.findViewById(R.id.item_time);
            locationView=(TextView)itemView.findViewById(R.id.item_location);
            dayView=(TextView)itemView.findViewById(R.id.item_day);
            monthView=(TextView)itemView.findViewById(R.id.item_month);
            // One listener is shared by all rows. It is a field initialized with the fragment, so
            // it already exists when holders are created.
            itemView.setOnClickListener(itemClick);
        }
    }
    private class NoneHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView descView;
        public NoneHolder(View itemView) {
            super(itemView);
            iconView=(ImageView)itemView.findViewById(R.id.icon);
            descView=(TextView)itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Reads the DetailedMatch stored as the row tag in onBindViewHolder. Views with no tag are
     * ignored.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag()!=null){
                DetailedMatch match = (DetailedMatch)v.getTag();
                // An isvalid value of 1 records an analytics event and opens the web detail page
                // with the competition id under the "id" extra. Any other value shows a notice
                // that the organizer deleted the match.
                if (match.getIsvalid()==1){
                    MobclickAgent.onEvent(getContext(),"MainMatchDetl");
                    Intent intent = new Intent(getContext(), CompetitionDetailWebActivity.class);
                    intent.putExtra("id",match.getCompetitionid());
                    startActivity(intent);
                }else{
                    // The dialog has a single confirm action, which just dismisses it. Nothing is
                    // reloaded, so the deleted match stays in the list.
                    ConfirmDialogFragment confirm = new ConfirmDialogFragment();
                    confirm.setTitle("提示");
                    confirm.setContent("主办方已删除该赛事,无法查看该赛事");
                    confirm.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialogFragment) {
                            dialogFragment.dismiss();
                        }
                    });
                    confirm.show(getActivity().getSupportFragmentManager(),"confirm");
                }
            }
        }
    };

}
