/*
 * Shows the chosen entries for one rule group and submits them as an order. Everything to show and
 * send arrives through intent extras, with orderList passed as JSON. displayTables draws it at
 * once, while loadData fetches the group only to learn its competition id. handleSubmit posts each
 * checked, enabled fee item plus the entrant fields as a form; on success, a dialog leads to the
 * joined rule group list for that competition. The display and the submission select items by the
 * same test: checked and not disabled.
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

/**
 * 确认并提交指定赛订单
 */

public class ZhidingConfirmActivity extends BaseBindActivity {

    private TextView titleView;

    private String phone;
    private String matcherbh;
    private String matchername;
    /**
     * Sent as-is in the price form field. The on-screen total is computed separately in
     * displayTables.
     */
    private double price;
    private int specifiedrulegroupid;
    private String specifiedrulegroupname;

    /**
     * The outer list holds one displayed row (one footring) per entry. Each inner OrderInfo holds
     * fee items that carry their own checked and disabled flags.
     */
    private List<List<ScrollablePanelAdapter.OrderInfo>> orderList = new ArrayList<>();
    private static final String url = "%s/specified/api/v1/orders";

    private String url_specifiedrulegroup = "%s/specified/api/v1/specifiedrulegroups/%d";
    /**
     * Set by loadData and left at 0 until that request succeeds. Its value at confirm time is
     * passed to the next screen.
     */
    private int competitionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_confirm);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone = getIntent().getStringExtra("phone");
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        specifiedrulegroupname = getIntent().getStringExtra("specifiedrulegroupname");
        matcherbh = getIntent().getStringExtra("matcherbh");
        matchername = getIntent().getStringExtra("matchername");
        price = getIntent().getDoubleExtra("price", 0.0);
        // Parsed before the id check. Both displayTables and handleSubmit iterate it, so the extra
        // must be present.
        orderList = F.getGson().fromJson(getIntent().getStringExtra("orderList"), new TypeToken<List<List<ScrollablePanelAdapter.OrderInfo>>>() {
        }.getType());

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

        // The table is drawn from the extras alone, so it does not wait for loadData.
        loadData();
        displayTables();
    }

    /**
     * Fetches the rule group only for its competition id. Failures are ignored, so competitionid
     * keeps its current value.
     */
    private void loadData() {
        Request request = new CBSUserUIRequest(
                this,
                String.format(url_specifiedrulegroup, Global.getServerHost(), specifiedrulegroupid)
        );
        request.setDecoder(new GsonDecoder<RuleGroup>(new TypeToken<RuleGroup>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<RuleGroup>() {
            @Override
            public void onSuccess(RuleGroup result) {
                competitionid = result.getCompetitionid();
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    private void handleSubmit() {
        // Builds one map per item that is checked and not disabled. The maps are serialized
        // together as a JSON array into the data field.
        List<Object> mapObjs = new ArrayList<>();
        Map<String, Object> map;
        for (List<ScrollablePanelAdapter.OrderInfo> infoList : orderList) {
            for (ScrollablePanelAdapter.OrderInfo orderInfo : infoList) {
                for (ScrollablePanelAdapter.OrderInfoItem item : orderInfo.getFeeList()) {
                    if (item.isChecked()) {
                        if (!item.isDisabled()) {
                            map = new HashMap<>();
                            map.put("specifiedcandidateid", orderInfo.getSpecifiedcandidateid());
                            map.put("entryfee", item.getFee());
                            map.put("specifiedmatchid", item.getSpecifiedmatchid());
                            map.put("specifiedruleid", item.getSpecifiedruleid());
                            map.put("specifiedrulegroupid", item.getSpecifiedrulegroupid());

                            mapObjs.add(map);
                        }
                    }
                }
            }
        }

        // All form values are strings. Ints and doubles are appended to "", so a price of 30.0 is
        // sent as "30.0".
        RequestBody body = new FormEncodingBuilder()
                .add("phone", phone)
                .add("specifiedrulegroupid", specifiedrulegroupid + "")
                .add("matcherbh", matcherbh)
                .add("matchername", matchername)
                .add("price", price + "")
                .add("data", F.getGson().toJson(mapObjs))
                .build();

        Request request = new CBSUserUIRequest(
                this,
                String.format(url, Global.getServerHost())
        );
        request.post(body);
        request.setResponseHandler(new SimpleResponseHandler() {
            @Override
            public void onSuccess(Object result) {
                ZhidingSuccessDialogFragment zhidingSuccessDialogFragment = new ZhidingSuccessDialogFragment();
                // Navigation happens only when the user confirms the success dialog. The intent
                // carries whatever competitionid holds at that moment.
                zhidingSuccessDialogFragment.setOnConfirmListener(new ZhidingSuccessDialogFragment.OnConfirmListener() {
                    @Override
                    public void onClick(CBSDialogFragment dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(ZhidingConfirmActivity.this, ZhidingRuleGroupListJoinedActivity.class);
                        intent.putExtra("competitionid", competitionid);
                        startActivity(intent);
                        ProjectGlobal.finishAll();
                    }
                });
                zhidingSuccessDialogFragment.show(getSupportFragmentManager(), "zhiding_confirm");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // The failure body is parsed as a JSON ErrorResponse to show the server's message.
                // If parsing throws, the generic message is shown instead.
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(errorMsg, ErrorResponse.class);
                    Toast.show(errorResponse.getErrorMsg());
                } catch (Exception e) {
                    Toast.show("提交失败");
                }
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request,e);
                Toast.show("提交失败");
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fills the entrant header, then one row view per outer orderList entry that has at least one
     * checked, enabled item. count is the number of rows added, and the bottom total is the
     * integer part of the summed fees.
     */
    private void displayTables() {
        TextView matcherbhView = (TextView) findViewById(R.id.zhiding_matcherbh);
        TextView matchernameView = (TextView) findViewById(R.id.zhiding_matchername);
        TextView phoneView = (TextView) findViewById(R.id.zhiding_phone);
        TextView countView = (TextView) findViewById(R.id.zhiding_count);
        TextView priceView = (TextView) findViewById(R.id.zhiding_price);
        LinearLayout containerView = (LinearLayout) findViewById(R.id.zhiding_container);

        matcherbhView.setText(matcherbh);
        matchernameView.setText(matchername);
        phoneView.setText(phone);

        View itemView;
        TextView footringView;
        LinearLayout itemContainer;

        // Clearing first keeps a repeated call from adding the same rows twice.
        containerView.removeAllViews();

        int count = 0;
        double total_price = 0;
        for (List<ScrollablePanelAdapter.OrderInfo> orderInfos : orderList) {
            itemView = View.inflate(this, R.layout.item_zhiding_confirm, null);
            footringView = (TextView) itemView.findViewById(R.id.item_footring);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.item_container);

            itemContainer.removeAllViews();

            boolean hasChecked = false;
            String footring = "";
            // This local price shadows the price field; only the per-item fee is used here.
            double price;
            View groupItemView;
            TextView itemTitle;
            TextView itemFeeView;
            for (ScrollablePanelAdapter.OrderInfo orderInfo : orderInfos) {
                // The footring is taken from each OrderInfo in turn, so the row shows the last
                // one's.
                footring = orderInfo.getFootring();
                for (ScrollablePanelAdapter.OrderInfoItem item : orderInfo.getFeeList()) {
                    if (item.isChecked()) {
                        if (!item.isDisabled()) {
                            price = 0;
                            try {
                                // A fee that cannot be parsed counts as 0.
                                price = Double.parseDouble(item.getFee());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            groupItemView = View.inflate(this, R.layout.item_zhiding_confirm_item, null);
                            itemTitle = (TextView) groupItemView.findViewById(R.id.item_title);
                            itemFeeView = (TextView) groupItemView.findViewById(R.id.item_fee);

                            // Fees are shown as their integer part, so 45.8 shows as 45.
                            itemTitle.setText(orderInfo.getTitle() + " - " + Double.valueOf(price).intValue());
                            itemFeeView.setText(Double.valueOf(price).intValue() + "");

                            // Zero-fee items get no line but still mark the row as checked, so a
                            // row can appear showing only its footring.
                            if (price != 0) {
                                itemContainer.addView(groupItemView);
                            }

                            // The total adds the full fees and truncates once at the end. Fees of
                            // 100.5 and 50.7 show a total of 151, while their lines show 100 and
                            // 50.
                            total_price += price;
                            hasChecked = true;
                        }
                    }
                }
            }

            footringView.setText(footring);
            if (hasChecked) {
                count++;
                // Every second row added gets a grey background, striping the list.
                if (count % 2 == 0) {
                    itemView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                containerView.addView(itemView);
            }

        }

        countView.setText(count + " 羽");
        priceView.setText(Double.valueOf(total_price).intValue() + "");
    }
}
