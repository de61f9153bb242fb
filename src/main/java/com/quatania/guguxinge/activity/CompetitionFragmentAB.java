/*
 * Shows the signed-in user's finished competitions (the request asks for isfinished=1) in an
 * expandable list grouped by year, with pull-to-refresh. loadData fetches the list; on success it
 * empties the three shared collections, refills competitionList and calls sort(), which buckets
 * competitions by year into map and groupList, orders years newest first, notifies the adapter and
 * expands the first group. MyAdapter reads groupList and map directly, and when there are no years
 * it reports one placeholder group drawn as an empty-state view. Tapping a competition opens its
 * web detail page when it is valid, or shows a notice dialog otherwise.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionFragmentAB extends CBSFragment{


    private BGARefreshLayout refreshLayout;
    private ExpandableListView competitionListview;

    /**
     * loadData fills %s with the server host; String.format leaves the {uid} token untouched, so
     * it reaches the request as written.
     */
    private String url = "%s/competition/api/v1/users/{uid}/competitions?isfinished=1";
    /**
     * Distinct year keys, newest first once sort() has run; an index into this list is a group
     * position in the adapter.
     */
    private List<String> groupList = new ArrayList<>();
    /**
     * Year key to that year's competitions, in server order. Every key in groupList must be
     * present here, because getChildrenCount and getChild call map.get without a null check.
     */
    private Map<String,List<CompetitionFragmentAA.Competition>> map = new HashMap<>();
    /**
     * Last server result, read only by sort() to rebuild the grouping.
     */
    private List<CompetitionFragmentAA.Competition> competitionList = new ArrayList<>();
    private MyAdapter myAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main_competition_ab, container, false);

        refreshLayout = (BGARefreshLayout) mainView.findViewById(R.id.main_competition_refresh);
        competitionListview = (ExpandableListView) mainView.findViewById(R.id.competition_exlv);

        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        // Pulling down reloads everything; load-more returns false, so there is no paging.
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


        myAdapter = new MyAdapter();
        competitionListview.setAdapter(myAdapter);


        // Starts the refresh header on first show; onResume also calls loadData, so each resume
        // fetches the list again.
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

    /**
     * Builds a request whose GsonDecoder parses the response as a JSON array of Competition. Every
     * handler path ends the refresh so the header never stays stuck.
     */
    private void loadData() {

        Request request = new CBSUserRequest(String.format(url, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<CompetitionFragmentAA.Competition>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<CompetitionFragmentAA.Competition>>() {
            @Override
            public void onSuccess(List<CompetitionFragmentAA.Competition> resultList) {

                // sort() only appends, so all three collections must be emptied first; otherwise
                // each refresh would duplicate years and competitions.
                competitionList.clear();
                groupList.clear();
                map.clear();
                competitionList.addAll(resultList);
                sort();
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On failure the previous data stays on screen; only a toast is shown.
                Toast.show("数据获取失败");
                refreshLayout.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("数据获取失败");
                refreshLayout.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }


    /**
     * Example: competitions dated in 2019, 2021 and 2019 give map {"2019":[a,c], "2021":[b]} and
     * groupList ["2019","2021"], which the comparator turns into ["2021","2019"].
     */
    private void sort() {

        //根据年份初始化map
        for (CompetitionFragmentAA.Competition competition : competitionList) {
            // The year string is both the map key and the header label, and the comparator below
            // parses it with Integer.valueOf, so it must be numeric.
            String ymKey = F.Date.format(competition.getTimestamp(), "yyyy");
            if (!map.containsKey(ymKey)) {
                List<CompetitionFragmentAA.Competition> list = new ArrayList<>();
                list.add(competition);
                map.put(ymKey, list);
            } else {
                map.get(ymKey).add(competition);
            }

            // Keeps groupList free of duplicates; a key enters groupList exactly when it first
            // enters map.
            if (!groupList.contains(ymKey)) {
                groupList.add(ymKey);
            }

        }

        // Returns -1 when s1 is the larger year, so later years sort first: 2021 before 2019.
        Collections.sort(groupList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                int d1 = Integer.valueOf(s1);
                int d2 = Integer.valueOf(s2);

                if (d1 > d2) {
                    return -1;
                } else if (d1 == d2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // Must run after groupList is sorted, because group positions index straight into it.
        myAdapter.notifyDataSetChanged();

        // Expands only the newest year; when the list is empty the single placeholder group has no
        // children, so nothing is expanded.
        if(groupList.size()>0) {
            competitionListview.expandGroup(0);
        }
    }

    /**
     * Cached views of a year header row, stored as the row's tag.
     */
    private class ParentHolder{
        private TextView parentnameView;
        private ImageView arrowView;
        private TextView OnekeyView;
    }

    /**
     * Cached views of a competition row, stored as the row's tag.
     */
    private class CompetitionHolder{
        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;
        private TextView locationView;
        private TextView selectView;
    }

    /**
     * With no years it reports one group of type TYPE_NONE and no children; otherwise one group
     * per year, in groupList order.
     */
    private class MyAdapter extends BaseExpandableListAdapter{

        /**
         * Values returned by getGroupType; TYPE_NONE marks the empty-state placeholder.
         */
        private int TYPE_ITEM = 0;
        private int TYPE_NONE = 1;

        @Override
        public int getGroupCount() {

            // Reports 1 instead of 0 so the placeholder group is drawn when there is no data.
            return groupList.size() == 0 ? 1 : groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The placeholder group has no children, and this check avoids calling
            // groupList.get(0) on an empty list.
            if(groupList.size() == 0) {
                return 0;
            }else {
                String group = groupList.get(groupPosition);
                return map.get(group).size();
            }
        }

        @Override
        public String getGroup(int groupPosition) {
            // Valid only when groupList is non-empty; getGroupView calls it only for TYPE_ITEM
            // groups.
            return groupList.get(groupPosition);
        }

        @Override
        public CompetitionFragmentAA.Competition getChild(int groupPosition, int childPosition) {
            String group = groupList.get(groupPosition);
            return map.get(group).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The placeholder is inflated anew on each call and gets no tag, which is why the
            // header branch treats a view without a tag as not reusable.
            if(getGroupType(groupPosition) == TYPE_NONE) {

                convertView = View.inflate(getContext(),R.layout.item_none,null);

                ((ImageView)convertView.findViewById(R.id.icon)).setImageResource(R.mipmap.icon_competition_my_none);
                ((TextView)convertView.findViewById(R.id.desc)).setText("匹配我的赛事，获取实时比赛进度");


            }else {
                ParentHolder parentHolder = null;
                // A recycled view may be the untagged placeholder, so a missing tag forces a fresh
                // header inflation just like a null view.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(getContext(), R.layout.item_before_years, null);
                    parentHolder = new ParentHolder();
                    parentHolder.parentnameView = (TextView) convertView.findViewById(R.id.item_name);
                    parentHolder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
                    parentHolder.OnekeyView = (TextView) convertView.findViewById(R.id.item_onekey);
                    convertView.setTag(parentHolder);
                } else {
                    parentHolder = (ParentHolder) convertView.getTag();
                }


                // Example: key "2021" shows as "2021年赛事".
                parentHolder.parentnameView.setText(getGroup(groupPosition) + "年赛事");


                // The arrow follows the expanded state on every bind, because header views are
                // reused across groups.
                if (isExpanded) {
                    parentHolder.arrowView.setImageResource(R.mipmap.arrow_down_gray);
                } else {
                    parentHolder.arrowView.setImageResource(R.mipmap.arrow_right_gray);
                }

                parentHolder.OnekeyView.setVisibility(View.GONE);

            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            CompetitionHolder competitionHolder = null;
            // Same reuse rule as headers: a view without a CompetitionHolder tag is inflated
            // afresh.
            if (convertView == null || convertView.getTag() == null) {

                convertView = View.inflate(getContext(), R.layout.item_main_competition_unbind_select, null);
                competitionHolder = new CompetitionHolder();
                competitionHolder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
                competitionHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                competitionHolder.levelView = (ImageView) convertView.findViewById(R.id.item_level);
                competitionHolder.typeView = (ImageView) convertView.findViewById(R.id.item_type);
                competitionHolder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                competitionHolder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                competitionHolder.locationView = (TextView) convertView.findViewById(R.id.item_location);
                competitionHolder.selectView = (TextView) convertView.findViewById(R.id.item_select);
                convertView.setTag(competitionHolder);

            } else {
                competitionHolder = (CompetitionHolder) convertView.getTag();
            }


            final CompetitionFragmentAA.Competition competition = getChild(groupPosition, childPosition);
            Organizer organizer = competition.getOrganizer();
            // Loads the organizer avatar through QiniuPath, cropped to a circle, falling back to
            // the default avatar on error.
            CBSGlide.with(getContext()).load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar())).error(R.mipmap.cbs_user_default_avatar).transform(new GlideCircleTransform(getContext())).into(competitionHolder.imageView);
            competitionHolder.nameView.setText(organizer.getNickName());
            competitionHolder.titleView.setText(competition.getTitle());
            // Both branches set visibility because recycled rows keep whatever state the previous
            // competition left.
            if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                competitionHolder.levelView.setVisibility(View.VISIBLE);
            } else {
                competitionHolder.levelView.setVisibility(View.GONE);
            }

            // Picks the tag image from the organizer subtype; any value that matches none of the
            // six listed types shows the association tag.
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
            competitionHolder.timeView.setText(F.Date.format(competition.getTimestamp(), "yyyy-MM-dd HH:mm"));
            competitionHolder.locationView.setText(competition.getProvince());

            // The select control in this shared row layout is always hidden on this screen.
            competitionHolder.selectView.setVisibility(View.GONE);


            // A new listener is set on each bind so the click uses the competition now bound to
            // the reused row, captured as final above.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only isvalid == 1 opens the detail page, passing the competition id as "id";
                    // any other value shows a dialog saying the organizer deleted the competition.
                    if (competition.getIsvalid() == 1) {
                        Intent intent = new Intent(getActivity(), CompetitionDetailWebActivity.class);
                        intent.putExtra("id", competition.getId());
                        startActivity(intent);

                    } else {
                        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                        confirmDialogFragment.setTitle("提示");
                        confirmDialogFragment.setContent("主办方已删除该赛事,无法查看该赛事");
                        // Confirming only dismisses the dialog; nothing else changes.
                        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment dialogFragment) {
                                dialogFragment.dismiss();
                            }
                        });
                        confirmDialogFragment.show(getActivity().getSupportFragmentManager(), "confirm");
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            return super.getGroupTypeCount();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // The type depends only on whether there is any data, not on the position, which
            // matches the single placeholder group from getGroupCount.
            return groupList.size() == 0 ? TYPE_NONE : TYPE_ITEM;
        }
    }
}
