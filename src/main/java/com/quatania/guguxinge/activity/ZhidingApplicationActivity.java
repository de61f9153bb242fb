/*
 * Shows a grid where a member, identified by the phone and rule group id passed in the intent,
 * picks entry fees per footring (row) and match (column), then sends the new picks to
 * ZhidingConfirmActivity. onCreate checks the extras, binds the views and sends three independent
 * requests: existing applications, rules with their matches, and the member's footrings. Each
 * success handler stores its result and calls displayTable, which does nothing until both rules
 * and footrings are present, then builds the adapter models and marks cells already applied for as
 * disabled and checked. calculateTotal sums the checked fees into the footer, and the submit
 * button forwards only rows holding new picks.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.SpecifiedFootring;
import com.quatania.guguxinge.entry.Specifiedrule;
import com.quatania.guguxinge.entry.ZhidingOrderDetail;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanel;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanelAdapter;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhidingApplicationActivity extends BaseBindActivity {

    /**
     * Templates for String.format: %s takes the server host, the first %d the rule group id; the
     * footring and application templates also take the phone as a second %s.
     */
    private String url = "%s/specified/api/v1/specifiedrules?specifiedrulegroupid=%d";
    private String url_footring = "%s/specified/api/v1/footrings?phone=%s&specifiedrulegroupid=%d";
    private String url_application = "%s/specified/api/v1/applications?phone=%s&specifiedrulegroupid=%d";
    /**
     * Read from the intent with default 0, so 0 means the extra was absent.
     */
    private int specifiedrulegroupid;
    private String phone;
    private ScrollablePanel tableView;
    /**
     * The three lists start empty rather than null, so displayTable, calculateTotal and isDisabled
     * can run before any response has arrived.
     */
    private List<Specifiedrule> specifiedrules = new ArrayList<>();
    /**
     * One inner list per footring row, each holding one OrderInfo per rule in the order of
     * specifiedrules.
     */
    private List<List<ScrollablePanelAdapter.OrderInfo>> orderList = new ArrayList<>();
    private List<ZhidingOrderDetail.DetailsBean> applicationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_application);
        ImageView iv = (ImageView) findViewById(R.id.title_icon);
        Glide.with(this).load(R.mipmap.ic_launcher).asBitmap().into(new MyImageViewTarget(iv, CommonUtil.dip2px(this, 6)));
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        phone = getIntent().getStringExtra("phone");
        // A missing group id or phone ends the screen here; returning skips view binding and the
        // requests, which would otherwise build URLs with bad values.
        if (specifiedrulegroupid == 0 || TextUtils.isEmpty(phone)) {

            Toast.show("参数错误");
            finish();
            return;
        }
        titleView = ((TextView) findViewById(R.id.title_name));
        matcherView = ((TextView) findViewById(R.id.title_matcher));
        totalView = ((TextView) findViewById(R.id.bottom_total));
        newtotalView = ((TextView) findViewById(R.id.bottom_new_total));
        newtotalPreView = ((TextView) findViewById(R.id.bottom_new_total_pre));
        remarkView = ((TextView) findViewById(R.id.bottom_remark));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tableView = (ScrollablePanel) findViewById(R.id.zhiding_table);
        // Created once and reused; every displayTable call replaces its lists and sets it on the
        // panel again.
        scrollablePanelAdapter = new ScrollablePanelAdapter(tableView);
        // The responses can arrive in any order; displayTable is called from each success handler
        // and tolerates partial data.
        loadApplication();
        loadData();
    }

    private void loadApplication() {
        Request request = new CBSUserUIRequest(this, String.format(url_application, Global.getServerHost(), phone, specifiedrulegroupid));
        request.setDecoder(new GsonDecoder<List<ZhidingOrderDetail.DetailsBean>>(new TypeToken<List<ZhidingOrderDetail.DetailsBean>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingOrderDetail.DetailsBean>>() {
            @Override
            public void onSuccess(List<ZhidingOrderDetail.DetailsBean> detailsBeens) {
                // If the table was already built, calling displayTable again rebuilds it so
                // isDisabled now sees these applications and marks their cells.
                applicationList = detailsBeens;
                displayTable();
            }

            @Override
            public void onFailure(int i, String s) {
                // On failure applicationList stays as it was (empty at first), so no cell is
                // disabled and the new-total views stay hidden.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), specifiedrulegroupid));

        request.setDecoder(new GsonDecoder<List<Specifiedrule>>(new TypeToken<List<Specifiedrule>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> specifiedrules) {
                // The qualified this is needed because the callback parameter has the same name as
                // the field.
                ZhidingApplicationActivity.this.specifiedrules = specifiedrules;
                displayTable();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

        Request request_footring = new CBSUserUIRequest(this, String.format(url_footring, Global.getServerHost(), phone, specifiedrulegroupid));

        request_footring.setDecoder(new GsonDecoder<SpecifiedFootring>(new TypeToken<SpecifiedFootring>() {
        }.getType()));
        request_footring.setResponseHandler(new SimpleResponseHandler<SpecifiedFootring>() {
            @Override
            public void onSuccess(SpecifiedFootring specifiedFootring) {
                // Stored before displayTable, whose null check on this field is what lets the
                // table render.
                ZhidingApplicationActivity.this.specifiedFootring = specifiedFootring;
                displayTable();
            }

            @Override
            public void onFailure(int i, String s) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request_footring);


    }

    private ScrollablePanelAdapter scrollablePanelAdapter;
    private SpecifiedFootring specifiedFootring;

    /**
     * Needs both the rules and the footrings; the applications are optional and only affect which
     * cells start disabled.
     */
    private void displayTable() {
        if (specifiedrules.size() == 0) {
            return;
        }
        if (specifiedFootring == null) return;

        List<ScrollablePanelAdapter.FootringInfo> footringInfoList = new ArrayList<>();
        // A fresh list on each call so a second response does not append duplicate rows to the old
        // ones.
        orderList = new ArrayList<>();
        List<ScrollablePanelAdapter.RuleInfo> ruleInfoList = new ArrayList<>();

        for (Specifiedrule specifiedrule : specifiedrules) {
            ScrollablePanelAdapter.RuleInfo ruleInfo = new ScrollablePanelAdapter.RuleInfo();
            ruleInfo.setTitle(specifiedrule.getTitle());
            List<String> feeList = new ArrayList<>();
            for (Specifiedrule.MatchesBean matchesBean : specifiedrule.getMatches()) {
                feeList.add(matchesBean.getEntryfee());
            }
            // Colors cycle by rule index through six entries; for example the seventh rule (index
            // 6) gets the same colors as the first.
            ruleInfo.setBgColor(getRuleBgColor(ruleInfoList.size()));
            // The header text uses the strong color from getOrderBgColor so it matches the
            // column's cells, whose color is chosen by the same index at the orderInfo color lines
            // below.
            ruleInfo.setTextColor(getOrderBgColor(ruleInfoList.size()));
            ruleInfo.setFeeList(feeList);
            ruleInfoList.add(ruleInfo);
        }

        // Each footring becomes one row; within it every rule yields one OrderInfo, and every
        // match of that rule one selectable item.
        for (SpecifiedFootring.FootringsBean footring : specifiedFootring.getFootrings()) {

            ScrollablePanelAdapter.FootringInfo footringInfo = new ScrollablePanelAdapter.FootringInfo();
            footringInfo.setFootring(footring.getFootring());
            footringInfoList.add(footringInfo);

            List<ScrollablePanelAdapter.OrderInfo> infos = new ArrayList<>();

            for (Specifiedrule specifiedrule : specifiedrules) {

                ScrollablePanelAdapter.OrderInfo orderInfo = new ScrollablePanelAdapter.OrderInfo();
                List<ScrollablePanelAdapter.OrderInfoItem> feeList = new ArrayList<>();
                for (Specifiedrule.MatchesBean matchesBean : specifiedrule.getMatches()) {

                    ScrollablePanelAdapter.OrderInfoItem orderInfoItem = new ScrollablePanelAdapter.OrderInfoItem();
                    orderInfoItem.setFee(matchesBean.getEntryfee());
                    orderInfoItem.setSpecifiedmatchid(matchesBean.getSpecifiedmatchid());
                    orderInfoItem.setSpecifiedruleid(matchesBean.getSpecifiedruleid());
                    orderInfoItem.setSpecifiedrulegroupid(matchesBean.getSpecifiedrulegroupid());
                    // A cell already present in applicationList is both disabled and checked, so
                    // it counts toward the total but not toward the new total.
                    boolean disabled = isDisabled(footring.getSpecifiedcandidateid(), matchesBean.getSpecifiedmatchid());
                    orderInfoItem.setDisabled(disabled);
                    orderInfoItem.setChecked(disabled);

                    feeList.add(orderInfoItem);
                }

                orderInfo.setFootring(footring.getFootring());

                orderInfo.setTitle(specifiedrule.getTitle());

                orderInfo.setSpecifiedcandidateid(footring.getSpecifiedcandidateid());
                // infos.size() equals the current rule's index here, so the cells share the header
                // color of their rule column.
                orderInfo.setBgColor(getOrderBgColor(infos.size()));
                orderInfo.setDisableTextColor(getOrderBgColor(infos.size()));
                orderInfo.setFeeList(feeList);

                infos.add(orderInfo);
            }
            orderList.add(infos);


        }
        scrollablePanelAdapter.setFootringInfoList(footringInfoList);
        scrollablePanelAdapter.setRuleInfoList(ruleInfoList);
        scrollablePanelAdapter.setOrderList(orderList);
        // The click positions are ignored; any toggle simply recomputes both totals from all
        // items.
        scrollablePanelAdapter.setOnItemClickListener(new ScrollablePanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition, int orderItemPosition) {
                calculateTotal();
            }
        });

        tableView.setPanelAdapter(scrollablePanelAdapter);

        // Computed once here so the footer is correct before the first click.
        calculateTotal();
        displayOther();
    }

    private TextView totalView, newtotalView, newtotalPreView, remarkView;
    private TextView titleView;
    private TextView matcherView;


    /**
     * total adds every checked fee, including earlier applications; newTotal adds only checked
     * items that are not disabled. Example: an applied cell of 100 and a new pick of 50 give total
     * 150 and newTotal 50. A fee that fails to parse counts as 0.
     */
    private double calculateTotal() {
        boolean hasApplication = applicationList.size() > 0;
        double total = 0;
        double newTotal = 0;
        for (List<ScrollablePanelAdapter.OrderInfo> orderInfoList : orderList) {
            for (ScrollablePanelAdapter.OrderInfo orderInfo : orderInfoList) {
                for (ScrollablePanelAdapter.OrderInfoItem item : orderInfo.getFeeList()) {
                    if (item.isChecked()) {
                        double f = 0;
                        try {
                            f = Double.parseDouble(item.getFee());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        total += f;
                        if (!item.isDisabled()) {
                            newTotal += f;
                        }
                    }
                }
            }
        }
        // intValue truncates rather than rounds, so 49.9 shows as 49.
        totalView.setText(Double.valueOf(total).intValue() + "");
        // The new-total line appears only when earlier applications exist; otherwise the single
        // total is shown in red.
        if (hasApplication) {
            newtotalView.setVisibility(View.VISIBLE);
            newtotalPreView.setVisibility(View.VISIBLE);
            newtotalView.setText(Double.valueOf(newTotal).intValue() + "");
            totalView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        } else {
            newtotalView.setVisibility(View.GONE);
            newtotalPreView.setVisibility(View.GONE);
            totalView.setTextColor(getResources().getColor(R.color.font_red_ed3d3d));
        }
        // Returned so the submit handler can reuse the same figure as its price.
        return newTotal;
    }


    /**
     * Only reached from displayTable after its null check, so specifiedFootring is set here.
     */
    private void displayOther() {
        titleView.setText(specifiedFootring.getTitle());
        matcherView.setText(specifiedFootring.getMatchername() + " " + phone);
        remarkView.setText(specifiedFootring.getRemark());
        findViewById(R.id.bottom_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero price means there are no new picks (or all picked fees are zero or
                // unparsable), so nothing is submitted.
                double price = calculateTotal();
                if (price == 0) return;
                List<List<ScrollablePanelAdapter.OrderInfo>> tempOrderList = new ArrayList<>();
                // Keeps a whole row when at least one of its items is checked and not disabled;
                // the row is passed with all its items, including disabled and unchecked ones.
                for (List<ScrollablePanelAdapter.OrderInfo> orderInfos : orderList) {
                    boolean hasChecke = false;
                    for (ScrollablePanelAdapter.OrderInfo orderInfo : orderInfos) {
                        for (ScrollablePanelAdapter.OrderInfoItem item : orderInfo.getFeeList()) {
                            if (item.isChecked() && !item.isDisabled()) {
                                hasChecke = true;
                                break;
                            }
                        }
                        if (hasChecke) {
                            break;
                        }
                    }
                    if (hasChecke) {
                        tempOrderList.add(orderInfos);
                    }
                }

                Intent intent = new Intent(ZhidingApplicationActivity.this, ZhidingConfirmActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("specifiedrulegroupid", specifiedrulegroupid);
                intent.putExtra("specifiedrulegroupname", specifiedFootring.getTitle());
                intent.putExtra("matcherbh", specifiedFootring.getMatcherbh());
                intent.putExtra("matchername", specifiedFootring.getMatchername());
                intent.putExtra("price", price);
                // The filtered rows go across as a Gson JSON string under "orderList".
                String json = F.getGson().toJson(tempOrderList);
                intent.putExtra("orderList", json);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the six-entry map on each call and picks by index modulo 6; for example index 8 gives
     * the third color.
     */
    private int getOrderBgColor(int i) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, Color.parseColor("#197BC6"));
        map.put(1, Color.parseColor("#05BDBF"));
        map.put(2, Color.parseColor("#279C4E"));
        map.put(3, Color.parseColor("#85AE14"));
        map.put(4, Color.parseColor("#E2A900"));
        map.put(5, Color.parseColor("#F76F01"));
        return map.get(i % 6);
    }

    private int getRuleBgColor(int i) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, Color.parseColor("#DDEBF6"));
        map.put(1, Color.parseColor("#DBF4F6"));
        map.put(2, Color.parseColor("#E0EFE5"));
        map.put(3, Color.parseColor("#EEF3DD"));
        map.put(4, Color.parseColor("#FAF3D9"));
        map.put(5, Color.parseColor("#FCE9D8"));
        return map.get(i % 6);
    }

    /**
     * 判断一个点是否已经预订了
     */
    private boolean isDisabled(int specifiedcandidate, int specifiedmatchid) {
        // Scans every application without stopping early; the result is true when any entry
        // matches both the candidate id and the match id.
        boolean disabled = false;
        for (ZhidingOrderDetail.DetailsBean detailsBean : applicationList) {
            if (specifiedcandidate == detailsBean.getSpecifiedcandidateid() && specifiedmatchid == detailsBean.getSpecifiedmatchid()) {
                disabled = true;
            }
        }
        return disabled;
    }


    /**
     * Returns false for the enableGesture hook of BaseBindActivity on this screen.
     */
    @Override
    protected boolean enableGesture() {
        return false;
    }
}
