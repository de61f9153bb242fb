/*
 * Shows one rule group's entries read-only as a scrollable table, and lets the user switch between
 * the contest phone numbers passed in. Each load sends three requests in parallel. The rule
 * columns (head2) and the selected phone's entry rows (data2) both feed displayTable, while the
 * rule group feeds the title and remark through displayOther. Either table callback may arrive
 * first, so displayTable redraws from whatever both lists hold and draws nothing until the column
 * list is non-empty. Choosing another phone clears the rows, redraws, and then reloads all three
 * requests.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.StringChooseDialogFragment;
import com.quatania.guguxinge.entry.RuleGroup;
import com.quatania.guguxinge.entry.Specifiedrule;
import com.quatania.guguxinge.entry.ZhidingApplicationDuo;
import com.quatania.guguxinge.entry.ZhidingPhone;
import com.quatania.guguxinge.ui.ScrollablePanel.DuoReadOnlyAdapter;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanel;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanelAdapter;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 报名详情（只读），可切换多个参赛手机号
 */
public class ZhidingApplicationReadonlyDuoActivity extends CBSActivity {

    /**
     * Required group id. A value of 0, which is also the default when the extra is missing, makes
     * onCreate finish at once.
     */
    private int specifiedrulegroupid;
    private TextView titleView;
    private TextView matcherView;
    private TextView totalView;
    private TextView remarkView;
    private ScrollablePanel tableView;
    /**
     * Column-header request, formatted with the host, the group id and the phone. Its response
     * becomes specifiedrules.
     */
    private String url = "%s/specified/api/v1/applications/%d/head2?phone=%s";
    private String url_specifiedrulegroup = "%s/specified/api/v1/specifiedrulegroups/%d";
    /**
     * Entry-row request, formatted with the same three arguments. Its response becomes
     * applicationList.
     */
    private String url_application = "%s/specified/api/v1/applications/%d/data2?phone=%s";
    private List<ZhidingPhone> phoneList = new ArrayList<>();
    /**
     * Currently selected phone. The url and url_application requests are built from it, so it must
     * be set before the first load.
     */
    private String phone;
    private List<Specifiedrule> specifiedrules = new ArrayList<>();
    private List<List<ScrollablePanelAdapter.OrderInfo>> orderList = new ArrayList<>();
    private RuleGroup ruleGroup;
    /**
     * One adapter instance is refilled and reattached on every redraw rather than recreated.
     */
    private DuoReadOnlyAdapter scrollablePanelAdapter;
    private List<ZhidingApplicationDuo> applicationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_application_readonly);

        ImageView title_icon = (ImageView) findViewById(R.id.title_icon);
        Glide.with(this).load(R.mipmap.ic_launcher).asBitmap().into(new MyImageViewTarget(title_icon, CommonUtil.dip2px(this, 6)));

        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        // The phone list arrives as JSON in the phones extra. It is parsed before the id check but
        // only used after it.
        phoneList = F.getGson().fromJson(getIntent().getStringExtra("phones"), new TypeToken<List<ZhidingPhone>>() {
        }.getType());
        if (specifiedrulegroupid == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.title_name);
        matcherView = (TextView) findViewById(R.id.title_matcher);
        totalView = (TextView) findViewById(R.id.bottom_total);
        remarkView = (TextView) findViewById(R.id.bottom_remark);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tableView = (ScrollablePanel) findViewById(R.id.zhiding_table);
        tableView.setSubtotalVisible(false);

        this.scrollablePanelAdapter = new DuoReadOnlyAdapter();

        // The first phone is selected by default, so the phones extra must hold at least one
        // entry.
        this.phone = phoneList.get(0).getPhone();
        this.matcherView.setText(this.phone);

        // Snapshot of the phone strings for the chooser, in the same order as phoneList. The
        // dialog's pos indexes this list.
        final List<CharSequence> items = new ArrayList<>();
        for (ZhidingPhone item : phoneList) {
            items.add(item.getPhone());
        }

        findViewById(R.id.title_changePhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringChooseDialogFragment dialogFragment = new StringChooseDialogFragment();
                dialogFragment.setItems(items);
                dialogFragment.setTitle("请选择参赛手机号");
                dialogFragment.setClickListener(new StringChooseDialogFragment.itemClickListener() {
                    @Override
                    public void onClick(String text, int pos) {
                        // Picking the phone that is already selected does nothing, so no reload is
                        // sent.
                        if (phone.equals(items.get(pos))) {
                            return;
                        }
                        phone = (String) items.get(pos);
                        matcherView.setText(phone);
                        // Rows are cleared and the table redrawn first, so the old phone's entries
                        // disappear while the new data loads. The columns stay because
                        // specifiedrules is kept.
                        applicationList = new ArrayList<>();
                        displayTable();

                        loadApplication();
                        loadData();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "select_phones");
            }
        });

        loadApplication();
        loadData();
    }

    /**
     * Fetches the selected phone's entries (data2) and redraws. On failure it only shows a toast,
     * leaving applicationList as it was.
     */
    private void loadApplication() {
        Request request = new CBSUserUIRequest(
                this,
                String.format(url_application, Global.getServerHost(), specifiedrulegroupid, phone)
        );
        request.setDecoder(new GsonDecoder<>(new TypeToken<List<ZhidingApplicationDuo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingApplicationDuo>>() {
            @Override
            public void onSuccess(List<ZhidingApplicationDuo> result) {
                applicationList = result;
                displayTable();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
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

    /**
     * Sends two independent requests: the rule columns for the current phone, and the group
     * details that fill the title and remark.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(
                this,
                String.format(url, Global.getServerHost(), specifiedrulegroupid, phone)
        );
        request.setDecoder(new GsonDecoder<>(new TypeToken<List<Specifiedrule>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> result) {
                specifiedrules = result;
                displayTable();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

        Request request2 = new CBSUserUIRequest(
                this,
                String.format(url_specifiedrulegroup, Global.getServerHost(), specifiedrulegroupid)
        );
        request2.setDecoder(new GsonDecoder<>(new TypeToken<RuleGroup>() {
        }.getType()));
        request2.setResponseHandler(new SimpleResponseHandler<RuleGroup>() {
            @Override
            public void onSuccess(RuleGroup result) {
                ruleGroup = result;
                displayOther();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request2);
    }

    /**
     * Builds the table from specifiedrules (the columns) and applicationList (the rows). A row's
     * subtotal is the sum of the whole-number fees of the columns it has footrings in, and the
     * bottom total sums every row.
     */
    private void displayTable() {
        // Without columns no table is drawn, so entry rows that arrive before head2 wait for its
        // callback to redraw.
        if (specifiedrules.size() == 0) {
            return;
        }
        List<DuoReadOnlyAdapter.MatchInfo> matchInfoList = new ArrayList<>();
        // Each match of each rule becomes one column, in server order. All columns of one rule
        // share its title and its footring slot count.
        for (Specifiedrule specifiedrule : specifiedrules) {
            for (Specifiedrule.MatchesBean matchesBean : specifiedrule.getMatches()) {
                DuoReadOnlyAdapter.MatchInfo matchInfo = new DuoReadOnlyAdapter.MatchInfo();
                matchInfo.setTitle(specifiedrule.getTitle());
                matchInfo.setCount(matchesBean.getApplicationcount());
                matchInfo.setFee(matchesBean.getEntryfee());
                matchInfo.setGroupdovecount(specifiedrule.getGroupdovecount());
                matchInfo.setSpecifiedmatchid(matchesBean.getSpecifiedmatchid());
                matchInfoList.add(matchInfo);
            }
        }

        List<DuoReadOnlyAdapter.BaseInfo> baseInfoList = new ArrayList<>();
        List<List<DuoReadOnlyAdapter.FootringInfo>> footringList = new ArrayList<>();
        for (ZhidingApplicationDuo applicationDuo : applicationList) {
            DuoReadOnlyAdapter.BaseInfo baseInfo = new DuoReadOnlyAdapter.BaseInfo();
            baseInfo.setMatcherbh(applicationDuo.getMatcherbh());
            baseInfo.setMatchername(applicationDuo.getMatchername());

            List<DuoReadOnlyAdapter.FootringInfo> footringInfoList = new ArrayList<>();

            HashMap<Integer, List<String>> footringMap = new HashMap<>();
            // Groups the entry's footrings by match id, keeping their server order within each
            // match.
            for (ZhidingApplicationDuo.MatchesBean matchesBean : applicationDuo.getMatches()) {
                if (footringMap.containsKey(matchesBean.getSpecifiedmatchid())) {
                    footringMap.get(matchesBean.getSpecifiedmatchid()).add(matchesBean.getFootring());
                } else {
                    List<String> footrings = new ArrayList<>();
                    footrings.add(matchesBean.getFootring());
                    footringMap.put(matchesBean.getSpecifiedmatchid(), footrings);
                }
            }

            int sub = 0;
            // Every column yields one cell, so the row lines up with matchInfoList whether or not
            // the entry joined that match.
            for (DuoReadOnlyAdapter.MatchInfo matchInfo : matchInfoList) {
                if (footringMap.containsKey(matchInfo.getSpecifiedmatchid())) {
                    DuoReadOnlyAdapter.FootringInfo footringInfo = new DuoReadOnlyAdapter.FootringInfo();
                    List<String> footringList1 = new ArrayList<>();
                    // Exactly groupdovecount slots are filled. With 2 slots and footrings [A] the
                    // cell is [A, ""], because the IndexOutOfBoundsException for the missing index
                    // is caught and the slot left empty. Footrings beyond the slot count are not
                    // shown.
                    for (int i = 0; i <= matchInfo.getGroupdovecount() - 1; i++) {
                        String ftr = "";
                        try {
                            ftr = footringMap.get(matchInfo.getSpecifiedmatchid()).get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        footringList1.add(ftr);
                    }
                    footringInfo.setFootrings(footringList1);
                    footringInfoList.add(footringInfo);

                    // The column fee is charged once per joined match, not once per footring. A
                    // fee that cannot be parsed counts as 0.
                    double fee = 0;
                    try {
                        fee = Double.parseDouble(matchInfo.getFee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // Only the integer part is added, so fees of 100 and 50.9 give a subtotal of
                    // 150.
                    sub += Double.valueOf(fee).intValue();
                } else {
                    // Columns the entry did not join still get groupdovecount blank slots, keeping
                    // every row the same width.
                    DuoReadOnlyAdapter.FootringInfo footringInfo = new DuoReadOnlyAdapter.FootringInfo();
                    List<String> footringList1 = new ArrayList<>();
                    for (int i = 0; i <= matchInfo.getGroupdovecount() - 1; i++) {
                        footringList1.add("");
                    }
                    footringInfo.setFootrings(footringList1);
                    footringInfoList.add(footringInfo);
                }
            }

            // The subtotal is stored as a string for the adapter and parsed back below. That parse
            // cannot fail because the string was built from an int.
            baseInfo.setSubtotal(sub + "");
            baseInfoList.add(baseInfo);
            footringList.add(footringInfoList);
        }
        scrollablePanelAdapter.setMatchInfoList(matchInfoList);
        scrollablePanelAdapter.setBaseInfoList(baseInfoList);
        scrollablePanelAdapter.setFootringList(footringList);
        tableView.setPanelAdapter(scrollablePanelAdapter);

        int total = 0;
        for (DuoReadOnlyAdapter.BaseInfo baseInfo : baseInfoList) {
            total += Integer.parseInt(baseInfo.getSubtotal());
        }
        totalView.setText(total + "");
    }

    /**
     * Runs only after the rule group request succeeds, so ruleGroup is set by then.
     */
    private void displayOther() {
        this.titleView.setText(this.ruleGroup.getTitle());
        this.remarkView.setText(this.ruleGroup.getApplyremark());
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }
}
