/*
 * Lists the competitions the user has joined, grouped by year in an expandable list, with the
 * newest year first and the first group expanded. loadData fetches the list; on success it clears
 * the three shared collections, refills zhidingOrganizerList and calls sort. sort builds map (year
 * to entries) and groupList (distinct years in display order), and MyAdapter reads both. An empty
 * result shows a single placeholder group instead of year rows. Data reloads on pull-down refresh
 * and in onRestart, and tapping a competition opens its joined rule group list by competition id.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.ZhidingOrganizer;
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

public class ZhidingOrganizerActivity extends CBSActivity {

    private ExpandableListView expandableListView;
    private BGARefreshLayout refreshView;
    private LoadingFrameLayout loadingView;

    /**
     * Only the server host is formatted in. The user context comes with the CBSUserUIRequest.
     */
    private String url = "%s/specified/api/v1/orders/joinedcompetitions";

    /**
     * Distinct years in display order. Every entry must be a key in map, because the adapter calls
     * map.get for each group position.
     */
    private List<String> groupList = new ArrayList<>();
    /**
     * Entries for each year, kept in the order the server returned them.
     */
    private Map<String, List<ZhidingOrganizer>> map = new HashMap<>();
    /**
     * The raw server list, which sort reads to rebuild groupList and map.
     */
    private List<ZhidingOrganizer> zhidingOrganizerList = new ArrayList<>();
    private MyAdapter myAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_organizer);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView = (BGARefreshLayout) findViewById(R.id.zhiding_brl);
        expandableListView = (ExpandableListView) findViewById(R.id.zhiding_exlv);
        loadingView = (LoadingFrameLayout) findViewById(R.id.zhiding_loading);
        loadingView.setLoadingAnimation(null);
        myAdapter = new MyAdapter();
        expandableListView.setAdapter(myAdapter);
        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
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
        // Starts the pull refresh, whose delegate runs loadData, so the first fetch shows the
        // refresh indicator.
        refreshView.beginRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingOrganizer>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingOrganizer>>() {
            @Override
            public void onSuccess(List<ZhidingOrganizer> organizers) {
                // All three collections are cleared first. Otherwise sort would append entries to
                // year lists kept from the previous load and show duplicates.
                zhidingOrganizerList.clear();
                groupList.clear();
                map.clear();
                zhidingOrganizerList.addAll(organizers);
                sort();
                refreshView.endRefreshing();
            }

            @Override
            public void onFailure(int code, String errMsg) {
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
     * Groups in one pass, then orders the years. For example, entries a (2019), b (2021) and c
     * (2019) give map {2019: [a, c], 2021: [b]} and groupList [2019, 2021], sorted to [2021,
     * 2019]. It then notifies the adapter and expands group 0.
     */
    private void sort() {
        for (ZhidingOrganizer organizer : zhidingOrganizerList) {
            String year = organizer.getYear();
            if (!map.containsKey(year)) {
                List<ZhidingOrganizer> l = new ArrayList<>();
                l.add(organizer);
                map.put(year, l);
            } else {
                map.get(year).add(organizer);
            }
            // A year is added only the first time it is seen, so each year appears once in
            // groupList.
            if (!groupList.contains(year)) {
                groupList.add(year);
            }
        }
        // newest year first
        Collections.sort(groupList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Years are compared as integers, not text. A year string that does not parse
                // throws NumberFormatException out of sort.
                int l = Integer.valueOf(lhs);
                int r = Integer.valueOf(rhs);
                // The comparison is reversed to sort descending. For lhs 2021 and rhs 2019 it
                // returns -1, which puts 2021 first.
                if (l > r)
                    return -1;
                else if (l == r)
                    return 0;
                else return 1;
            }
        });
        myAdapter.notifyDataSetChanged();
        // Only a real year group is expanded. With an empty groupList, index 0 is the placeholder,
        // which has no children.
        if (groupList.size() > 0) {
            expandableListView.expandGroup(0);
        }
    }

    /**
     * Serves year groups and competition children from groupList and map. When there is no data,
     * it serves one childless placeholder group instead.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        private int TYPE_ITEM = 0;
        private int TYPE_NONE = 1;

        @Override
        public int getGroupCount() {
            // Reports one group when empty so the placeholder row still renders. getGroupType
            // tells that row apart.
            return groupList.size() == 0 ? 1 : groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The placeholder group has no children, which keeps getChild from being called with
            // an empty groupList.
            if (groupList.size() == 0) {
                return 0;
            } else {
                String year = groupList.get(groupPosition);
                return map.get(year).size();
            }
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public ZhidingOrganizer getChild(int groupPosition, int childPosition) {
            String year = groupList.get(groupPosition);
            return map.get(year).get(childPosition);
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
            if (getGroupType(groupPosition) == TYPE_NONE) {
                // The placeholder is inflated fresh each time and never tagged. Because of that,
                // the tag check below re-inflates it if it is ever offered back as a convertView
                // for a real year row.
                convertView = View.inflate(ZhidingOrganizerActivity.this, R.layout.item_none, null);
                ((TextView) convertView.findViewById(R.id.desc)).setText("暂时没有参与的技能赛");
                return convertView;
            } else {
                ParentHolder parentHolder;
                // A view is re-inflated when it is null or lacks a ParentHolder tag. Otherwise the
                // cached holder is reused.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(ZhidingOrganizerActivity.this, R.layout.item_zhiding_organizer_year, null);
                    parentHolder = new ParentHolder();
                    parentHolder.parentnameView = (TextView) convertView.findViewById(R.id.item_year);
                    parentHolder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
                    parentHolder.statusView = (TextView) convertView.findViewById(R.id.item_status);
                    convertView.setTag(parentHolder);
                } else
                    parentHolder = (ParentHolder) convertView.getTag();
                // Appends a year suffix to the year string taken from groupList.
                parentHolder.parentnameView.setText(getGroup(groupPosition) + "年");
                // The arrow image and status text follow the group's expansion state, so they
                // update whenever the list redraws the group.
                if (isExpanded) {
                    parentHolder.arrowView.setImageResource(R.mipmap.arrow_score_sort_down);
                    parentHolder.statusView.setText("收起");
                } else {
                    parentHolder.arrowView.setImageResource(R.mipmap.arrow_score_sort_up);
                    parentHolder.statusView.setText("展开");
                }
                return convertView;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CompetitionHolder holder;
            // Uses the same tag-based holder reuse as the group rows.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(ZhidingOrganizerActivity.this, R.layout.item_zhiding_organizer_child, null);
                holder = new CompetitionHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.levelView = (ImageView) convertView.findViewById(R.id.item_level);
                holder.typeView = (ImageView) convertView.findViewById(R.id.item_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.undocountView = (TextView) convertView.findViewById(R.id.item_undocount);
                convertView.setTag(holder);
            } else
                holder = (CompetitionHolder) convertView.getTag();
            final ZhidingOrganizer zhidingOrganizer = getChild(groupPosition, childPosition);
            // Loads the organizer avatar from the path built by QiniuPath, cropped to a circle.
            // The default avatar appears if loading fails.
            CBSGlide.with(ZhidingOrganizerActivity.this)
                    .load(QiniuPath.getQiniuPath(zhidingOrganizer.getOrganizeravatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(ZhidingOrganizerActivity.this))
                    .into(holder.imageView);
            holder.nameView.setText(zhidingOrganizer.getOrganizernickname());
            holder.titleView.setText(zhidingOrganizer.getTitle());
            // The level badge shows only when issuperior equals the Superior type's value. It is
            // hidden with GONE otherwise, so recycled rows do not keep a stale badge.
            if (zhidingOrganizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue())
                holder.levelView.setVisibility(View.VISIBLE);
            else
                holder.levelView.setVisibility(View.GONE);
            // Each known organizer subtype maps to its tag image. Any subtype that matches none of
            // the six listed values gets the association tag.
            if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
            else if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
            else if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
            else if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
            else if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
            else if (zhidingOrganizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue())
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
            else
                holder.typeView.setImageResource(R.mipmap.tag_organizer_association);
            // A zero unaudited count hides the badge. Otherwise the count is prefixed to the
            // label, so 3 shows as 3 followed by the unfinished-items text.
            if (zhidingOrganizer.getUnauditedcount() == 0)
                holder.undocountView.setVisibility(View.GONE);
            else {
                holder.undocountView.setVisibility(View.VISIBLE);
                holder.undocountView.setText(zhidingOrganizer.getUnauditedcount() + "项未完成");
            }
            // The listener is reset on every bind so a recycled row opens the competition it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ZhidingOrganizerActivity.this, ZhidingRuleGroupListJoinedActivity.class);
                    intent.putExtra("competitionid", zhidingOrganizer.getCompetitionid());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Every group has the same type, decided only by whether groupList is empty.
         */
        @Override
        public int getGroupType(int groupPosition) {
            return groupList.size() == 0 ? TYPE_NONE : TYPE_ITEM;
        }

        @Override
        public int getGroupTypeCount() {
            return super.getGroupTypeCount();
        }
    }

    /**
     * Holds the views of a year row and is stored as the row's tag for reuse.
     */
    private class ParentHolder {

        private TextView parentnameView;
        private ImageView arrowView;
        private TextView statusView;

    }

    /**
     * Holds the views of a competition row and is stored as the row's tag for reuse.
     */
    private class CompetitionHolder {

        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView undocountView;

    }


}
