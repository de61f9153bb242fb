/*
 * Shows the user's matched competitions, grouped by year, and lets them undo matches either one
 * competition at a time or for a whole year at once. loadData fetches the list and hands it to
 * sort(), which fills the shared groupList/map pair that MyAdapter reads to render year headers
 * and competition rows. When the list is empty, a single placeholder header is shown instead. A
 * row's button fetches that competition's matchers, shows a name chooser, and opens
 * CompetitionMatchUnbindActivity for the chosen one. A header's button confirms and then deletes
 * all matches for that year, after which the list is reloaded.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.loadingframelayout.LoadingFrameLayout;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.StringChooseDialogFragment;
import com.quatania.guguxinge.entry.Matcher;
import com.quatania.guguxinge.entry.Organizer;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnbindMatcherActivity extends CBSActivity {
    private BGARefreshLayout refreshView;
    private ExpandableListView competitionListview;
    private LoadingFrameLayout loadingView;
    private MyAdapter myAdapter;
    /**
     * Only the %s host is filled by String.format here; the {uid} placeholder and the isbinded=1
     * filter stay in the string as written.
     */
    private String url = "%s/competition/api/v1/users/{uid}/competitions?isbinded=1";
    /**
     * Filled with the host and a competition id (%d) when a row's unbind button is tapped.
     */
    private String matchersurl = "%s/competition/api/v1/users/{uid}/competitions/%d/matchers";
    /**
     * Distinct year strings in descending numeric order; each index is an expandable group
     * position.
     */
    private List<String> groupList = new ArrayList<>();
    /**
     * Year string to that year's competitions, kept in the order the server returned them; every
     * key also appears in groupList.
     */
    private Map<String, List<CompetitionFragmentAA.Competition>> map = new HashMap<>();
    /**
     * Flat copy of the last successful response, regrouped by sort().
     */
    private List<CompetitionFragmentAA.Competition> competitionList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_matcher);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView = (BGARefreshLayout) findViewById(R.id.unbindmatcher_brl);
        competitionListview = (ExpandableListView) findViewById(R.id.unbindmatcher_exlv);
        loadingView = (LoadingFrameLayout) findViewById(R.id.matchscore_loading);
        loadingView.setLoadingAnimation(null);
        myAdapter=new MyAdapter();
        competitionListview.setAdapter(myAdapter);
        // The false argument is passed to this app's MyRefreshViewHolder as-is.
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
        // The first load starts through the refresh layout, whose delegate calls loadData, so the
        // pull-down animation shows during the initial fetch.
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
    /**
     * Fetches the matched competitions and rebuilds every grouping structure from the result. The
     * previous data stays on screen until the new response arrives.
     */
    private void loadData(){
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<List<CompetitionFragmentAA.Competition>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<CompetitionFragmentAA.Competition>>() {
            @Override
            public void onSuccess(List<CompetitionFragmentAA.Competition> entity) {
                // All three collections are cleared before refilling; without this, each refresh
                // would append duplicate rows and years.
                competitionList.clear();
                groupList.clear();
                map.clear();
                competitionList.addAll(entity);
                sort();
                refreshView.endRefreshing();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // A failed load leaves the old list in place and only stops the refresh spinner.
                Toast.show("数据获取失败");
                refreshView.endRefreshing();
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
     * Buckets competitions by the four-digit year of their timestamp, then orders the years newest
     * first. For example, years 2021, 2023, 2021 give map {2021:[a,c], 2023:[b]} and groupList
     * [2023, 2021].
     */
    private void sort() {
        for (CompetitionFragmentAA.Competition c : competitionList) {
            String format = F.Date.format(c.getTimestamp(), "yyyy");
            if (!map.containsKey(format)) {
                List<CompetitionFragmentAA.Competition> list = new ArrayList<>();
                list.add(c);
                map.put(format, list);
            } else {
                map.get(format).add(c);
            }
            if (!groupList.contains(format)) {
                groupList.add(format);
            }
        }

        // Compares the years as integers rather than strings, in descending order. This relies on
        // the "yyyy" format producing only digits, otherwise Integer.valueOf would throw.
        Collections.sort(groupList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int l = Integer.valueOf(lhs);
                int r = Integer.valueOf(rhs);
                if (l > r) {
                    return -1;
                } else if (l == r) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        // The adapter must be notified before expandGroup, so that the group count it sees
        // includes the new years.
        myAdapter.notifyDataSetChanged();
        // Only the newest year is opened automatically; with no data the lone placeholder group is
        // left collapsed.
        if (groupList.size()>0) {
            competitionListview.expandGroup(0);
        }
    }
    /**
     * Reads groupList and map directly from the activity, so it shows whatever sort() last
     * produced. With no years it still reports one group so the empty-state message can be drawn.
     */
    private class MyAdapter extends BaseExpandableListAdapter {
        private int TYPE_ITEM = 0; //选项类型
        private int TYPE_NONE = 1; //空布局类型
        @Override
        public int getGroupCount() {
            // At least one group is always reported, so the "none" layout from getGroupView has a
            // slot even when there is no data.
            return groupList.size() == 0 ? 1 : groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The placeholder group has no children, so it never expands into rows.
            if(groupList.size() == 0){
                return 0;
            }
            String year = groupList.get(groupPosition);
            return map.get(year).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public CompetitionFragmentAA.Competition getChild(int groupPosition, int childPosition) {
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
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // TYPE_NONE is returned only when groupList is empty, which is also the only case
            // where the placeholder group exists.
            int type = getGroupType(groupPosition);
            if(type == TYPE_NONE) {
                // The placeholder view is inflated fresh each time and gets no tag, which is why
                // the item branch below checks for a null tag before reusing a view.
                convertView = View.inflate(UnbindMatcherActivity.this, R.layout.item_none, null);
                TextView desc=convertView.findViewById(R.id.desc);
                desc.setText("暂时没有可以解除匹配的赛事");
            }else{
                ParentHolder holder;
                // A recycled view without a ParentHolder tag (such as the placeholder) is replaced
                // rather than cast, avoiding a ClassCastException.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = View.inflate(UnbindMatcherActivity.this, R.layout.item_before_years, null);
                    holder = new ParentHolder();
                    holder.parentnameView = (TextView) convertView.findViewById(R.id.item_name);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.item_arrow);
                    holder.OnekeyView = (TextView) convertView.findViewById(R.id.item_onekey);
                    convertView.setTag(holder);
                } else {
                    holder = (ParentHolder) convertView.getTag();
                }
                holder.parentnameView.setText(getGroup(groupPosition) + "年赛事");
                if (isExpanded) {
                    holder.arrowView.setImageResource(R.mipmap.arrow_down_gray);
                } else {
                    holder.arrowView.setImageResource(R.mipmap.arrow_right_gray);
                }
                holder.OnekeyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The year occupies characters 5 to 8 of this text: the leading four
                        // characters and the space are 0 to 4, so the span (5, 9) colors exactly a
                        // four-digit year red. For "2023", characters 5, 6, 7 and 8 are "2023".
                        String text = String.format("是否解除 %s 年\n所有匹配过的赛事？", getGroup(groupPosition));
                        SpannableString spannableString = new SpannableString(text);
                        int colorRed = getResources().getColor(R.color.font_red_ed3d3d);
                        ForegroundColorSpan span = new ForegroundColorSpan(colorRed);
                        spannableString.setSpan(span, 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ConfirmDialogFragment confirm = new ConfirmDialogFragment();
                        confirm.setTitle("解除匹配");
                        confirm.setSpannableContent(spannableString);
                        confirm.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm(CBSDialogFragment fragment) {
                                // The dialog is dismissed before the delete request starts, so the
                                // loading overlay is not hidden behind it.
                                fragment.dismiss();
                                //一键删除
                                onekeyDelete(getGroup(groupPosition));
                            }
                        });
                        confirm.setCancel(true);
                        confirm.show(getSupportFragmentManager(), "confirm");
                    }
                });
            }
            return convertView;
        }

        /**
         * Unlike the list URLs, this one carries no {uid}; the year is passed as a query parameter
         * and the request is sent as a DELETE.
         */
        private String url_onekey="%s/competition/api/v1/matchers?year=%s";
        /**
         * Removes every match for the given year in one DELETE call. On success it reloads the
         * whole list, so emptied year groups disappear.
         */
        private void onekeyDelete(String year){
            loadingView.startLoading();
            Request request = new CBSUserRequest(String.format(url_onekey, Global.getServerHost(),year));
            request.delete();
            request.setResponseHandler(new SimpleResponseHandler() {
                @Override
                public void onSuccess(Object entity) {
                    loadingView.stopLoading();
                    Toast.show("一键解除成功");
                    // Refetching, rather than editing the local lists, keeps groupList and map
                    // consistent with the server.
                    loadData();
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    loadingView.stopLoading();
                    ErrorResponse r;
                    try {
                        // The error body is expected to be an ErrorResponse JSON whose message is
                        // shown. A malformed body is only logged, so no toast appears in that
                        // case.
                        r = F.getGson().fromJson(response, ErrorResponse.class);
                        Toast.show(r.getErrorMsg());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onException(Request request, Exception e) {
                    super.onException(request, e);
                    loadingView.stopLoading();
                    Toast.show("数据获取失败");
                }
            });
            Global.getHttpClient().send(request);
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            CompetitionHolder holder;
            // Views without a CompetitionHolder tag are inflated fresh, and the holder is cached
            // in the tag for later reuse.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(UnbindMatcherActivity.this, R.layout.item_main_competition_unbind_select, null);
                holder = new CompetitionHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.levelView = (ImageView) convertView.findViewById(R.id.item_level);
                holder.typeView = (ImageView) convertView.findViewById(R.id.item_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.locationView = (TextView) convertView.findViewById(R.id.item_location);
                holder.selectView = (TextView) convertView.findViewById(R.id.item_select);
                convertView.setTag(holder);
            } else {
                holder = (CompetitionHolder) convertView.getTag();
            }

            final CompetitionFragmentAA.Competition competition = getChild(groupPosition, childPosition);
            //competition的发起人
            Organizer organizer = competition.getOrganizer();

            CBSGlide.with(UnbindMatcherActivity.this)
                    .load(QiniuPath.getQiniuPath(competition.getOrganizer().getAvatar()))
                    .error(R.mipmap.cbs_user_default_avatar)
                    .transform(new GlideCircleTransform(UnbindMatcherActivity.this))
                    .into(holder.imageView);
            holder.nameView.setText(organizer.getNickName());
            holder.titleView.setText(competition.getTitle());
            //设置队徽
            if (organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()) {
                holder.levelView.setVisibility(View.VISIBLE);
            } else {
                holder.levelView.setVisibility(View.GONE);
            }

            // Each of the six loft and club season subtypes gets its own tag icon; every other
            // subtype value falls through to the association icon.
            if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
            } else if (organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()) {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
            } else {
                holder.typeView.setImageResource(R.mipmap.tag_organizer_association);
            }

            holder.timeView.setText(F.Date.format(competition.getTimestamp(), "yyyy-MM-dd HH:mm"));
            holder.locationView.setText(competition.getProvince());
            holder.selectView.setText("解除匹配");
            // A new listener is set on each bind, so a recycled row always acts on the competition
            // it currently shows.
            holder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(UnbindMatcherActivity.this, "UnMatchConfirm");
                    // Matchers are fetched at tap time rather than with the list, so the chooser
                    // reflects the server's current state.
                    Request request = new CBSUserUIRequest(UnbindMatcherActivity.this, String.format(matchersurl, Global.getServerHost(),competition.getId()));
                    request.setDecoder(new GsonDecoder(new TypeToken<List<Matcher>>() {}.getType()));
                    request.setResponseHandler(new SimpleResponseHandler<List<Matcher>>() {
                        @Override
                        public void onSuccess(final List<Matcher> entity) {
                            List<String>namelist=new ArrayList<>();
                            // Names are added in the same order as entity, so a chooser position
                            // maps straight back to entity.get(position) below.
                            for (int i=0;i<=entity.size()-1;i++){
                                namelist.add(entity.get(i).getMatchername());
                            }
                            StringChooseDialogFragment chooseDialog = new StringChooseDialogFragment();
                            chooseDialog.setItems(namelist);
                            chooseDialog.setTitle("请选择要解除的参赛名");
                            chooseDialog.setClickListener(new StringChooseDialogFragment.itemClickListener() {
                                @Override
                                public void onClick(String item, final int position) {
                                    Intent intent=new Intent(UnbindMatcherActivity.this, CompetitionMatchUnbindActivity.class);
                                    intent.putExtra("competitionid",competition.getId());
                                    // The matcher id comes from the response list by the same
                                    // index that was chosen, not by matching on the name, so
                                    // duplicate names still resolve to the right matcher.
                                    intent.putExtra("matcherid",entity.get(position).getId());
                                    startActivity(intent);
                                }
                            });
                            chooseDialog.show(getSupportFragmentManager(), "select_name");
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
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
            });
            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Item headers and the placeholder never coexist: either all groups are years, or the
            // single group is the placeholder.
            return groupList.size() == 0 ? TYPE_NONE : TYPE_ITEM;
        }

        @Override
        public int getGroupTypeCount() {
            return super.getGroupTypeCount();
        }
    }

    /**
     * View holder cached in a group view's tag, so views are looked up only when the layout is
     * first inflated.
     */
    private class ParentHolder {
        private TextView parentnameView;
        private ImageView arrowView;
        private TextView OnekeyView;
    }
    /**
     * View holder cached in a child row's tag; it holds every view that getChildView rebinds.
     */
    private class CompetitionHolder {
        private ImageView imageView;
        private TextView nameView;
        private ImageView levelView;
        private ImageView typeView;
        private TextView titleView;
        private TextView timeView;
        private TextView locationView;
        private TextView selectView;
    }
}
