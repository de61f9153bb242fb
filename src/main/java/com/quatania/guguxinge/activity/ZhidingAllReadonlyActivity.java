/*
 * Shows a read-only, paged and searchable table of applications for one rule group, whose id comes
 * from the launching intent. onCreate checks the id, wires the paging and search controls, then
 * sends four independent requests: one page of applications, the rule columns, the group's title
 * and remark, and a HEAD request for the total count. The fields page, maxpage and key are shared
 * by the click handlers and request builders; every navigation changes page first, then refreshes
 * the label and buttons and reloads. displayTable runs when either the rules or the applications
 * arrive and draws nothing until the rules exist, so the last response to arrive completes the
 * table.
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
import com.quatania.guguxinge.ui.ScrollablePanel.ReadOnlyAdapter;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanel;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ZhidingAllReadonlyActivity extends CBSActivity
{

    /**
     * Read from the intent in onCreate; 0 means the extra was missing, and the activity then
     * closes before any view is set up.
     */
    private int specifiedrulegroupid;
    private TextView titleView;
    private TextView remarkView;

    private ScrollablePanel tableView;
    private TextView previousView;
    private TextView nextView;
    private TextView pageView;
    private EditText searchInputView;
    private TextView searchView;

    private ReadOnlyAdapter scrollablePanelAdapter;

    /**
     * Format templates filled with the server host, the group id and, for the data URLs, the
     * search key and the zero-based page number; the key is inserted exactly as typed.
     */
    private String url = "%s/specified/api/v1/applications/%d/head";
    private String url_specifiedrulegroup = "%s/specified/api/v1/specifiedrulegroups/%d";
    private String url_application = "%s/specified/api/v1/applications/%d/data?key=%s&pagesize=50&pageno=%d";
    private String url_application_head = "%s/specified/api/v1/applications/%d/data?key=%s";

    //成员
    private List<Specifiedrule> specifiedrules = new ArrayList<>();
    /**
     * Holds only the current page of applications and is replaced whole by each successful
     * loadApplication.
     */
    private List<ZhidingApplicationDuo> applicationList = new ArrayList<>();
    private RuleGroup ruleGroup;

    /**
     * Must match the literal pagesize=50 in url_application, because maxpage is derived from it;
     * if the two differ, the page count no longer matches what the server returns.
     */
    private int pagesize = 50;
    /**
     * Zero-based current page; labels always show page+1.
     */
    private int page = 0;
    /**
     * Zero-based index of the last page, so the page count is maxpage+1; it stays 0 until the
     * count response arrives, which keeps Next disabled.
     */
    private int maxpage = 0;
    /**
     * Search key sent with every data request; it is empty until the search button is pressed.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_all_readonly);

        ImageView iconView = (ImageView) findViewById(R.id.title_icon);
        Glide.with(this).load(R.mipmap.ic_launcher).asBitmap().into(new MyImageViewTarget(iconView, CommonUtil.dip2px(this, 6)));

        //获取数据
        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", 0);
        // A missing extra gives 0 through the default of getIntExtra, so 0 is treated as no group.
        if(specifiedrulegroupid == 0)
        {
            Toast.show("参数错误");
            finish();
            return;
        }

        //初始化控件
        titleView = (TextView) findViewById(R.id.title_name);
        remarkView = (TextView) findViewById(R.id.bottom_remark);

        previousView = (TextView) findViewById(R.id.zhiding_previous);
        nextView = (TextView) findViewById(R.id.zhiding_next);
        pageView = (TextView) findViewById(R.id.zhiding_page);

        searchInputView = (EditText) findViewById(R.id.zhiding_search_input);
        searchView = (TextView) findViewById(R.id.zhiding_search);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化列表
        tableView = (ScrollablePanel) findViewById(R.id.zhiding_table);
        // The panel's subtotal column is hidden even though displayTable still computes a subtotal
        // for each row.
        tableView.setSubtotalVisible(false);
        // Created here but attached only in displayTable, once there is data to show.
        scrollablePanelAdapter = new ReadOnlyAdapter();

        //绑定按钮事件
        previousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gray background only looks disabled; this guard is what actually stops
                // paging below the first page.
                if(page <= 0)
                    return;
                page--;
                pageView.setText(String.format("%d/%d", page+1, maxpage+1));
                displayButtonState();
                // Scrolls back to the top before reloading so the new page does not open at the
                // old scroll offset.
                tableView.scrollTo(0, 0);
                loadApplication();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(page >= maxpage)
                    return;
                page++;
                pageView.setText(String.format("%d/%d", page+1, maxpage+1));
                displayButtonState();
                tableView.scrollTo(0, 0);
                loadApplication();
            }
        });

        pageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhidingPageChooseDialogFragment dialogFragment = new ZhidingPageChooseDialogFragment();
                // The dialog is given the number of pages, not the last index, hence the +1.
                dialogFragment.setPages(maxpage + 1);
                dialogFragment.setClickListener(new CBSDialogFragment.DialogFragmentClickListener() {
                    @Override
                    public void onClick(CBSDialogFragment fragment) {
                        // Takes whatever page index the dialog reports; this handler does not
                        // clamp it against maxpage.
                        page = ((ZhidingPageChooseDialogFragment) fragment).getPage();
                        pageView.setText(String.format("%d/%d", page+1, maxpage+1));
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
                // Search hides the keyboard, captures the text as the new key, and restarts at the
                // first page with maxpage reset to 0 until the new count comes back.
                ZhidingAllReadonlyActivity.this.hideSoftInput();
                ZhidingAllReadonlyActivity.this.searchInputView.clearFocus();
                key = searchInputView.getEditableText().toString();
                page = 0;
                maxpage = 0;
                pageView.setText(String.format("%d/%d", page+1, maxpage+1));
                displayButtonState();
                tableView.scrollTo(0, 0);
                // The count and the first page are requested together with no ordering between
                // them; each response updates its own part of the screen.
                loadApplicationCount();
                loadApplication();
            }
        });

        // The first page is requested before the rules; if it arrives first, displayTable returns
        // early and the rules response draws the table later.
        loadApplication();

        //数据加载
        loadData();
        loadApplicationCount();
    }

    @Override
    protected boolean enableGesture() {
        return false;
    }

    /**
     * Changes only the background drawables; the click handlers keep their own bounds checks.
     */
    private void displayButtonState()
    {
        if(page <= 0)
            previousView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
        else
            previousView.setBackgroundResource(R.drawable.button_frame_white);
        if(page >= maxpage)
            nextView.setBackgroundResource(R.drawable.button_fillet_gray_unpress);
        else
            nextView.setBackgroundResource(R.drawable.button_frame_white);
    }

    /**
     * Sends a HEAD request and reads the total from the "count" response header; exceptions are
     * ignored, so maxpage keeps its previous value on failure.
     */
    private void loadApplicationCount()
    {
        Request request = new CBSUserUIRequest(this, String.format(url_application_head, Global.getServerHost(), specifiedrulegroupid, key));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onException(Request request, Exception e) {
            }

            @Override
            public void onResponse(Response response) {
                String count = response.getHeader("count");
                // A missing or non-numeric header leaves countInt at 0, which yields a single
                // page.
                int countInt = 0;
                try {
                    countInt = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Integer division gives the last page index: 120 gives 2 with remainder 20, so
                // maxpage is 2 (three pages); 100 gives 2 with remainder 0, so it drops to 1 (two
                // pages); 0 stays 0.
                maxpage = countInt/pagesize;
                if(countInt%pagesize == 0 && countInt != 0)
                    maxpage--;
                // Refreshes the label and buttons because maxpage may have changed while the user
                // was on some page.
                pageView.setText(String.format("%d/%d", page+1, maxpage+1));
                displayButtonState();
            }
        });
        Global.getHttpClient().send(request);
    }

    /**
     * Fetches the current page filtered by key; on success it replaces applicationList and
     * redraws, and on failure it only shows a toast, leaving the old rows visible.
     */
    private void loadApplication()
    {
        Request request = new CBSUserUIRequest(this, String.format(url_application, Global.getServerHost(), specifiedrulegroupid, key, page));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingApplicationDuo>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingApplicationDuo>>() {
            @Override
            public void onSuccess(List<ZhidingApplicationDuo> entity) {
                applicationList = entity;
                displayTable();
            }

            @Override
            public void onFailure(int code, String message) {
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
     * Sends two unrelated requests: the rule list that defines the table columns, and the rule
     * group that supplies the title and the remark text.
     */
    private void loadData()
    {
        //加载表格数据
        Request request = new CBSUserUIRequest(this, String.format(url, Global.getServerHost(), specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Specifiedrule>>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> entity) {
                // Once the rules are stored, displayTable can draw, using whatever page of
                // applications has already arrived, which may be none.
                specifiedrules = entity;
                displayTable();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

        //加载其他数据
        Request request_specifiedrulegroup = new CBSUserUIRequest(this, String.format(url_specifiedrulegroup, Global.getServerHost(), specifiedrulegroupid));
        request_specifiedrulegroup.setDecoder(new GsonDecoder(new TypeToken<RuleGroup>(){}.getType()));
        request_specifiedrulegroup.setResponseHandler(new SimpleResponseHandler<RuleGroup>() {
            @Override
            public void onSuccess(RuleGroup entity) {
                // displayOther is called only from here, so ruleGroup is always set before it is
                // read.
                ruleGroup = entity;
                displayOther();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request_specifiedrulegroup);
    }

    /**
     * Rebuilds both adapter lists from scratch and attaches the adapter again, so it can be called
     * any number of times as responses arrive.
     */
    private void displayTable()
    {
        // Without rules there are no columns, so rows are not drawn even if the applications are
        // already loaded.
        if(specifiedrules.size() == 0)
            return;

        //表头
        List<ReadOnlyAdapter.MatchInfo> matchInfoArrayList = new ArrayList<>();
        // Each rule becomes one column group, and each of its matches becomes one column header
        // carrying the application count, the match id and the entry fee.
        for (Specifiedrule specifiedrule : specifiedrules) {
            ReadOnlyAdapter.MatchInfo matchInfo = new ReadOnlyAdapter.MatchInfo();
            matchInfo.setTitle(specifiedrule.getTitle());

            List<ReadOnlyAdapter.MatchInfoDetailBean> matchInfoDetailBeenList = new ArrayList<>();
            for (Specifiedrule.MatchesBean beans : specifiedrule.getMatches()) {
                ReadOnlyAdapter.MatchInfoDetailBean proSaleDetailBean = new ReadOnlyAdapter.MatchInfoDetailBean();
                proSaleDetailBean.setCount(beans.getApplicationcount());
                proSaleDetailBean.setSpecifiedmatchid(beans.getSpecifiedmatchid());
                proSaleDetailBean.setFee(beans.getEntryfee());
                matchInfoDetailBeenList.add(proSaleDetailBean);
            }
            matchInfo.setDetailBeenList(matchInfoDetailBeenList);
            matchInfoArrayList.add(matchInfo);
        }

        //每一行
        List<ReadOnlyAdapter.BaseInfo> baseInfoArrayList = new ArrayList<>();
        // Each application becomes one row with its identifying fields and one detail cell for
        // each match it entered.
        for (ZhidingApplicationDuo item : applicationList) {
            ReadOnlyAdapter.BaseInfo baseInfo = new ReadOnlyAdapter.BaseInfo();
            baseInfo.setMatcherbh(item.getMatcherbh());
            baseInfo.setMatchername(item.getMatchername());
            baseInfo.setFootring(item.getFootring());

            List<ReadOnlyAdapter.BaseInfoDetailBean> baseInfoDetailBeanList = new ArrayList<>();
            int subtotal = 0;

            for(ZhidingApplicationDuo.MatchesBean items : item.getMatches())
            {
                ReadOnlyAdapter.BaseInfoDetailBean baseInfoDetailBean = new ReadOnlyAdapter.BaseInfoDetailBean();
                baseInfoDetailBean.setSpecifiedmatchid(items.getSpecifiedmatchid());
                // The detail cell carries only the match id, presumably so the adapter can line it
                // up with the header column holding the same id.
                baseInfoDetailBeanList.add(baseInfoDetailBean);

                // An unparsable fee counts as 0 and each fee is truncated before summing: fees
                // "12.5" and "7.9" add up to 12+7=19.
                double feedouble = 0;
                try {
                    feedouble = Double.parseDouble(items.getEntryfee());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                subtotal += Double.valueOf(feedouble).intValue();
            }

            baseInfo.setBaseInfoDetailBeanList(baseInfoDetailBeanList);
            baseInfo.setSubtotal(""+subtotal);
            baseInfoArrayList.add(baseInfo);
        }

        scrollablePanelAdapter.setMatchInfoList(matchInfoArrayList);
        scrollablePanelAdapter.setBaseInfoList(baseInfoArrayList);
        // Setting the adapter again makes the panel pick up the freshly built lists.
        tableView.setPanelAdapter(scrollablePanelAdapter);
    }

    /**
     * Fills the header title and the bottom remark from the loaded rule group.
     */
    private void displayOther()
    {
        titleView.setText(ruleGroup.getTitle());
        remarkView.setText(ruleGroup.getApplyremark());
    }
}
