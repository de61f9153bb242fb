/*
 * Lists the organizers the user watches in a RecyclerView with pull-to-refresh. loadData fetches
 * the list; on success it replaces organizers and, if the result is empty, adds one placeholder
 * entry whose view type is -1. PopAdapter takes each entry's view type to choose between the
 * empty-state NoneHolder and an organizer row. Each organizer row stores its WatchOrganizer as the
 * item view's tag, and the shared organizerClick reads that tag to open the organizer's home page.
 * Data reloads on pull-to-refresh and on every onResume.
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

import com.renvivex.application.activity.CBSFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.WatchOrganizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.DateUtils;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompetitionFragmentB extends CBSFragment {

    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * loadData fills %s with the server host; the {uid} token is left as written by String.format.
     */
    private String watchedorganizers = "%s/user/api/v1/watchedorganizers?userid={uid}";

    /**
     * Exactly what the adapter shows: the server list, or a single placeholder entry when that
     * list is empty.
     */
    private List<WatchOrganizer> organizers = new ArrayList<>();
    private PopAdapter organizerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main_competition_b, container, false);

        refreshLayout = (BGARefreshLayout) mainView.findViewById(R.id.main_competition_refresh);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.main_competition_list);

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        // Pulling down reloads the list; load-more returns false, so there is no paging.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        organizerAdapter = new PopAdapter();
        recyclerView.setAdapter(organizerAdapter);

        // Starts the refresh header on first show; onResume also calls loadData, so each resume
        // refetches.
        refreshLayout.beginRefreshing();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void loadData() {

        // The GsonDecoder parses the response as a JSON array of WatchOrganizer.
        Request request = new CBSUserUIRequest(getCBSActivity(), String.format(watchedorganizers, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<WatchOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<WatchOrganizer>>() {
            @Override
            public void onSuccess(List<WatchOrganizer> result) {

                // Ends the refresh before the data swap; the list is cleared first so a refresh
                // replaces entries instead of appending.
                refreshLayout.endRefreshing();
                organizers.clear();
                organizers.addAll(result);
                //列表为空时添加占位项，显示空状态
                if(result.size()==0){
                    // The -1 view type is what makes getItemViewType and onCreateViewHolder build
                    // a NoneHolder for this entry.
                    WatchOrganizer watchOrganizer = new WatchOrganizer();
                    watchOrganizer.setViewType(-1);
                    organizers.add(watchOrganizer);
                }

                organizerAdapter.notifyDataSetChanged();


            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the previous list stays on screen; only a toast is shown.
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取列表失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * One listener is shared by every organizer row. The tag is set in onBindViewHolder, and a row
     * without a tag does nothing. A click records the MobclickAgent event "MyWatchedCompHome",
     * then opens the organizer's home page, passing the organizer id under "userid".
     */
    private View.OnClickListener organizerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(view.getTag() != null){

                    MobclickAgent.onEvent(getContext(), "MyWatchedCompHome");

                    WatchOrganizer organizer = (WatchOrganizer) view.getTag();
                    Intent intent = new Intent(getActivity(),OrganizerAndUserHomeActivity.class);
                    intent.putExtra("userid",organizer.getId());
                    startActivity(intent);
                }
            }
        };

    /**
     * Views of one organizer row; the click listener is attached once here and reads the tag on
     * each click, so rebinding needs no new listener.
     */
    private class PopHolder extends RecyclerView.ViewHolder{

        private ImageView avatarView,labelView,subtypeView,recommendView;
        private TextView nameView,lastTimeView,watchedNumView;

        public PopHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView)itemView.findViewById(R.id.item_image);
            labelView = (ImageView)itemView.findViewById(R.id.item_label);
            nameView = (TextView)itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView)itemView.findViewById(R.id.item_origanizer_subtype);
            lastTimeView = (TextView)itemView.findViewById(R.id.item_origanizer_lastTime);
            watchedNumView = (TextView)itemView.findViewById(R.id.item_origanizer_watchedNum);
            recommendView = (ImageView)itemView.findViewById(R.id.item_origanizer_label_recommend);

            itemView.setOnClickListener(organizerClick);
        }
    }

    /**
     * View type -1 maps to the empty-state layout; every other type maps to an organizer row.
     */
    private class PopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The placeholder row uses the same item_none layout as the empty state in the
            // competition list.
            if(viewType == -1){
                View itemView = getCBSActivity().getLayoutInflater().inflate(R.layout.item_none,parent,false);
                return new NoneHolder(itemView);
            }else {

                View itemView = getActivity().getLayoutInflater().inflate(R.layout.item_organizer_pop, parent, false);
                return new PopHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            WatchOrganizer organizer = organizers.get(position);

            // The cast matches because onCreateViewHolder built a NoneHolder for the same -1 view
            // type that this entry reports.
            if(organizer.getViewType() == -1){
                ((NoneHolder)holder).descView.setText("暂时没有关注的比赛，快去关注吧");
            }else {

                PopHolder popHolder = (PopHolder) holder;

                CBSGlide.with(getContext()).load(QiniuPath.getQiniuPath(organizer.getAvatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(getContext())).into(popHolder.avatarView);

                popHolder.nameView.setText(organizer.getNickName());

                if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                    popHolder.recommendView.setVisibility(View.VISIBLE);
                } else {
                    popHolder.recommendView.setVisibility(View.GONE);
                }

                if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                } else {
                    popHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // A last action time of 0 reads "没 有新动态"; any other value is passed to
                // DateUtils.description and followed by " 有新动态".
                popHolder.lastTimeView.setText((organizer.getLastactiontime() == 0 ? "没" : DateUtils.description(organizer.getLastactiontime())) + " 有新动态");
                // Example: a count of 12 shows "12 鸽友已关注".
                popHolder.watchedNumView.setText(organizer.getWatchedlistcount() + " 鸽友已关注");

                // Rebinding a recycled holder overwrites the tag, so a click always opens the
                // organizer now shown in that row.
                popHolder.itemView.setTag(organizer);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the entry itself, so the placeholder and real rows can be
            // told apart by position.
            return organizers.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return organizers.size();
        }
    }

    /**
     * Views of the empty-state row; only descView is filled in, and iconView keeps whatever the
     * layout defines.
     */
    private class NoneHolder extends RecyclerView.ViewHolder{

        public ImageView iconView;
        public TextView descView;

        public NoneHolder(View view){
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            descView = (TextView) view.findViewById(R.id.desc);
        }
    }
}
