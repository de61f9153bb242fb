/*
 * Shows one ranking list fetched from the server, together with a total count, a daily count, a
 * cut-off date and a banner image. The type set by the hosting activity chooses the list: type 0
 * loads as soon as its view is built, and type 1 shows a location picker and loads from onResume
 * using the province held in a runtime cache. loadData builds the request URL, sends it, and on
 * success refills the shared injoinsBeens list that MyAdapter reads by position, then fills the
 * header views. Pull to refresh calls loadData again. Row taps on the name or count open a user
 * home screen, and taps on a phone number open the dialer.
 */
package com.quatania.guguxinge.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.renvivex.widget.recyclerviewadapter.RecyclerViewAdapter;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.cache.ProvinceCache;
import com.quatania.guguxinge.entry.HomeBigdata;
import com.quatania.guguxinge.entry.Province;
import com.quatania.guguxinge.refreshviewholder.MyRefreshViewHolder;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.quatania.guguxinge.utils.QiniuPath;
import com.mabeijianxi.smallvideorecord2.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeBigDataFragment extends CBSFragment {
    private View view;
    private RecyclerView bigdataView;
    private BGARefreshLayout refreshView;
    private MyAdapter myAdapter;
    // Formatted with the server host and the list type
    private String url = "%s/injoinbigdata/api/v1/injoinbigdatatypes?type=%d";
    /**
     * The list is owned by the fragment and refilled in place on each successful load, and the
     * adapter reads it directly, so it must not be replaced by a new list object.
     */
    private List<HomeBigdata.InjoinsBean> injoinsBeens = new ArrayList<>();
    private TextView allcountView;
    private TextView todaycountView;
    private TextView currenttimeView;
    private ImageView bannerView;
    private TextView locationView;
    private LinearLayout locationContainerView;
    /**
     * 0 or 1, set by the activity before the view is created; it goes into the request URL and
     * decides when the first load happens.
     */
    private int type = 0;
    /**
     * The province the current data was loaded for; onResume compares the cached choice against it
     * to skip loads that would not change anything.
     */
    private Province province;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bigdata, container, false);
        bigdataView = view.findViewById(R.id.bigdata_rv);
        refreshView = view.findViewById(R.id.bigdata_refresh);
        allcountView = view.findViewById(R.id.bigdata_allcount);
        todaycountView = view.findViewById(R.id.bigdata_todaycount);
        currenttimeView = view.findViewById(R.id.bigdata_currenttime);
        bannerView = view.findViewById(R.id.bigdata_banner);
        locationView = view.findViewById(R.id.bigdata_location);
        locationContainerView = view.findViewById(R.id.bigdata_location_container);

        // The banner height is a fifth of the screen width, for example 216 px on a screen 1080 px
        // wide.
        float screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.2));
        bannerView.setLayoutParams(params);

        refreshView.setRefreshViewHolder(new MyRefreshViewHolder(getContext(), false));
        refreshView.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                loadData();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                // Returning false turns off load-more, since each request returns the whole list.
                return false;
            }
        });
        bigdataView.setLayoutManager(new LinearLayoutManager(getContext()));
        myAdapter = new MyAdapter();
        View headerView = new View(getContext());
        // A 1 dp tall empty view is set as the list header.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(getContext(), 1.0F)));
        myAdapter.setHeaderView(headerView);
        View emptyView = getCBSActivity().getLayoutInflater().inflate(R.layout.item_none, bigdataView, false);
        ((TextView) emptyView.findViewById(R.id.desc)).setText("暂无数据");
        myAdapter.setEmptyView(emptyView);
        bigdataView.setAdapter(myAdapter);
        view.findViewById(R.id.bigdata_selectlocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LocationChooseActivity.class);
                intent.putExtra("from", "bigdata");
                startActivity(intent);
            }
        });

        // Only the type 1 list can be filtered by location, so the picker is hidden for type 0.
        locationContainerView.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

        // Type 1 waits for onResume, which has the selected province, so loading here would send a
        // second request.
        if (type == 0) {
            loadData();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The type 0 list does not depend on location and is loaded once in onCreateView.
        if (type == 0) return;
        Province province = (Province) ProjectGlobal.getBigDataLocationRuntimeCache().getValue(ProvinceCache.class);
        // With no cached province the list falls back to the nationwide label; because the cache
        // stays empty, every resume in this state loads again.
        if (province == null) {
            this.province = new Province();
            locationView.setText("全国");
            loadData();
        } else {
            // A cached province equal to the one already shown returns early, so coming back to
            // the screen without a new choice does not reload.
            if (province.equals(this.province)) return;
            this.province = province;
            loadData();
            locationView.setText(this.province.getName());
        }
    }

    private void loadData() {
        // For type 1 with a province whose code is 11 the result is the host followed by
        // "/injoinbigdata/api/v1/injoinbigdatatypes?type=1&provincecode=11"; type 0 never gets the
        // province parameter.
        String urlFinal = String.format(url, Global.getServerHost(), type);
        if (type == 1 && province != null) {
            urlFinal += "&provincecode=" + province.getCode();
        }
        Request request = new CBSUserUIRequest(getCBSActivity(), urlFinal);
        request.setDecoder(new GsonDecoder(new TypeToken<HomeBigdata>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<HomeBigdata>() {
            @Override
            public void onSuccess(HomeBigdata homeBigdata) {
                refreshView.endRefreshing();
                // The old rows are cleared first, so an empty result leaves the list empty rather
                // than keeping stale rows.
                injoinsBeens.clear();
                if (homeBigdata.getInjoins().size() > 0)
                    injoinsBeens.addAll(homeBigdata.getInjoins());
                myAdapter.notifyDataSetChanged();
                // The header figures and banner are filled only after the list has been refreshed.
                display(homeBigdata);
            }

            @Override
            public void onFailure(int statusCode, String desc) {
                // On failure the list keeps the rows from the last successful load, and the
                // refresh indicator is stopped so it does not spin forever.
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
                refreshView.endRefreshing();
            }
        });
        Global.getHttpClient().send(request);
    }

    private void display(HomeBigdata homeBigdata) {
        // The counts are numbers, so they are joined with an empty string to turn them into text.
        this.allcountView.setText(homeBigdata.getTotalcount() + "");
        this.todaycountView.setText(homeBigdata.getDiffcount() + "");
        this.currenttimeView.setText(String.format("以上数据不完全统计，以公棚公布为准。截止%s", F.Date.format(homeBigdata.getCurrenttime(), "yyyy年MM月dd日")));
        CBSGlide.with(this).load(QiniuPath.getQiniuPath(homeBigdata.getImage())).into(this.bannerView);
    }

    /**
     * Binds one ranking row; the phone and name listeners are attached once here, and the row data
     * reaches them through view tags set in onBindContentViewHolder.
     */
    private class ContentHolder extends RecyclerView.ViewHolder {
        private TextView rankView;
        private ImageView rankIconView;
        private ImageView vipView;
        private TextView organizernameView;
        private TextView countView;
        private TextView phoneView;
        private View paddingBottomView;

        public ContentHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.item_bigdata_rank);
            rankIconView = itemView.findViewById(R.id.item_bigdata_rankicon);
            vipView = itemView.findViewById(R.id.item_bigdata_vip);
            organizernameView = itemView.findViewById(R.id.item_bigdata_organizername);
            countView = itemView.findViewById(R.id.item_bigdata_count);
            phoneView = itemView.findViewById(R.id.item_bigdata_phone);
            paddingBottomView = itemView.findViewById(R.id.item_bigdata_paddingBottom);
            organizernameView.getPaint().setFakeBoldText(true);
            phoneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            phoneView.getPaint().setAntiAlias(true);
            phoneView.setOnClickListener(phoneClick);
            organizernameView.setOnClickListener(organizerClick);
            countView.setOnClickListener(organizerClick);
            // The int cast applies before the division, so a width of 1080 gives 270 px and 1081
            // also gives 270 px.
            float screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            paddingBottomView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) screenWidth / 4));
        }
    }

    private class MyAdapter extends RecyclerViewAdapter {

        @Override
        protected RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            // Content positions index injoinsBeens directly, with getContentCount returning its
            // size.
            View view = getCBSActivity().getLayoutInflater().inflate(R.layout.item_bigdata, parent, false);
            return new ContentHolder(view);
        }

        @Override
        protected void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ContentHolder holder = (ContentHolder) viewHolder;
            HomeBigdata.InjoinsBean injoinsBean = injoinsBeens.get(position);
            // The top ten ranks are shown as icons
            if (position < 10) {
                holder.rankView.setVisibility(View.GONE);
                holder.rankIconView.setVisibility(View.VISIBLE);
                // The icon name is built from the 1-based rank, so position 0 loads
                // ic_bigdata_rank_1 and position 9 loads ic_bigdata_rank_10; from position 10 on,
                // the rank is shown as text, for example "11".
                Glide.with(HomeBigDataFragment.this).load(getResource(String.format("ic_bigdata_rank_%d", position + 1))).asBitmap().into(holder.rankIconView);
            } else {
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankIconView.setVisibility(View.GONE);
                holder.rankView.setText((position + 1) + "");
            }
            // INVISIBLE rather than GONE keeps the space of the badge, so names line up whether or
            // not the badge is shown.
            holder.vipView.setVisibility(injoinsBean.getIsvip() == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.organizernameView.setText(injoinsBean.getNickname());
            holder.countView.setText(injoinsBean.getCount() + "");
            // An empty phone number shows "-", which the phone listener then refuses to dial
            // because it reads the bean and not the text.
            holder.phoneView.setText(TextUtils.isEmpty(injoinsBean.getPhone()) ? "-" : injoinsBean.getPhone());

            // Only the last row shows the bottom padding view, which adds space at the end of the
            // list.
            if (position == injoinsBeens.size() - 1)
                holder.paddingBottomView.setVisibility(View.VISIBLE);
            else
                holder.paddingBottomView.setVisibility(View.GONE);
            // The bean is stored on each clickable view because the listeners are shared by all
            // rows and holders are reused.
            holder.phoneView.setTag(injoinsBean);
            holder.countView.setTag(injoinsBean);
            holder.organizernameView.setTag(injoinsBean);
        }

        @Override
        public int getContentCount() {
            return injoinsBeens.size();
        }
    }

    /**
     * Shared by the name and count views of every row; it opens the user home screen for the row's
     * user id.
     */
    private View.OnClickListener organizerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            HomeBigdata.InjoinsBean injoinsBean = (HomeBigdata.InjoinsBean) v.getTag();
            Intent intent = new Intent(getContext(), OrganizerAndUserHomeActivity.class);
            intent.putExtra("userid", injoinsBean.getUserid());
            startActivity(intent);
        }
    };

    /**
     * Shared by the phone view of every row; ACTION_DIAL only opens the dialer with the number
     * filled in and does not place the call.
     */
    private View.OnClickListener phoneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            HomeBigdata.InjoinsBean injoinsBean = (HomeBigdata.InjoinsBean) v.getTag();
            // Missing or masked numbers can't be dialed
            if (TextUtils.isEmpty(injoinsBean.getPhone()) || injoinsBean.getPhone().contains("*")) return;
            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                    Uri.parse("tel:" + injoinsBean.getPhone()));
            // setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK alone.
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);
        }
    };

    /**
     * Looks up a mipmap by name in the app package; getIdentifier returns 0 when no resource has
     * that name.
     */
    public int getResource(String imageName) {
        Context ctx = getActivity().getBaseContext();
        int resId = getResources().getIdentifier(imageName, "mipmap", ctx.getPackageName());
        return resId;
    }
}
