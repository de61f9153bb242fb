/*
 * Shows a searchable, filterable list of organizers. A keyword field and a four-tab drop-down menu
 * (type, region, entry fee, visiting) write string codes into fields of the activity, and every
 * change ends in refreshLayout.beginRefreshing(). The refresh delegate hides the keyboard and
 * calls loadOrganizerData, which builds the query URL from the keyword and those codes, fetches a
 * list and replaces organizerList for OrganizerAdapter. loadRegion runs once at start, fills
 * regions with a leading "全部" entry and installs a new DropMenuAdapter, so the region panel can be
 * built from the loaded data. Tapping an organizer row opens its home screen by id.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.adapter.SimpleTextWithblueCheckAdapter;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;
import com.baiiu.filter.typeview.DoubleListView;
import com.baiiu.filter.typeview.SingleListView;
import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.glide.GlideCircleTransform;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.FilterOrganizer;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.entry.Region;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.type.OrganizerSubType;
import com.quatania.guguxinge.type.OrganizerSuperiorType;
import com.quatania.guguxinge.utils.QiniuPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选页面
 */

public class FilterActivity extends CBSActivity {

    private RecyclerView recyclerView;
    private DropDownMenu menuView;
    private EditText searchEditText;
    private ImageView deleteView;
    private TextView submitView;

    /**
     * Pull-to-refresh container. Starting a refresh on it is the only path to a new organizer
     * request, because loadOrganizerData is called only from the delegate set in onCreate.
     */
    private BGARefreshLayout refreshLayout;

    /**
     * Reads organizerList directly, so any change to that list must be followed by a notify call
     * on this adapter.
     */
    private OrganizerAdapter adapter;
    /**
     * Holds whichever adapter is currently installed on menuView; loadRegion replaces it once the
     * region request finishes.
     */
    private DropMenuAdapter menuAdapter;

    /**
     * Format template: the first %s is the server host and the second the keyword as typed. Filter
     * parameters are appended after it in loadOrganizerData.
     */
    private String url_organizer = "%s/filter/api/v1/filterorganizers?key=%s";
    /**
     * Region list endpoint; only the host is filled in.
     */
    private String url_region = "%s/filter/web/api/v1/regions";

    /**
     * Shared by the organizer request callback and OrganizerAdapter. Each successful load clears
     * and refills it, and an empty result is stored as a single placeholder entry with view type
     * -1.
     */
    private List<FilterOrganizer> organizerList = new ArrayList<>();
    /**
     * Keyword used in the organizer URL; it is set to "" rather than left null, so String.format
     * never inserts "null".
     */
    private String currentKey = "";

    /**
     * Type filter code: "0" all, "1" spring, "2" autumn. As with every filter field here, "0" is
     * the value each panel writes for its "全部" choice, so the first load runs unfiltered.
     */
    private String type = "0";

    /**
     * Region code from the left column of the region panel. While it is "0", the province
     * parameter is left out of the URL.
     */
    private String region = "0";

    /**
     * Province code from the right column. It is only sent when region is not "0", so a value left
     * over after switching back to all regions has no effect.
     */
    private String province = "0";

    /**
     * Lower fee bound. The fee panel sets it together with endmoney, and the pair is always sent.
     */
    private String startmoney = "0";

    /**
     * Upper fee bound. "0" is used both for no fee filter (with startmoney "0") and for the
     * open-ended top band (with startmoney "6001").
     */
    private String endmoney = "0";

