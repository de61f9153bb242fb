/*
 * Shows a table of foot rings (rows) against rules and their matches (columns) for one rule group
 * and phone number. It lets the user pick rings into groups per match and shows the fee totals.
 * Three server requests fill shared fields: existing applications, rules and foot rings. Each
 * response calls displayTable, which does nothing until both the rules and the foot ring list are
 * present. Once they are, it rebuilds the cells, restores existing applications as locked groups,
 * and wires taps to handleDuo. The pending list and group list persist between taps, and the
 * submit button hands the groups as JSON to ZhidingConfirmDuoActivity.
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
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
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
import java.util.Set;

public class ZhidingApplicationDuoActivity extends BaseBindActivity {
    /**
     * Endpoint templates filled by String.format with the server host, then the phone (where
     * present) and the rule group id, in that order.
     */
    private String url = "%s/specified/api/v1/specifiedrules?specifiedrulegroupid=%d";
    private String url_footring = "%s/specified/api/v1/footrings?phone=%s&specifiedrulegroupid=%d";
    private String url_application = "%s/specified/api/v1/applications?phone=%s&specifiedrulegroupid=%d";
    private TextView titleView;
    private TextView matcherView;
    private TextView totalView;
    private TextView newtotalView;
    private TextView newtotalPreView;
    private TextView remarkView;
    private ScrollablePanel tableView;
    private ScrollablePanelAdapter scrollablePanelAdapter;
    private int specifiedrulegroupid;
    /**
     * Stays null until the foot ring response arrives; displayTable returns early while it is
     * null.
     */
    private SpecifiedFootring specifiedFootring;
    private List<Specifiedrule> specifiedrules = new ArrayList<>();
    /**
     * Rebuilt by displayTable and indexed as orderList[footringIndex][ruleIndex], whose fee list
     * is then indexed by match; handleDuo reads cells with the same three indices.
     */
    private List<List<ScrollablePanelAdapter.OrderInfo>> orderList = new ArrayList<>();
    private String phone;
    /**
     * Applications already on the server; cells matching one of them start checked and disabled
     * and are grouped by application id.
     */
    private List<ZhidingOrderDetail.DetailsBean> applicationList = new ArrayList<>();
    /**
     * Items checked so far toward a new group that is not yet confirmed; all share one match id
     * and are cleared once a group is formed.
     */
    private List<ScrollablePanelAdapter.OrderInfoItem> currentOrderInfoItemList = new ArrayList<>();
    /**
     * Confirmed groups, both those restored from existing applications and those formed in this
     * session; list position plus one is the number shown on each item.
     */
    private List<GroupedInfo> groupedInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_application);

        ImageView imageView = findViewById(R.id.title_icon);
        Glide.with(this).load(R.mipmap.ic_launcher).asBitmap().into(new MyImageViewTarget(imageView, CommonUtil.dip2px(this, 6)));

        // A missing extra yields 0 or null, and the guard below closes the screen in that case
        // before any view or request is set up.
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        phone = getIntent().getStringExtra("phone");

        if (specifiedrulegroupid == 0 || TextUtils.isEmpty(phone)) {
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView = findViewById(R.id.title_name);
        matcherView = findViewById(R.id.title_matcher);
        totalView = findViewById(R.id.bottom_total);
        newtotalView = findViewById(R.id.bottom_new_total);
        newtotalPreView = findViewById(R.id.bottom_new_total_pre);
        remarkView = findViewById(R.id.bottom_remark);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableView = findViewById(R.id.zhiding_table);

        // The adapter is created here but only handed to the panel in displayTable, once data is
        // available.
        scrollablePanelAdapter = new ScrollablePanelAdapter(tableView);

        // The three requests are sent without waiting on each other, so responses may arrive in
        // any order and each one retries displayTable.
        loadApplication();

        loadData();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Fetches the applications already made for this phone and rule group, stores them and
     * redraws. If this response arrives after the rules and foot rings, the table is rebuilt so
     * the existing applications show as locked groups.
     */
    private void loadApplication() {
        String tempURL = String.format(url_application, Global.getServerHost(), phone, specifiedrulegroupid);
        Request request = new CBSUserUIRequest(this, tempURL);
        GsonDecoder decoder = new GsonDecoder(new TypeToken<List<ZhidingOrderDetail.DetailsBean>>() {
        }.getType());
        request.setDecoder(decoder);

        SimpleResponseHandler<List<ZhidingOrderDetail.DetailsBean>> responseHandler = new SimpleResponseHandler<List<ZhidingOrderDetail.DetailsBean>>() {
            @Override
            public void onSuccess(List<ZhidingOrderDetail.DetailsBean> body) {
                applicationList = body;
                displayTable();
            }

            @Override
            public void onFailure(int code, String error) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        };
        request.setResponseHandler(responseHandler);
        Global.getHttpClient().send(request);
    }

    /**
     * Sends two requests: the rules of the group, which define the columns and their matches, and
     * the foot ring list for the phone, which defines the rows plus title, matcher and remark.
     * Each success stores its result and calls displayTable.
     */
    private void loadData() {
        String tempURL = String.format(url, Global.getServerHost(), specifiedrulegroupid);
        Request request = new CBSUserUIRequest(this, tempURL);
        GsonDecoder decoder = new GsonDecoder(new TypeToken<List<Specifiedrule>>() {
        }.getType());
        request.setDecoder(decoder);

        SimpleResponseHandler<List<Specifiedrule>> responseHandler = new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> body) {
                specifiedrules = body;
                displayTable();
            }

            @Override
            public void onFailure(int code, String error) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        };
        request.setResponseHandler(responseHandler);
        Global.getHttpClient().send(request);

        String tempURL_Footring = String.format(url_footring, Global.getServerHost(), phone, specifiedrulegroupid);
        Request footringRequest = new CBSUserUIRequest(this, tempURL_Footring);
        GsonDecoder footringDecoder = new GsonDecoder(new TypeToken<SpecifiedFootring>() {
        }.getType());
        footringRequest.setDecoder(footringDecoder);

        SimpleResponseHandler<SpecifiedFootring> footringResponseHandler = new SimpleResponseHandler<SpecifiedFootring>() {
            @Override
            public void onSuccess(SpecifiedFootring body) {
                specifiedFootring = body;
                displayTable();
            }

            @Override
            public void onFailure(int code, String error) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        };
        footringRequest.setResponseHandler(footringResponseHandler);
        Global.getHttpClient().send(footringRequest);
    }

    /**
     * Builds the header, row and cell models from the rules and foot rings, then re-derives the
     * groups from existing applications. Cells come out unchecked unless an application matches
     * them, which means any check made in this session is dropped whenever a later response
     * triggers a rebuild.
     */
    private void displayTable() {
        if (specifiedrules.size() == 0) return;
        if (specifiedFootring == null) return;

        Map<Integer, List<ScrollablePanelAdapter.OrderInfoItem>> mapCache = new HashMap<>();
        List<ScrollablePanelAdapter.FootringInfo> footringInfoList = new ArrayList<>();
        orderList = new ArrayList<>();
        List<ScrollablePanelAdapter.RuleInfo> ruleInfoList = new ArrayList<>();

        // Header pass: one RuleInfo per rule, listing the entry fee of each of its matches;
        // colours cycle by rule position.
        for (Specifiedrule specifiedrule : specifiedrules) {
            ScrollablePanelAdapter.RuleInfo ruleInfo = new ScrollablePanelAdapter.RuleInfo();
            ruleInfo.setTitle(specifiedrule.getTitle());

            List<String> feeList = new ArrayList<>();
            for (Specifiedrule.MatchesBean matchesBean : specifiedrule.getMatches()) {
                feeList.add(matchesBean.getEntryfee());
            }
            ruleInfo.setBgColor(getRuleBgColor(ruleInfoList.size()));
            ruleInfo.setTextColor(getOrderBgColor(ruleInfoList.size()));
            ruleInfo.setFeeList(feeList);

            ruleInfoList.add(ruleInfo);
        }

        // One row per foot ring, and inside it one OrderInfo per rule holding one item per match.
        // A ring with 2 rules of 3 matches each gets 6 items.
        for (SpecifiedFootring.FootringsBean footringsBean : specifiedFootring.getFootrings()) {
            ScrollablePanelAdapter.FootringInfo footringInfo = new ScrollablePanelAdapter.FootringInfo();
            footringInfo.setFootring(footringsBean.getFootring());
            footringInfoList.add(footringInfo);

            List<ScrollablePanelAdapter.OrderInfo> orderInfoList = new ArrayList<>();
            for (Specifiedrule specifiedrule : specifiedrules) {
                ScrollablePanelAdapter.OrderInfo orderInfo = new ScrollablePanelAdapter.OrderInfo();
                List<ScrollablePanelAdapter.OrderInfoItem> orderInfoItemList = new ArrayList<>();
                for (Specifiedrule.MatchesBean matchesBean : specifiedrule.getMatches()) {
                    ScrollablePanelAdapter.OrderInfoItem orderInfoItem = new ScrollablePanelAdapter.OrderInfoItem();
                    orderInfoItem.setFee(matchesBean.getEntryfee());
                    orderInfoItem.setSpecifiedmatchid(matchesBean.getSpecifiedmatchid());
                    orderInfoItem.setSpecifiedruleid(matchesBean.getSpecifiedruleid());
                    orderInfoItem.setSpecifiedrulegroupid(matchesBean.getSpecifiedrulegroupid());
                    orderInfoItem.setSpecifiedcandidateid(footringsBean.getSpecifiedcandidateid());

                    // An existing application for this ring and match locks the cell as checked
                    // and disabled.
                    ZhidingOrderDetail.DetailsBean detailsBean = getApplicationInfo(footringsBean.getSpecifiedcandidateid(), matchesBean.getSpecifiedmatchid());
                    if (detailsBean != null) {
                        orderInfoItem.setDisabled(true);
                        orderInfoItem.setChecked(true);
                        // Items whose applications share an application id are collected under
                        // that id so they later form one group.
                        if (mapCache.containsKey(detailsBean.getSpecifiedapplicationid())) {
                            mapCache.get(detailsBean.getSpecifiedapplicationid()).add(orderInfoItem);
                        } else {
                            List<ScrollablePanelAdapter.OrderInfoItem> orderInfoItems = new ArrayList<>();
                            orderInfoItems.add(orderInfoItem);
                            mapCache.put(detailsBean.getSpecifiedapplicationid(), orderInfoItems);
                        }
                    }

                    orderInfoItem.setFootring(footringsBean.getFootring());
                    orderInfoItemList.add(orderInfoItem);
                }
                orderInfo.setFootring(footringsBean.getFootring());
                orderInfo.setTitle(specifiedrule.getTitle());
                orderInfo.setSpecifiedcandidateid(footringsBean.getSpecifiedcandidateid());
                // orderInfoList.size() equals the rule index here, so each cell uses the same
                // colour pair as its rule header.
                orderInfo.setBgColor(getRuleBgColor(orderInfoList.size()));
                orderInfo.setTextColor(getOrderBgColor(orderInfoList.size()));
                orderInfo.setDisableTextColor(getOrderBgColor(orderInfoList.size()));
                orderInfo.setFeeList(orderInfoItemList);
                orderInfoList.add(orderInfo);
            }
            orderList.add(orderInfoList);
        }

        scrollablePanelAdapter.setFootringInfoList(footringInfoList);
        scrollablePanelAdapter.setRuleInfoList(ruleInfoList);
        scrollablePanelAdapter.setOrderList(orderList);
        // Every tap on a cell is routed to handleDuo with its row, rule and match positions.
        scrollablePanelAdapter.setOnItemClickListener(new ScrollablePanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int footringIndex, int ruleIndex, int matchIndex) {
                handleDuo(footringIndex, ruleIndex, matchIndex);

            }
        });
        tableView.setSubtotalVisible(false);
        tableView.setPanelAdapter(scrollablePanelAdapter);

        // Existing applications sharing an application id form one group
        groupedInfoList.clear();
        // Group order, and so the numbers shown, follow HashMap iteration order rather than the
        // order of the application ids.
        Set<Map.Entry<Integer, List<ScrollablePanelAdapter.OrderInfoItem>>> entrys = mapCache.entrySet();
        for (Map.Entry<Integer, List<ScrollablePanelAdapter.OrderInfoItem>> entry : entrys) {
            GroupedInfo groupedInfo = new GroupedInfo();
            groupedInfo.setOrderInfoItemList(entry.getValue());
            groupedInfoList.add(groupedInfo);
        }

        // Labels every item of group i with "组" followed by i + 1, so the first group reads "组1".
        for (int i = 0; i <= groupedInfoList.size() - 1; i++) {
            GroupedInfo groupedInfo = groupedInfoList.get(i);
            for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : groupedInfo.getOrderInfoItemList()) {
                orderInfoItem.setIsmultidove(true);
                orderInfoItem.setMultidoveStr("组" + (i + 1));
            }
        }

        // Totals are recalculated after groups are restored, and then the header and submit button
        // are filled in.
        calculateTotal();
        displayOther();
    }

    /**
     * Handles a tap on a cell. If the cell already belongs to a group, it asks to break that group
     * up. Otherwise it adds or removes the cell in the pending selection, and once the selection
     * reaches the rule's group size it asks to confirm a new group. Each path that changes state
     * recalculates or refreshes the panel.
     */
    private void handleDuo(int footringIndex, int ruleIndex, int matchIndex) {

        // The same indices index specifiedrules, since the rule columns were built in that order.
        ScrollablePanelAdapter.OrderInfoItem currentOrderInfoItem = orderList.get(footringIndex).get(ruleIndex).getFeeList().get(matchIndex);
        Specifiedrule currentSpecifiedrule = specifiedrules.get(ruleIndex);

        // Find the group that already contains the tapped item, if any
        GroupedInfo currentGroupedInfo = null;
        // Items match on foot ring text and match id. The break only leaves the inner loop, so if
        // several groups contain a matching item, the last one scanned wins.
        for (GroupedInfo groupedInfo : groupedInfoList) {
            for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : groupedInfo.getOrderInfoItemList()) {
                if (currentOrderInfoItem.getFootring().equals(orderInfoItem.getFootring())
                        && currentOrderInfoItem.getSpecifiedmatchid() == orderInfoItem.getSpecifiedmatchid()) {
                    currentGroupedInfo = groupedInfo;
                    break;
                }
            }
        }

        // Collects the rings of the affected group, one per line, as the dialog body.
        String footringStr = "";
        if (currentGroupedInfo != null) {
            for (ScrollablePanelAdapter.OrderInfoItem myorderInfoItem : currentGroupedInfo.getOrderInfoItemList()) {
                footringStr = footringStr + myorderInfoItem.getFootring() + "\n";
            }
            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
            confirmDialogFragment.setTitle("是否确认解组以下赛鸽");
            confirmDialogFragment.setContent(footringStr);
            confirmDialogFragment.setCancel(true);

            confirmDialogFragment.setOnBackClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                @Override
                public void onClick(CBSDialogFragment baseFragment) {
                }
            });
            confirmDialogFragment.setOnCancelClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                @Override
                public void onClick(CBSDialogFragment dialogFragment) {
                    dialogFragment.dismiss();
                }
            });
            // A final copy is needed because the anonymous listener captures it.
            final GroupedInfo finalCurrentGroupedInfo = currentGroupedInfo;
            confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                @Override
                public void onConfirm(CBSDialogFragment dialogFragment) {
                    dialogFragment.dismiss();

                    // Ungrouping unchecks and unlabels the items but leaves their disabled flag as
                    // it was.
                    for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : finalCurrentGroupedInfo.getOrderInfoItemList()) {
                        orderInfoItem.setChecked(false);
                        orderInfoItem.setIsmultidove(false);
                        orderInfoItem.setMultidoveStr("");
                    }

                    // After removal, the remaining groups are renumbered so labels stay
                    // consecutive; for example, removing group 1 of 3 makes the old 2 and 3 read
                    // "组1" and "组2".
                    groupedInfoList.remove(finalCurrentGroupedInfo);

                    for (int i = 0; i <= groupedInfoList.size() - 1; i++) {
                        GroupedInfo groupedInfo = groupedInfoList.get(i);
                        for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : groupedInfo.getOrderInfoItemList()) {
                            orderInfoItem.setMultidoveStr("组" + (i + 1));
                        }
                    }


                    calculateTotal();
                    tableView.notifyDataSetChanged();
                }
            });
            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
        } else {
            // A cell that reads unchecked is dropped from the pending selection. This drops the
            // first pending item with the same foot ring, whatever its match, and only one item.
            if (!currentOrderInfoItem.isChecked()) {
                for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : currentOrderInfoItemList) {
                    if (orderInfoItem.getFootring().equals(currentOrderInfoItem.getFootring())) {
                        currentOrderInfoItemList.remove(orderInfoItem);
                        break;
                    }
                }
            } else {
                // The first checked cell always starts a new pending selection.
                if (currentOrderInfoItemList.size() == 0) {
                    currentOrderInfoItemList.add(currentOrderInfoItem);
                } else {
                    // Comparing with the last pending item is enough, since every item added so
                    // far shares its match id.
                    if (currentOrderInfoItemList.get(currentOrderInfoItemList.size() - 1).getSpecifiedmatchid() == currentOrderInfoItem.getSpecifiedmatchid()) {
                        // The selection grows until it reaches the rule's group size. With a group
                        // size of 3, the second tap makes the count 2 < 3 and is added; the third
                        // makes it 3 and opens the confirm dialog.
                        if ((currentOrderInfoItemList.size() + 1) < currentSpecifiedrule.getGroupdovecount()) {
                            currentOrderInfoItemList.add(currentOrderInfoItem);
                        } else if ((currentOrderInfoItemList.size() + 1) == currentSpecifiedrule.getGroupdovecount()) {
                            // The dialog lists the pending rings and then the tapped one, one per
                            // line.
                            for (ScrollablePanelAdapter.OrderInfoItem tempOrderInfoItem : currentOrderInfoItemList) {
                                footringStr = footringStr + tempOrderInfoItem.getFootring() + "\n";
                            }

                            footringStr = footringStr + currentOrderInfoItem.getFootring();

                            ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                            confirmDialogFragment.setTitle("是否把以下赛鸽编组");
                            confirmDialogFragment.setContent(footringStr);
                            confirmDialogFragment.setCancel(true);

                            confirmDialogFragment.setOnBackClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                                @Override
                                public void onClick(CBSDialogFragment baseFragment) {
                                }
                            });
                            confirmDialogFragment.setOnCancelClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                                @Override
                                public void onClick(CBSDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    // Cancelling only unchecks the tapped cell; the earlier
                                    // pending items stay selected.
                                    currentOrderInfoItem.setChecked(false);
                                    tableView.notifyDataSetChanged();
                                }
                            });
                            confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                                @Override
                                public void onConfirm(CBSDialogFragment dialogFragment) {
                                    dialogFragment.dismiss();
                                    // The new group holds the pending items plus the tapped one
                                    // and records the rule title; only groups formed here get a
                                    // title.
                                    GroupedInfo groupedInfo = new GroupedInfo();
                                    groupedInfo.getOrderInfoItemList().addAll(currentOrderInfoItemList);
                                    groupedInfo.getOrderInfoItemList().add(currentOrderInfoItem);
                                    groupedInfo.setSpecifiedmatchtitle(currentSpecifiedrule.getTitle());

                                    for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem1 : groupedInfo.getOrderInfoItemList()) {
                                        orderInfoItem1.setIsmultidove(true);
                                        // The label number is computed before the group is added,
                                        // so it equals the new group's position plus one.
                                        orderInfoItem1.setMultidoveStr("组" + (groupedInfoList.size() + 1));
                                    }

                                    groupedInfoList.add(groupedInfo);

                                    // Clearing the pending list lets the next checked cell start a
                                    // fresh selection.
                                    currentOrderInfoItemList.clear();

                                    calculateTotal();
                                    tableView.notifyDataSetChanged();
                                }
                            });
                            confirmDialogFragment.show(getSupportFragmentManager(), "confirm");
                        } else {
                            // A selection that is already full rejects further cells by unchecking
                            // them.
                            currentOrderInfoItem.setChecked(false);
                            tableView.notifyDataSetChanged();
                        }
                    } else {
                        // The toast asks the user to pick rings from the same match before
                        // grouping; the tapped cell is unchecked.
                        Toast.show("请选择同一赛事的足环号再编组");
                        currentOrderInfoItem.setChecked(false);
                        tableView.notifyDataSetChanged();
                    }
                }
            }
        }

    }


    /**
     * Charges one fee per group, taken from the group's first item rather than per ring. total
     * covers all groups; total2 covers only groups whose first item is not disabled, that is,
     * groups not yet applied for. For example, one existing and one new group at fee "100" each
     * give total 200 and total2 100. Both are shown cast to int, which drops any fraction. The
     * method returns total2.
     */
    private double calculateTotal() {

        // With prior applications on record, both the overall and the new-only total are shown;
        // otherwise only the overall total is shown, in red.
        boolean haspage = applicationList.size() > 0;

        double total = 0;
        double total2 = 0;
        for (GroupedInfo groupedInfo : groupedInfoList) {
            double fee;
            try {
                // An unparseable fee counts as 0 instead of failing the sum.
                fee = Double.parseDouble(groupedInfo.getOrderInfoItemList().get(0).getFee());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                fee = 0;
            }
            total += fee;
            if (!groupedInfo.getOrderInfoItemList().get(0).isDisabled()) {
                total2 += fee;
            }
        }

        totalView.setText((int) total + "");
        if (haspage) {
            newtotalView.setVisibility(View.VISIBLE);
            newtotalPreView.setVisibility(View.VISIBLE);
            newtotalView.setText((int) total2 + "");
            totalView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        } else {
            newtotalView.setVisibility(View.GONE);
            newtotalPreView.setVisibility(View.GONE);
            totalView.setTextColor(getResources().getColor(R.color.font_red_ed3d3d));
        }

        // The returned amount is what the submit button checks and forwards as the price.
        return total2;
    }


    /**
     * Fills the header and remark from the foot ring response and binds the submit button.
     */
    private void displayOther() {
        titleView.setText(specifiedFootring.getTitle());
        matcherView.setText(specifiedFootring.getMatchername() + " " + phone);
        remarkView.setText(specifiedFootring.getRemark());
        findViewById(R.id.bottom_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is recalculated on each press so it reflects the groups as they are
                // now.
                double price = calculateTotal();
                // Nothing is submitted when no new group carries a nonzero fee.
                if (price == 0) return;
                Intent intent = new Intent(ZhidingApplicationDuoActivity.this, ZhidingConfirmDuoActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("specifiedrulegroupid", specifiedrulegroupid);
                intent.putExtra("specifiedrulegroupname", specifiedFootring.getTitle());
                intent.putExtra("matcherbh", specifiedFootring.getMatcherbh());
                intent.putExtra("matchername", specifiedFootring.getMatchername());
                intent.putExtra("price", price);
                // All groups are serialized, including those restored from existing applications;
                // the disabled flag on their items is how they differ from new ones.
                intent.putExtra("orderList", F.getGson().toJson(groupedInfoList));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the strong colour for a column position, cycling every six: position 7 gives the
     * same colour as 1.
     */
    private int getOrderBgColor(int index) {
//        197BC6,05BDBF,279C4E,85AE14,E2A900,F76F01
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, Color.parseColor("#197BC6"));
        map.put(1, Color.parseColor("#05BDBF"));
        map.put(2, Color.parseColor("#279C4E"));
        map.put(3, Color.parseColor("#85AE14"));
        map.put(4, Color.parseColor("#E2A900"));
        map.put(5, Color.parseColor("#F76F01"));
        return map.get(index % 6);
    }

    /**
     * Returns the light tint for a column position, cycling through six values as getOrderBgColor
     * does, so paired calls give matching hues.
     */
    private int getRuleBgColor(int index) {
//        DDEBF6,DBF4F6,E0EFE5,EEF3DD,FAF3D9,FCE9D8
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, Color.parseColor("#DDEBF6"));
        map.put(1, Color.parseColor("#DBF4F6"));
        map.put(2, Color.parseColor("#E0EFE5"));
        map.put(3, Color.parseColor("#EEF3DD"));
        map.put(4, Color.parseColor("#FAF3D9"));
        map.put(5, Color.parseColor("#FCE9D8"));
        return map.get(index % 6);
    }

    /**
     * Returns the first application whose candidate and match ids both equal the arguments, or
     * null if none does or the list is empty.
     */
    private ZhidingOrderDetail.DetailsBean getApplicationInfo(int specifiedcandidateid, int specifiedmatchid) {
        for (ZhidingOrderDetail.DetailsBean appl : applicationList) {
            if (specifiedcandidateid == appl.getSpecifiedcandidateid() && specifiedmatchid == appl.getSpecifiedmatchid()) {
                return appl;
            }
        }
        return null;
    }

    /**
     * Reports whether any application matches both ids. It scans the whole list instead of
     * stopping at the first hit.
     */
    private boolean isDisabled(int specifiedcandidateid, int specifiedmatchid) {
        boolean rval = false;
        for (ZhidingOrderDetail.DetailsBean appl : applicationList) {
            if (specifiedcandidateid == appl.getSpecifiedcandidateid() && specifiedmatchid == appl.getSpecifiedmatchid()) {
                rval = true;
            }
        }
        return rval;
    }


    /**
     * One group of ring-and-match items; instances are serialized with Gson and passed to the
     * confirm screen.
     */
    public static class GroupedInfo {
        private int specifiedmatchid;
        /**
         * Set only for groups formed in this screen; groups restored from applications leave it
         * null.
         */
        private String specifiedmatchtitle;
        /**
         * Restored groups replace this list with the list built in displayTable, while new groups
         * fill the list created here.
         */
        private List<ScrollablePanelAdapter.OrderInfoItem> orderInfoItemList = new ArrayList<>();

        public String getSpecifiedmatchtitle() {
            return specifiedmatchtitle;
        }

        public void setSpecifiedmatchtitle(String specifiedmatchtitle) {
            this.specifiedmatchtitle = specifiedmatchtitle;
        }

        public List<ScrollablePanelAdapter.OrderInfoItem> getOrderInfoItemList() {
            return orderInfoItemList;
        }

        public void setOrderInfoItemList(List<ScrollablePanelAdapter.OrderInfoItem> orderInfoItemList) {
            this.orderInfoItemList = orderInfoItemList;
        }

        public int getSpecifiedmatchid() {
            return specifiedmatchid;
        }

        public void setSpecifiedmatchid(int specifiedmatchid) {
            this.specifiedmatchid = specifiedmatchid;
        }
    }
}
