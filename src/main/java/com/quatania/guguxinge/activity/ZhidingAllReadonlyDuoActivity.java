/*
 * Shows a paged, read-only table for one rule group whose id arrives as an intent extra. onCreate
 * wires the views and fires the requests. loadData fetches the rules (the table columns) and the
 * group's title and remark. loadApplication fetches one page of applications (the table rows), and
 * loadApplicationCount reads the total from a HEAD response header to set the last page. The
 * fields page, maxpage and key are shared state: the paging buttons, the page dialog and search
 * change them first and then reload, and each request formats its URL from them when it is sent.
 * displayTable runs from both the rules and the rows callbacks, so the table is built once the
 * rules are in and rebuilt each time a page of rows arrives.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.dialog.ZhidingPageChooseDialogFragment;
import com.quatania.guguxinge.entry.RuleGroup;
import com.quatania.guguxinge.entry.Specifiedrule;
import com.quatania.guguxinge.entry.ZhidingApplicationDuo;
import com.quatania.guguxinge.ui.ScrollablePanel.DuoReadOnlyAdapter;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanel;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhidingAllReadonlyDuoActivity extends CBSActivity {

    private int specifiedrulegroupid;
    /**
     * Endpoint for the rule list that defines the table columns, formatted with the host and the
     * group id in loadData.
     */
    private String url = "%s/specified/api/v1/applications/%d/head";
    private TextView titleView;
    private ScrollablePanel tableView;
    private List<Specifiedrule> specifiedrules = new ArrayList<>();
    private String url_specifiedrulegroup = "%s/specified/api/v1/specifiedrulegroups/%d";
    /**
     * pagesize=50 is written into the URL itself, so it must stay equal to the pagesize field that
     * loadApplicationCount divides by; pageno receives the zero-based page field unchanged.
     */
    private String url_application = "%s/specified/api/v1/applications/%d/data2?key=%s&pagesize=50&pageno=%d";
    /**
     * Same query without paging, sent as a HEAD request so that only its count header is read.
     */
    private String url_application_head = "%s/specified/api/v1/applications/%d/data2?key=%s";
    private List<ZhidingApplicationDuo> applicationList = new ArrayList<>();
    private DuoReadOnlyAdapter scrollablePanelAdapter;
    private RuleGroup ruleGroup;
    private TextView remarkView;
    private TextView previousView;
    private TextView nextView;
    private TextView pageView;
    private int pagesize = 50;
    /**
     * Zero-based current page; every label shows page + 1.
     */
    private int page = 0;
    /**
     * Zero-based index of the last page, recomputed on each count response; it stays 0 until then,
     * so the next button does nothing before the count arrives.
     */
    private int maxpage = 0;
    private EditText searchInputView;
    private TextView searchView;
    /**
     * Set only by the search button and sent with every row and count request, so paging keeps the
     * current filter.
     */
    private String key = "";

    @Override
    protected boolean enableGesture() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zhiding_all_readonly);

        ImageView iconView = (ImageView) findViewById(R.id.title_icon);
        Glide.with(this).load(R.mipmap.ic_launcher).asBitmap().into(new MyImageViewTarget(iconView, CommonUtil.dip2px(this, 6)));

        // A missing extra yields the default 0, which is treated as invalid. Returning right after
        // finish skips all view lookups, listeners and requests below.
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        if (specifiedrulegroupid == 0) {
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.title_name);
        remarkView = (TextView) findViewById(R.id.bottom_remark);
        previousView = (TextView) findViewById(R.id.zhiding_previous);
        nextView = (TextView) findViewById(R.id.zhiding_next);
        pageView = (TextView) findViewById(R.id.zhiding_page);
        searchInputView = (EditText) findViewById(R.id.zhiding_search_input);
        searchView = (TextView) findViewById(R.id.zhiding_search);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tableView = (ScrollablePanel) findViewById(R.id.zhiding_table);
        tableView.setSubtotalVisible(false);

        scrollablePanelAdapter = new DuoReadOnlyAdapter();
        scrollablePanelAdapter.setShowTitleTotal(true);

        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page. page is changed before loadApplication because that
                // method formats its URL from the field.
                if (page <= 0) {
                    return;
                }
                page--;
                pageView.setText(String.format("%d/%d", page + 1, maxpage + 1));
                displayButtonState();
                tableView.scrollTo(0, 0);
                loadApplication();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page known from the count response.
                if (page >= maxpage) {
                    return;
                }
                page++;
                pageView.setText(String.format("%d/%d", page + 1, maxpage + 1));
                displayButtonState();
                tableView.scrollTo(0, 0);
                loadApplication();
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offers maxpage + 1 pages, and its chosen value is stored directly
                // into page before the same label, button and reload steps as the arrow buttons.
                ZhidingPageChooseDialogFragment dialogFragment = new ZhidingPageChooseDialogFragment();
                dialogFragment.setPages(maxpage + 1);
                dialogFragment.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment fragment) {
                        page = ((ZhidingPageChooseDialogFragment) fragment).getPage();
                        pageView.setText(String.format("%d/%d", page + 1, maxpage + 1));
                        displayButtonState();
                        tableView.scrollTo(0, 0);
                        loadApplication();
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "pages");
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                searchInputView.clearFocus();
                // The key is captured here and reused by later page changes until the next search.
                key = searchInputView.getEditableText().toString();
                // Paging is reset to a single page until the new count response recomputes
                // maxpage.
                page = 0;
                maxpage = 0;
                pageView.setText(String.format("%d/%d", page + 1, maxpage + 1));
                displayButtonState();
                tableView.scrollTo(0, 0);

                loadApplicationCount();
                loadApplication();
            }
        });

        // The four requests run concurrently and may answer in any order. displayTable tolerates
        // this by waiting for the rules, and the count callback only touches the label and
        // buttons.
        loadApplication();
        loadData();
        loadApplicationCount();
    }

    /**
     * Only the backgrounds change here. The click listeners enforce the same page bounds on their
     * own.
     */
    private void displayButtonState() {
        if (page <= 0) {
            previousView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
        }
        else {
            previousView.setBackgroundResource(R.drawable.button_frame_white);
        }

        if (page >= maxpage) {
            nextView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
        }
        else {
            nextView.setBackgroundResource(R.drawable.button_frame_white);
        }
    }

    private void loadApplicationCount() {
        CBSUserUIRequest request = new CBSUserUIRequest(this, String.format(url_application_head, Global.getServerHost(), specifiedrulegroupid, key));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                String count = response.getHeader("count");
                int total = 0;
                // A missing or non-numeric header makes parseInt throw NumberFormatException,
                // leaving total at 0 and therefore one page.
                try {
                    total = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // zero-based index of the last page
                maxpage = total / pagesize;
                // With pagesize 50: total 120 gives 2 (three pages); total 100 gives 2, then 1
                // (two pages); total 0 stays 0, still one page.
                if (total % pagesize == 0 && total != 0) {
                    maxpage--;
                }
                pageView.setText(String.format("%d/%d", page + 1, maxpage + 1));
                displayButtonState();
            }

            // A failed count request leaves maxpage and the label as they were.
            @Override
            public void onException(Request request, Exception e) {

            }
        });
        Global.getHttpClient().send(request);
    }

    private void loadApplication() {
        CBSUserUIRequest request = new CBSUserUIRequest(this, String.format(url_application, Global.getServerHost(), specifiedrulegroupid, key, page));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingApplicationDuo>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingApplicationDuo>>() {
            @Override
            public void onSuccess(List<ZhidingApplicationDuo> content) {
                // The list is replaced by the current page only; rows from earlier pages are not
                // kept.
                applicationList = content;
                displayTable();
            }

            @Override
            public void onFailure(int code, String msg) {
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
        CBSUserUIRequest request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Specifiedrule>>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> content) {
                // Once the rules arrive, displayTable can build the columns; if rows came first,
                // this call is what renders them.
                specifiedrules = content;
                displayTable();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

        // A separate request for the group's title and remark; it does not depend on the rules
        // request.
        CBSUserUIRequest ruleGroupRequest = new CBSUserUIRequest(this, String.format(url_specifiedrulegroup, Global.getServerHost(), specifiedrulegroupid));
        ruleGroupRequest.setDecoder(new GsonDecoder(new TypeToken<RuleGroup>() {
        }.getType()));
        ruleGroupRequest.setResponseHandler(new SimpleResponseHandler<RuleGroup>() {
            @Override
            public void onSuccess(RuleGroup content) {
                ruleGroup = content;
                displayOther();
            }

            @Override
            public void onFailure(int code, String msg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(ruleGroupRequest);
    }

    /**
     * Builds one column per match of each rule, in rule order, and one row per application on the
     * current page. Each cell holds groupdovecount footring strings, and each row's subtotal sums
     * the entry fees of the columns where the application has any footring.
     */
    private void displayTable() {
        // Without rules there are no columns, so the call that arrives before the rules does
        // nothing.
        if (specifiedrules.size() == 0) {
            return;
        }
        List<DuoReadOnlyAdapter.MatchInfo> matchInfoList = new ArrayList<>();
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

        for (ZhidingApplicationDuo zhidingApplicationDuo : applicationList) {
            DuoReadOnlyAdapter.BaseInfo baseInfo = new DuoReadOnlyAdapter.BaseInfo();
            baseInfo.setMatcherbh(zhidingApplicationDuo.getMatcherbh());
            baseInfo.setMatchername(zhidingApplicationDuo.getMatchername());
            List<DuoReadOnlyAdapter.FootringInfo> footringInfoList = new ArrayList<>();
            // Keyed by specifiedmatchid. Each list keeps the order in which the footrings appear
            // in the application.
            Map<Integer, List<String>> footrings = new HashMap<>();

            // group the footrings of this application by match
            for (ZhidingApplicationDuo.MatchesBean matchesBean : zhidingApplicationDuo.getMatches()) {
                if (footrings.containsKey(matchesBean.getSpecifiedmatchid())) {
                    footrings.get(matchesBean.getSpecifiedmatchid()).add(matchesBean.getFootring());
                }
                else {
                    List<String> footringliststr = new ArrayList<>();
                    footringliststr.add(matchesBean.getFootring());
                    footrings.put(matchesBean.getSpecifiedmatchid(), footringliststr);
                }
            }

            int subtotal = 0;
            for (DuoReadOnlyAdapter.MatchInfo matchInfo : matchInfoList) {
                // Only columns where this application has a footring add their fee to the
                // subtotal.
                if (footrings.containsKey(matchInfo.getSpecifiedmatchid())) {
                    DuoReadOnlyAdapter.FootringInfo footringInfo = new DuoReadOnlyAdapter.FootringInfo();
                    List<String> strrings = new ArrayList<>();
                    // Pads or truncates to groupdovecount: with a count of 3 and footrings
                    // ["A","B"], the cell becomes ["A","B",""] because the missing index throws
                    // and is replaced by an empty string; a fourth footring would be dropped.
                    for (int i = 0; i <= matchInfo.getGroupdovecount() - 1; i++) {
                        String str = null;
                        try {
                            str = footrings.get(matchInfo.getSpecifiedmatchid()).get(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            str = "";
                        }
                        strrings.add(str);
                    }
                    footringInfo.setFootrings(strrings);
                    footringInfoList.add(footringInfo);
                    double fee = 0;
                    try {
                        // An unparseable fee counts as 0, and intValue truncates, so "12.5" adds
                        // 12.
                        fee = Double.parseDouble(matchInfo.getFee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    subtotal += Double.valueOf(fee).intValue();
                }
                else {
                    // Blank cells keep every row the same width as the column list.
                    DuoReadOnlyAdapter.FootringInfo footringInfo = new DuoReadOnlyAdapter.FootringInfo();
                    List<String> strrings = new ArrayList<>();
                    for (int i = 0; i <= matchInfo.getGroupdovecount() - 1; i++) {
                        strrings.add("");
                    }
                    footringInfo.setFootrings(strrings);
                    footringInfoList.add(footringInfo);
                }
            }
            // Stored as text; the adapter takes the subtotal as a string.
            baseInfo.setSubtotal(subtotal + "");
            baseInfoList.add(baseInfo);
            footringList.add(footringInfoList);
        }

        scrollablePanelAdapter.setMatchInfoList(matchInfoList);
        scrollablePanelAdapter.setBaseInfoList(baseInfoList);
        scrollablePanelAdapter.setFootringList(footringList);
        // The same adapter instance is handed over again after its three lists are replaced, so
        // the panel picks up the new data.
        tableView.setPanelAdapter(scrollablePanelAdapter);

        int footsum = 0;
        for (DuoReadOnlyAdapter.BaseInfo baseInfo : baseInfoList) {
            footsum += Integer.parseInt(baseInfo.getSubtotal());
        }
    }

    private void displayOther() {
        // Runs only from the rule group callback, after ruleGroup has been set.
        titleView.setText(ruleGroup.getTitle());
        remarkView.setText(ruleGroup.getApplyremark());
    }

}