    /**
     * Visiting filter code: "0" all, "1" visits allowed, "2" no visits.
     */
    private String canvisit = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_filter);

        super.onCreate(savedInstanceState);

        searchEditText = (EditText)findViewById(R.id.newssearchEditText);
        deleteView = (ImageView)findViewById(R.id.competition_search_delete);
        submitView = (TextView)findViewById(R.id.searchTextView);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.cbs_dropdownmenu_mFilterContentView);
        recyclerView = (RecyclerView) findViewById(R.id.filter_list);
        menuView = (DropDownMenu) findViewById(R.id.filter_menu);

        // The back button only finishes the activity; no filter state is returned to the caller.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilterActivity.this.finish();
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }

            // Shows the clear icon only while the field has text. INVISIBLE rather than GONE keeps
            // the icon's space, so the layout does not shift as the user types.
            @Override
            public void afterTextChanged(Editable arg0) {
                String keyword = arg0.toString();
                if(keyword.equals("")){
                    deleteView.setVisibility(View.INVISIBLE);
                }else{
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Enter runs the same search as the submit button. Returning true consumes the key so the
        // field does not handle it, while other keys fall through.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyword = searchEditText.getText().toString().trim();
                    search(keyword);
                    return true;
                }
                return false;
            }
        });

        // Clearing the text does not reload the list. It only fires afterTextChanged, which hides
        // this icon; the empty key is picked up by the next refresh.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = searchEditText.getText().toString().trim();
                search(keyword);
            }
        });

        // The adapter is attached before any data arrives; organizerList is empty, so the list
        // starts with no rows.
        adapter = new OrganizerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // First menu adapter, built while regions is still empty; loadRegion later swaps in a new
        // one.
        menuAdapter = new DropMenuAdapter(this, new OnFilterDoneListener() {
            @Override
            public void onFilterDone(int position, String positionTitle, String urlValue) {
                refreshLayout.beginRefreshing();
            }
        });
        menuView.setMenuAdapter(menuAdapter);
        refreshLayout.setRefreshViewHolder(new MyRefreshViewHolder(this, false));
        // Every beginRefreshing call in this class, whether from search, a menu pick or start-up,
        // lands in this delegate.
        refreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

                // Hides the soft keyboard before loading, so it does not cover the result list
                // when a refresh starts from a menu pick or a pull.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                loadOrganizerData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return false;
            }
        });

        // The region request is asynchronous and runs in parallel with the first organizer load
        // below; the organizer load does not wait for it.
        loadRegion();

        // Initial load with an empty key and every filter at "0".
        refreshLayout.beginRefreshing();
    }

    /**
     * Stores the trimmed keyword (null becomes ""), hides the keyboard and starts a refresh.
     * loadOrganizerData rereads the field itself, so the text in the field is what is actually
     * sent.
     */
    private void search(String keyword){

        if(keyword == null){
            currentKey = "";
        }
        else{
            currentKey = keyword;
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }

        refreshLayout.beginRefreshing();
    }

    /**
     * Fetches regions with their provinces, decodes them with Gson into List<Region>, and rebuilds
     * the drop-down menu from the result. On failure or an exception, a single "全部" region is
     * used, but only if nothing was loaded before.
     */
    private void loadRegion(){

        String url = String.format(url_region, Global.getServerHost());

        final Request request = new CBSUserRequest(url);
        request.setDecoder(new GsonDecoder(new TypeToken<List<Region>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Region>>() {
            @Override
            public void onSuccess(List<Region> resultList) {

                if(resultList != null){

                    // Clears earlier entries so a successful reload does not append duplicate
                    // regions.
                    regions.clear();

                    for(Region region : resultList){

                        // Each server region gets a "全部" province with code "0" inserted at index
                        // 0 of its own province list. The first row of the right column then means
                        // the whole region, which onRightItemClick shows by the region's name.
                        Province province = new Province();
                        province.setCode("0");
                        province.setName("全部");
                        region.getProvinces().add(0, province);
                        regions.add(region);
                    }
                }

                // A synthetic "全部" region with code "0" is placed first, so the left column opens
                // with no region filter. For example, a response [A, B] becomes [全部, A, B].
                Region region = new Region();
                region.setCode("0");
                region.setName("全部");
                regions.add(0, region);

                // A fresh adapter is installed after regions is filled, because
                // createDoubleListView reads regions at the time it builds the region panel.
                menuAdapter = new DropMenuAdapter(FilterActivity.this, new OnFilterDoneListener() {
                    @Override
                    public void onFilterDone(int position, String positionTitle, String urlValue) {
                        refreshLayout.beginRefreshing();
                    }
                });
                menuView.setMenuAdapter(menuAdapter);
            }

            @Override
            public void onFailure(int errorCode, String error) {

                // On failure, a list that was filled earlier is kept. Only an empty list gets the
                // lone "全部" region, so the region tab still has one usable entry.
                if(regions.size() == 0){

                    Region region = new Region();
                    region.setCode("0");
                    region.setName("全部");
                    regions.add(region);
                    menuAdapter = new DropMenuAdapter(FilterActivity.this, new OnFilterDoneListener() {
                        @Override
                        public void onFilterDone(int position, String positionTitle, String urlValue) {
                            refreshLayout.beginRefreshing();
                        }
                    });
                    menuView.setMenuAdapter(menuAdapter);
                }
            }

            @Override
            public void onException(Request request, Exception exception) {
                // Same fallback as onFailure, after the base handler has run.
                super.onException(request, exception);

                if(regions.size() == 0){

                    Region region = new Region();
                    region.setCode("0");
                    region.setName("全部");
                    regions.add(region);
                    menuAdapter = new DropMenuAdapter(FilterActivity.this, new OnFilterDoneListener() {
                        @Override
                        public void onFilterDone(int position, String positionTitle, String urlValue) {
                            refreshLayout.beginRefreshing();
                        }
                    });
                    menuView.setMenuAdapter(menuAdapter);
                }
            }
        });

        Global.getHttpClient().send(request);
    }


    /**
     * Builds the organizer query from the current keyword and filter fields, sends it, and on
     * success replaces organizerList. Every callback ends the refresh animation started by
     * beginRefreshing.
     */
    private void loadOrganizerData(){

        // The key is read from the field at request time, so refreshes started by menu picks or
        // pulls also carry whatever is typed.
        currentKey = searchEditText.getText().toString().trim();

        // With an empty key and default filters the request is host +
        // "/filter/api/v1/filterorganizers?key=&filtertype=0&canvisit=0&region=0&startmoney=0&endmoney=0".
        String url = String.format(url_organizer,
                                   Global.getServerHost(),
                                   currentKey)
                     + "&filtertype=" + type;

        url = url + "&canvisit=" + canvisit;

        url += "&region=" + region;

        // With region "2" and province "5" the tail becomes "&region=2&province=5&startmoney=...".
        // Parameter order is fixed by the appends below.
        if(!region.equals("0")){

            url += "&province=" + province;
        }

        // Both fee bounds are always appended, even when both are "0".
        url += "&startmoney=" + startmoney;

        url += "&endmoney=" + endmoney;

        final Request request = new CBSUserRequest(url);
        request.setDecoder(new GsonDecoder(new TypeToken<List<FilterOrganizer>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<FilterOrganizer>>() {
            @Override
            public void onSuccess(List<FilterOrganizer> resultList) {
                // The refresh is ended first in each callback, so the spinner stops whether the
                // load succeeds or fails.
                refreshLayout.endRefreshing();

                organizerList.clear();

                // An empty result becomes a single entry with view type -1. getItemViewType then
                // routes it to NoneHolder, which shows the "nothing found" message instead of a
                // blank list.
                if(resultList.size() == 0){

                    FilterOrganizer none = new FilterOrganizer();
                    none.setViewType(-1);
                    organizerList.add(none);
                }
                else{

                    organizerList.addAll(resultList);
                }

                // The whole list is replaced, so a full rebind is used instead of item-level
                // notifications.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                // On failure, organizerList is left as it was, so the previous results stay on
                // screen under the toast.
                refreshLayout.endRefreshing();
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                super.onException(request, exception);
                refreshLayout.endRefreshing();
                Toast.show("获取数据失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * One listener is shared by every organizer row. The row's organizer comes from the view tag
     * set in onBindViewHolder, and a view with no tag does nothing.
     */
    private View.OnClickListener organizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object object = v.getTag();
            if(object != null){

                FilterOrganizer organizer = (FilterOrganizer)object;

                // The organizer's id is passed under the extra key "userid" to the home screen.
                Intent intent = new Intent(FilterActivity.this, OrganizerAndUserHomeActivity.class);
                intent.putExtra("userid", organizer.getOrganizerid());
                startActivity(intent);
            }
        }
    };

    /**
     * Holds the views of one organizer row. The click listener is attached once here, and the
     * row's data is attached per bind through the view tag.
     */
    private class OrganizerHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private ImageView subtypeView;
        private ImageView recommendView;
        private TextView moneyView;
        private TextView allAwardView;
        private TextView loserAwardView;
        private TextView loserRankingView;
        private TextView tollGateView;

        public OrganizerHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView)itemView.findViewById(R.id.item_image);
            nameView = (TextView)itemView.findViewById(R.id.item_origanizer_name);
            subtypeView = (ImageView)itemView.findViewById(R.id.item_origanizer_subtype);
            recommendView = (ImageView)itemView.findViewById(R.id.item_origanizer_label_recommend);
            moneyView = (TextView)itemView.findViewById(R.id.money);
            allAwardView = (TextView)itemView.findViewById(R.id.allaward);
            loserAwardView = (TextView)itemView.findViewById(R.id.loseraward);
            loserRankingView = (TextView)itemView.findViewById(R.id.loserranking);
            tollGateView = (TextView)itemView.findViewById(R.id.tollgate);

            itemView.setOnClickListener(organizerClick);
        }
    }

    /**
     * Row shown for the empty-result placeholder; its icon and text are set in onBindViewHolder.
     */
    private class NoneHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView  descView;

        public NoneHolder(View itemView) {
            super(itemView);

            iconView = (ImageView)itemView.findViewById(R.id.icon);
            descView = (TextView)itemView.findViewById(R.id.desc);
        }
    }

    /**
     * Renders organizerList with two row kinds chosen by each entry's view type: 0 for an
     * organizer, -1 for the placeholder.
     */
    private class OrganizerAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // The type comes from the entry itself. Server entries are expected to carry 0, and
            // the placeholder carries -1.
            return organizerList.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return organizerList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FilterOrganizer organizer = organizerList.get(position);

            // Only types 0 and -1 are bound. onCreateViewHolder gives any type other than 0 a
            // NoneHolder, so a holder's class always matches the branch that casts it.
            if (organizer.getViewType() == 0) {

                OrganizerHolder organizerHolder = (OrganizerHolder) holder;
                CBSGlide.with(FilterActivity.this)
                        .load(QiniuPath.getQiniuPath(organizer.getOrganizeravatar()))
                        .error(R.mipmap.cbs_user_default_avatar)
                        .transform(new GlideCircleTransform(FilterActivity.this))
                        .into(organizerHolder.avatarView);
                organizerHolder.nameView.setText(organizer.getOrganizernickname());

                // The recommend badge is shown only for Superior organizers. It is set to GONE
                // otherwise, because recycled rows may still show it from an earlier bind.
                if(organizer.getIssuperior() == OrganizerSuperiorType.Superior.getValue()){
                    organizerHolder.recommendView.setVisibility(View.VISIBLE);
                }
                else{
                    organizerHolder.recommendView.setVisibility(View.GONE);
                }

                // Picks the tag image from the subtype by comparing against six loft and club
                // season values. Any other value, including unknown ones, gets the association
                // tag.
                if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring);
                }
                else if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Autumn.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_autumn);
                }
                else if(organizer.getOrganizersubtype() == OrganizerSubType.Loft_Spring_Autumn.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_loft_spring_autumn);
                }
                else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring);
                }
                else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Autumn.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_autumn);
                }
                else if(organizer.getOrganizersubtype() == OrganizerSubType.Club_Spring_Autumn.getValue()){

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_club_spring_autumn);
                }
                else{

                    organizerHolder.subtypeView.setImageResource(R.mipmap.tag_organizer_association);
                }

                // The money value is shown with the " 元" suffix appended; the other four fields
                // are set as given.
                organizerHolder.moneyView.setText(organizer.getMoney() + " 元");
                organizerHolder.allAwardView.setText(organizer.getAllaward());
                organizerHolder.loserAwardView.setText(organizer.getLoseraward());
                organizerHolder.loserRankingView.setText(organizer.getLoserranking());
                organizerHolder.tollGateView.setText(organizer.getTollgate());

                // Attaches this row's organizer for organizerClick; rebinding a recycled view
                // overwrites the tag with the new entry.
                organizerHolder.itemView.setTag(organizer);
            }
            else if(organizer.getViewType() == -1){

                NoneHolder noneHolder = (NoneHolder)holder;
                noneHolder.iconView.setImageResource(R.mipmap.icon_search_none_organizer);
                noneHolder.descView.setText("未找到符合条件的公棚");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 0 gets the organizer layout, and every other type gets the placeholder layout.
            if (viewType == 0) {

                View itemView = getLayoutInflater().inflate(R.layout.item_organizer_filter, parent, false);
                return new OrganizerHolder(itemView);
            }
            else{

                View itemView = getLayoutInflater().inflate(R.layout.item_none, parent, false);
                return new NoneHolder(itemView);
            }
        }
    }

    /**
     * Region data shared between loadRegion, which fills it, and createDoubleListView, which reads
     * it when the region panel is built.
     */
    private List<Region> regions = new ArrayList<>();

    /**
     * Supplies the four drop-down panels. Each panel writes its choice into the activity's filter
     * fields, updates its tab title, closes the menu and starts a refresh.
     */
    public class DropMenuAdapter implements MenuAdapter {
        /**
         * Tab order here matches the indices passed to setPositionIndicatorText: 0 type, 1 region,
         * 2 fee, 3 visiting.
         */
        private String[] titles = {"类型", "地区", "参赛费", "探视"};
        private final Context mContext;

        public DropMenuAdapter(Context context, OnFilterDoneListener onFilterDoneListener) {
            mContext = context;
        }

        @Override
        public int getMenuCount() {
            return titles.length;
        }

        @Override
        public String getMenuTitle(int position) {
            return titles[position];
        }

        @Override
        public int getBottomMargin(int position) {
            // Every panel gets the same 140 dp bottom margin.
            return UIUtil.dp(mContext, 140);
        }

        @Override
        public View getView(int position, FrameLayout parentContainer) {

            // For tabs 0 to 3, the looked-up child is replaced by a newly built panel.
            View view = parentContainer.getChildAt(position);
            switch (position) {
                case 0:
                    view = createTypeView();
                    break;

                case 1:
                    view = createDoubleListView();
                    break;

                case 2:

                    view = createMoneyView();
                    break;

                case 3:

                    view = createVisitView();
                    break;
            }

            return view;
        }

        /**
         * 类型
         */
        private View createTypeView() {

            // Single-choice list for the organizer type. Each item is a map with "code" and
            // "name", and the code is copied into type.
            SingleListView<HashMap<String, String>> view = new SingleListView<HashMap<String, String>>(mContext)
                    .adapter(new SimpleTextWithblueCheckAdapter<HashMap<String,String>>(null, mContext) {

                        @Override
                        public String provideText(HashMap<String, String> hashMap) {
                            return hashMap.get("name");
                        }

                        @Override
                        protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        }
                    })
                    .onItemClick(new OnFilterItemClickListener<HashMap<String, String>>() {
                        @Override
                        public void onItemClick(HashMap<String, String> item) {

                            // The tab title returns to "类型" for "全部" and otherwise shows a short
                            // label for the chosen season.
                            type = item.get("code");

                            if(type.equals("0")){
                                menuView.setPositionIndicatorText(0, "类型");
                            }
                            else if(type.equals("1")){
                                menuView.setPositionIndicatorText(0, "春棚");
                            }
                            else if(type.equals("2")){
                                menuView.setPositionIndicatorText(0, "秋棚");
                            }
                            // The menu closes before the refresh starts, so the list with its
                            // spinner is visible.
                            menuView.close();

                            refreshLayout.beginRefreshing();
                        }
                    });

            // The codes "0", "1" and "2" here must match the branches in onItemClick. setList with
            // 0 preselects "全部", which agrees with the default type.
            List<HashMap<String,String>> list = new ArrayList<>();
            HashMap<String,String> map = new HashMap<>();
            map.put("code", "0");
            map.put("name", "全部");
            list.add(map);

            HashMap<String,String> map2 = new HashMap<>();
            map2.put("code", "1");
            map2.put("name", "只看春棚");
            list.add(map2);

            HashMap<String,String> map3 = new HashMap<>();
            map3.put("code", "2");
            map3.put("name", "只看秋棚");
            list.add(map3);

            view.setList(list, 0);
            return view;
        }

        private View createDoubleListView() {
            // Two-column region picker: regions on the left, and the chosen region's provinces on
            // the right.
            DoubleListView<Region, Province> view = new DoubleListView<Region, Province>(mContext)
                    .leftAdapter(new SimpleTextAdapter<Region>(null, mContext) {

                        @Override
                        public String provideText(Region region) {
                            return region.getName();
                        }

                        @Override
                        protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                            checkedTextView.setPadding(UIUtil.dp(mContext, 44), UIUtil.dp(mContext, 15),
                                    0, UIUtil.dp(mContext, 15));
                        }
                    })
                    .rightAdapter(new SimpleTextAdapter<Province>(null, mContext) {

                        @Override
                        public String provideText(Province province) {
                            return province.getName();
                        }

                        @Override
                        protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                            checkedTextView.setPadding(UIUtil.dp(mContext, 30), UIUtil.dp(mContext, 15),
                                    0, UIUtil.dp(mContext, 15));
                            checkedTextView.setBackgroundResource(android.R.color.white);
                        }
                    })
                    .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<Region, Province>() {

                        @Override
                        public List<Province> provideRightList(Region item, int position) {

                            // Picking a region sets region at once. The provinces returned here
                            // fill the right column.
                            List<Province> child = item.getProvinces();

                            region = item.getCode();

                            // Choosing "全部" applies immediately with no province step: the tab
                            // title is reset, the menu closes and a refresh starts. Any other
                            // region waits for a province pick in the right column.
                            if(region.equals("0")){
                                menuView.setPositionIndicatorText(1, "地区");
                                menuView.close();

                                refreshLayout.beginRefreshing();
                            }

                            return child;
                        }
                    })
                    .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<Region, Province>() {
                        @Override
                        public void onRightItemClick(Region item2, Province item3) {

                            // Province "0" is the "全部" row that loadRegion inserted, so the tab
                            // shows the region's name; a real province shows its own name.
                            province = item3.getCode();

                            if(province.equals("0")){
                                menuView.setPositionIndicatorText(1, item2.getName());
                            }
                            else{
                                menuView.setPositionIndicatorText(1, item3.getName());
                            }

                            menuView.close();

                            refreshLayout.beginRefreshing();
                        }
                    });

            // left
            view.setLeftList(regions, 0);
            //right
            if(regions.size() > 0){
                // The right column starts with the first region's provinces; the size check covers
                // an empty regions list.
                List<Province> child = regions.get(0).getProvinces();
                view.setRightList(child, 0);
            }

            // Only the left column gets the blue background; right rows set a white background in
            // initCheckedTextView.
            view.getLeftListView().setBackgroundColor(mContext.getResources().getColor(R.color.font_blue_588ecb));

            return view;
        }

        /**
         * 参赛费
         */
        private View createMoneyView() {
            // Single-choice list of entry-fee bands. Each code maps to a fixed startmoney and
            // endmoney pair.
            SingleListView<HashMap<String, String>> view = new SingleListView<HashMap<String, String>>(mContext)
                    .adapter(new SimpleTextWithblueCheckAdapter<HashMap<String, String>>(null, mContext) {

                        @Override
                        public String provideText(HashMap<String, String> stringStringHashMap) {
                            return stringStringHashMap.get("name");
                        }

                        @Override
                        protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        }
                    })
                    .onItemClick(new OnFilterItemClickListener<HashMap<String, String>>() {
                        @Override
                        public void onItemClick(HashMap<String, String> item) {

                            // "全部" restores the tab title "参赛费"; any other band shows its own
                            // label, for example "1501～2500 元".
                            if(item.get("code").equals("0")){
                                menuView.setPositionIndicatorText(2, "参赛费");
                            }
                            else{
                                menuView.setPositionIndicatorText(2, item.get("name"));
                            }

                            // Code to bounds, for example: "3" gives 1501 to 2500; "6" gives 6001
                            // with an upper bound of 0 for no limit; "0" gives 0 and 0 for no
                            // filter. Bands touch without overlapping, because each starts one
                            // above the previous end.
                            if(item.get("code").equals("0")){
                                startmoney = "0";
                                endmoney = "0";
                            }
                            else if(item.get("code").equals("1")){

                                startmoney = "0";
                                endmoney = "1000";
                            }
                            else if(item.get("code").equals("2")){

                                startmoney = "1001";
                                endmoney = "1500";
                            }
                            else if(item.get("code").equals("3")){

                                startmoney = "1501";
                                endmoney = "2500";
                            }
                            else if(item.get("code").equals("4")){

                                startmoney = "2501";
                                endmoney = "4000";
                            }
                            else if(item.get("code").equals("5")){

                                startmoney = "4001";
                                endmoney = "6000";
                            }
                            else if(item.get("code").equals("6")){

                                startmoney = "6001";
                                endmoney = "0";
                            }

                            menuView.close();

                            refreshLayout.beginRefreshing();
                        }
                    });

            // Codes "0" to "6" must match the branches in onItemClick. setList with 0 preselects
            // "全部", which agrees with the default fee fields.
            List<HashMap<String,String>> list = new ArrayList<>();
            HashMap<String,String> map1 = new HashMap<>();
            map1.put("code", "0");
            map1.put("name", "全部");
            list.add(map1);

            HashMap<String,String> map2 = new HashMap<>();
            map2.put("code", "1");
            map2.put("name", "0～1000 元");
            list.add(map2);

            HashMap<String,String> map3 = new HashMap<>();
            map3.put("code", "2");
            map3.put("name", "1001～1500 元");
            list.add(map3);

            HashMap<String,String> map4 = new HashMap<>();
            map4.put("code", "3");
            map4.put("name", "1501～2500 元");
            list.add(map4);

            HashMap<String,String> map5 = new HashMap<>();
            map5.put("code", "4");
            map5.put("name", "2501～4000 元");
            list.add(map5);

            HashMap<String,String> map6 = new HashMap<>();
            map6.put("code", "5");
            map6.put("name", "4001～6000 元");
            list.add(map6);

            HashMap<String,String> map7 = new HashMap<>();
            map7.put("code", "6");
            map7.put("name", "6000元以上");
            list.add(map7);

            view.setList(list, 0);
            return view;
        }

        /**
         * 探视
         */
        private View createVisitView() {
            // Single-choice list for the visiting filter; the chosen code is copied straight into
            // canvisit.
            SingleListView<HashMap<String, String>> view = new SingleListView<HashMap<String, String>>(mContext)
                    .adapter(new SimpleTextWithblueCheckAdapter<HashMap<String, String>>(null, mContext) {

                        @Override
                        public String provideText(HashMap<String, String> stringStringHashMap) {
                            return stringStringHashMap.get("name");
                        }

                        @Override
                        protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        }
                    })
                    .onItemClick(new OnFilterItemClickListener<HashMap<String, String>>() {
                        @Override
                        public void onItemClick(HashMap<String, String> item) {

                            canvisit = item.get("code");

                            // "全部" restores the tab title "探视"; the other choices show their own
                            // label.
                            if(canvisit.equals("0")){
                                menuView.setPositionIndicatorText(3, "探视");
                            }
                            else{
                                menuView.setPositionIndicatorText(3, item.get("name"));
                            }

                            menuView.close();

                            refreshLayout.beginRefreshing();
                        }
                    });

            // Codes "0", "1" and "2" are sent as canvisit. setList with 0 preselects "全部", which
            // agrees with the default.
            List<HashMap<String,String>> list = new ArrayList<>();
            HashMap<String,String> map = new HashMap<>();
            map.put("code", "0");
            map.put("name", "全部");
            list.add(map);

            HashMap<String,String> map1 = new HashMap<>();
            map1.put("code", "1");
            map1.put("name", "可探视");
            list.add(map1);

            HashMap<String,String> map2 = new HashMap<>();
            map2.put("code", "2");
            map2.put("name", "无探视");
            list.add(map2);

            view.setList(list, 0);
            return view;
        }
    }
}
