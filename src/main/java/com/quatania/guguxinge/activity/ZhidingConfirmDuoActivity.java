/*
 * Shows a confirmation screen for a multi-group order and posts it to the server. onCreate reads
 * the phone, rule group id and name, matcher fields, price and a JSON list of grouped items from
 * the launching Intent, then starts loadData and renders the tables. loadData fetches the rule
 * group only to keep its competitionid, which the success dialog passes to the joined-list screen.
 * displayTables and handleSubmit both keep only items that are checked, multidove and not
 * disabled, so the groups shown are the groups sent.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ZhidingSuccessDialogFragment;
import com.quatania.guguxinge.entry.RuleGroup;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanelAdapter;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhidingConfirmDuoActivity extends BaseBindActivity {

    /**
     * Format string with one placeholder for the server host, filled by String.format in
     * handleSubmit.
     */
    private static final String url = "%s/specified/api/v1/orders";
    /**
     * Takes the server host and the integer rule group id (%d), filled in loadData.
     */
    private String url_specifiedrulegroup = "%s/specified/api/v1/specifiedrulegroups/%d";

    private String phone;
    private int specifiedrulegroupid;
    private String specifiedrulegroupname;
    private String matcherbh;
    private String matchername;
    private double price;
    private TextView titleView;
    /**
     * Replaced in onCreate by the list decoded from the "orderList" extra; each entry carries a
     * match title and its item list.
     */
    private List<ZhidingApplicationDuoActivity.GroupedInfo> groupedInfoList = new ArrayList<>();
    /**
     * Set only when loadData succeeds, so it stays 0 if the fetch fails or has not returned before
     * the success dialog is confirmed.
     */
    private int competitionid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zhiding_confirm);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        phone = getIntent().getStringExtra("phone");
        // A missing extra yields the default 0, which the check below treats as invalid input.
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        specifiedrulegroupname = getIntent().getStringExtra("specifiedrulegroupname");
        matcherbh = getIntent().getStringExtra("matcherbh");
        matchername = getIntent().getStringExtra("matchername");
        price = getIntent().getDoubleExtra("price", 0);
        groupedInfoList = F.getGson().fromJson(getIntent().getStringExtra("orderList"),
                new TypeToken<List<ZhidingApplicationDuoActivity.GroupedInfo>>() {
        }.getType());

        // Runs before any view is bound or request sent, so a bad launch closes the screen without
        // touching the network.
        if (specifiedrulegroupid == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(specifiedrulegroupname);

        findViewById(R.id.zhiding_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSubmit();
            }
        });
        // loadData is asynchronous; displayTables needs only Intent data, so it does not wait for
        // the response.
        loadData();
        displayTables();
    }

    /**
     * GETs the rule group by id, decodes it with Gson into a RuleGroup and keeps only its
     * competitionid.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(this, String.format(url_specifiedrulegroup, Global.getServerHost(),
                specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<RuleGroup>() {
        }.getType()));
        SimpleResponseHandler<RuleGroup> handler = new SimpleResponseHandler<RuleGroup>() {

            @Override
            public void onSuccess(RuleGroup ruleGroup) {
                competitionid = ruleGroup.getCompetitionid();
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {

            }

            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
            }
        };
        request.setResponseHandler(handler);
        Global.getHttpClient().send(request);
    }


    /**
     * Collects the selected items into nested JSON and POSTs them with the order fields; the
     * outcome is shown as a dialog or a toast.
     */
    private void handleSubmit() {

        // Outer list holds one entry per group, inner list one map per qualifying item; e.g. two
        // groups where only the first has two qualifying items give [[{...},{...}]].
        List<List<Map<String, Object>>> data = new ArrayList<>();
        for (ZhidingApplicationDuoActivity.GroupedInfo groupedInfo : groupedInfoList) {
            List<Map<String, Object>> orderInfoItemMaps = new ArrayList<>();
            for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : groupedInfo.getOrderInfoItemList()) {
                // Same filter as in displayTables, keeping the submitted items in step with what
                // was displayed.
                if (orderInfoItem.isChecked() && orderInfoItem.ismultidove() && !orderInfoItem.isDisabled()) {
                    Map<String, Object> orderInfoItemMap = new HashMap<>();
                    orderInfoItemMap.put("entryfee", orderInfoItem.getFee());
                    orderInfoItemMap.put("footring", orderInfoItem.getFootring());
                    // The rule title comes from the group, so every map in one inner list shares
                    // it.
                    orderInfoItemMap.put("ruletitle", groupedInfo.getSpecifiedmatchtitle());
                    orderInfoItemMap.put("specifiedcandidateid", orderInfoItem.getSpecifiedcandidateid());
                    orderInfoItemMap.put("specifiedmatchid", orderInfoItem.getSpecifiedmatchid());
                    orderInfoItemMap.put("specifiedruleid", orderInfoItem.getSpecifiedruleid());
                    orderInfoItemMap.put("specifiedrulegroupid", orderInfoItem.getSpecifiedrulegroupid());
                    orderInfoItemMaps.add(orderInfoItemMap);
                }
            }
            // Groups with no qualifying item are dropped, so no empty inner list is sent.
            if (orderInfoItemMaps.size() > 0) {
                data.add(orderInfoItemMaps);
            }
        }

        // Numbers are sent as text via string concatenation, so a price of 120 becomes "120.0".
        RequestBody requestBody = new FormEncodingBuilder()
                .add("phone", phone)
                .add("specifiedrulegroupid", "" + specifiedrulegroupid)
                .add("matcherbh", matcherbh)
                .add("matchername", matchername)
                .add("price", "" + price)
                .add("data", F.getGson().toJson(data))
                .build();

        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost()));
        request.post(requestBody);

        request.setResponseHandler(new SimpleResponseHandler() {

            @Override
            public void onSuccess(Object response) {
                ZhidingSuccessDialogFragment zhidingSuccessDialogFragment = new ZhidingSuccessDialogFragment();
                // Confirming dismisses the dialog and opens the joined-list screen with the stored
                // competitionid.
                zhidingSuccessDialogFragment.setOnConfirmListener(new ZhidingSuccessDialogFragment.OnConfirmListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                        Intent newIntent = new Intent(ZhidingConfirmDuoActivity.this, ZhidingRuleGroupListJoinedActivity.class);
                        newIntent.putExtra("competitionid", competitionid);
                        startActivity(newIntent);
                        // Called after startActivity, so the next screen is launched before
                        // finishAll runs.
                        ProjectGlobal.finishAll();
                    }
                });
                zhidingSuccessDialogFragment.show(getSupportFragmentManager(), "zhiding_confirm");
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                try {
                    // The error body is parsed as an ErrorResponse to show the server's message;
                    // any parse failure falls back to the generic failure toast.
                    ErrorResponse errorResponse = new Gson().fromJson(msg, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("提交失败");
                }
            }
            @Override
            public void onException(Request request, Exception error) {
                super.onException(request, error);
                // Network exceptions get the same generic toast after the default handling.
                Toast.show("提交失败");
            }
        });

        Global.getHttpClient().send(request);
    }

    /**
     * Fills the header fields and builds one inflated block per group that has at least one
     * qualifying item, counting those groups.
     */
    private void displayTables() {

        TextView matcherbhView = (TextView) findViewById(R.id.zhiding_matcherbh);
        TextView matchernameView = (TextView) findViewById(R.id.zhiding_matchername);
        TextView phoneView = (TextView) findViewById(R.id.zhiding_phone);
        TextView countView = (TextView) findViewById(R.id.zhiding_count);
        TextView priceView = (TextView) findViewById(R.id.zhiding_price);
        LinearLayout containerView = (LinearLayout) findViewById(R.id.zhiding_container);
        TextView countTitleView = (TextView) findViewById(R.id.zhiding_count_title);
        countTitleView.setText("小计组数");


        matcherbhView.setText(matcherbh);
        matchernameView.setText(matchername);
        phoneView.setText(phone);

        // Clears the container so repeated calls do not stack duplicate blocks.
        containerView.removeAllViews();

        int groupCount = 0;

        for (ZhidingApplicationDuoActivity.GroupedInfo groupedInfo : groupedInfoList) {
            View itemView = View.inflate(this, R.layout.item_zhiding_confirm_duo, null);

            TextView tableTitleView = (TextView) itemView.findViewById(R.id.item_matchtitle);
            TextView tableFeeView = (TextView) itemView.findViewById(R.id.item_fee);
            LinearLayout tableContainerView = (LinearLayout) itemView.findViewById(R.id.item_container);
            tableContainerView.removeAllViews();

            // Marks whether this group had any qualifying item; only then is its block added and
            // counted.
            boolean isValid = false;
            for (ScrollablePanelAdapter.OrderInfoItem orderInfoItem : groupedInfo.getOrderInfoItemList()) {
                if (orderInfoItem.isChecked() && orderInfoItem.ismultidove() && !orderInfoItem.isDisabled()) {
                    double fee = 0;
                    try {
                        // An unparsable fee is logged and treated as 0.
                        fee = Double.parseDouble(orderInfoItem.getFee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    View tableItemView = View.inflate(this, R.layout.item_zhiding_confirm_item_duo, null);
                    TextView tableItemFootringView = (TextView) tableItemView.findViewById(R.id.item_footring);
                    tableItemFootringView.setText(orderInfoItem.getFootring());
                    // Rewritten for every qualifying item, so the title shows the last item's fee;
                    // intValue truncates, e.g. "35.8" shows as 35.
                    tableTitleView.setText(groupedInfo.getSpecifiedmatchtitle()
                    + " - "
                    + Double.valueOf(fee).intValue());
                    tableFeeView.setText("" + Double.valueOf(fee).intValue());

                    tableContainerView.addView(tableItemView);
                    isValid = true;
                }
            }
            // groupCount counts only displayed groups, so it matches the number of inner lists
            // handleSubmit sends.
            if (isValid) {
                groupCount++;

                // alternate row shading
                if (groupCount % 2 == 0) itemView.setBackgroundColor(Color.parseColor("#f5f5f5"));

                containerView.addView(itemView);
            }
        }

        countView.setText(groupCount + " 组");
        // Shows the Intent price truncated, e.g. 120.9 as 120, not a sum of the listed fees.
        priceView.setText("" + Double.valueOf(price).intValue());
    }
}
