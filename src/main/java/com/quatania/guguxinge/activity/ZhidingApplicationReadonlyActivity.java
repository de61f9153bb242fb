/*
 * Shows, in a read-only grid, the matches a chosen phone number has applied for within one rule
 * group, and sums the entry fees of those matches. onCreate reads the group id and a JSON list of
 * phones from the intent and wires the back and phone-switch controls. It then sends three
 * independent HTTP requests: one for the rules, one for the footrings of the current phone, and
 * one for that phone's existing applications. Each success handler stores its result in a field
 * and calls displayTable. displayTable does nothing until both rules and footrings are stored,
 * then rebuilds the grid on each later response and refreshes the total, title and remark texts.
 */
package com.quatania.guguxinge.activity;

import android.graphics.Color;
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
import com.quatania.guguxinge.entry.SpecifiedFootring;
import com.quatania.guguxinge.entry.Specifiedrule;
import com.quatania.guguxinge.entry.ZhidingOrderDetail;
import com.quatania.guguxinge.entry.ZhidingPhone;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanel;
import com.quatania.guguxinge.ui.ScrollablePanel.ScrollablePanelAdapter;
import com.quatania.guguxinge.utils.MyImageViewTarget;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhidingApplicationReadonlyActivity extends CBSActivity {

    /**
     * Templates filled with String.format: first the server host, then the phone number for the
     * last two, then the rule group id as %d.
     */
    private String url="%s/specified/api/v1/specifiedrules?specifiedrulegroupid=%d";
    private String url_footring="%s/specified/api/v1/footrings?phone=%s&specifiedrulegroupid=%d";
    private String url_application="%s/specified/api/v1/applications?phone=%s&specifiedrulegroupid=%d";

    ScrollablePanel tableView;
    TextView titleView,matcherView,totalView,remarkView;

    ScrollablePanelAdapter scrollablePanelAdapter;
    int specifiedrulegroupid;

    private String phone;
    /**
     * Parsed from the "phones" intent extra; its first entry is the phone shown when the screen
     * opens.
     */
    private List<ZhidingPhone> phoneList=new ArrayList<>();

    List<Specifiedrule> specifiedrules=new ArrayList<>();
    /**
     * Stays null until its request succeeds; displayTable treats null as not loaded yet.
     */
    SpecifiedFootring specifiedFootring;
    /**
     * Holds one inner list per footring row, with one OrderInfo per rule in it; rebuilt by
     * displayTable and read by calculateTotal.
     */
    List<List<ScrollablePanelAdapter.OrderInfo>> orderList =new ArrayList<>();
    /**
     * Existing applications of the current phone; isDisabled checks against it to pre-check cells.
     */
    List<ZhidingOrderDetail.DetailsBean> applicationList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_application_readonly);

        //头像
        ImageView logoImageView=(ImageView)findViewById(R.id.title_icon);
        // Loads the launcher icon as a bitmap into a target that is given 6dp converted to pixels.
        Glide.with(this)
                .load(R.mipmap.ic_launcher)
                .asBitmap()
                .into(new MyImageViewTarget(logoImageView, CommonUtil.dip2px(this, 6.0F)));

        // Zero is both the default when the extra is absent and the value treated as invalid
        // below, which closes the screen.
        specifiedrulegroupid=getIntent().getIntExtra("specifiedrulegroupid",0);

        String phones=getIntent().getStringExtra("phones");
        phoneList=F.getGson().fromJson(phones,new TypeToken<List<ZhidingPhone>>(){}.getType());

        if(specifiedrulegroupid==0){
            Toast.show("参数错误");
            finish();
            return;
        }

        titleView=(TextView)findViewById(R.id.title_name);
        matcherView=(TextView)findViewById(R.id.title_matcher);
        totalView=(TextView)findViewById(R.id.bottom_total);
        remarkView=(TextView)findViewById(R.id.bottom_remark);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tableView=(ScrollablePanel)findViewById(R.id.zhiding_table);
        scrollablePanelAdapter=new ScrollablePanelAdapter(tableView);
        scrollablePanelAdapter.setReadOnly(true);

        //选择参赛队员
        phone=phoneList.get(0).getPhone();

        matcherView.setText(phone);


        // Phone strings in the same order as phoneList, so a dialog position picks both the shown
        // item and the new phone.
        final List<String> items=new ArrayList<>();
        for(ZhidingPhone mem:phoneList){
            items.add(mem.getPhone());
        }
        findViewById(R.id.title_changePhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringChooseDialogFragment chooseDialogFragment=new StringChooseDialogFragment();
                chooseDialogFragment.setItems(items);
                chooseDialogFragment.setTitle("请选择参赛手机号");
                chooseDialogFragment.setClickListener(new StringChooseDialogFragment.itemClickListener() {
                    @Override
                    public void onClick(String itemName, int position) {
                        // Picking the phone already shown does nothing, so no reload is sent.
                        if(phone.equals(items.get(position))){
                            return;
                        }
                        phone=items.get(position);

                        matcherView.setText(phone);

                        // Emptying the footring rows and the applications before redrawing drops
                        // the previous phone's rows at once instead of keeping them until new
                        // responses arrive. Rules are kept, so the redraw still passes
                        // displayTable's guards.
                        if(specifiedFootring!=null){
                            specifiedFootring.setFootrings(new ArrayList<SpecifiedFootring.FootringsBean>());
                        }
                        applicationList=new ArrayList<>();
                        displayTable();

                        // Both reloads read the updated phone field; loadData also fetches the
                        // rules again along with the new footrings.
                        loadApplication();

                        loadData();
                    }
                });
                chooseDialogFragment.show(getSupportFragmentManager(),"select_phones");

            }
        });

        loadApplication();

        loadData();
    }

    /**
     * Fetches the current phone's applications for this group. On success it replaces
     * applicationList and redraws; on failure it only shows a toast and keeps the old list.
     */
    private void loadApplication(){
        Request request=new CBSUserUIRequest(this, String.format(url_application, Global.getServerHost(),phone,specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<ZhidingOrderDetail.DetailsBean>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<ZhidingOrderDetail.DetailsBean>>() {
            @Override
            public void onSuccess(List<ZhidingOrderDetail.DetailsBean> t) {
                applicationList=t;
                displayTable();
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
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
     * Sends two requests at once: the group's rules, which do not depend on the phone, and the
     * footrings for the current phone. Responses may arrive in either order; each handler redraws,
     * and displayTable's guards wait until both are stored.
     */
    private void loadData(){
        Request request=new CBSUserUIRequest(this, String.format(url, Global.getServerHost(),specifiedrulegroupid));
        request.setDecoder(new GsonDecoder(new TypeToken<List<Specifiedrule>>() {}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<List<Specifiedrule>>() {
            @Override
            public void onSuccess(List<Specifiedrule> t) {
                specifiedrules=t;
                displayTable();
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request);

        Request request2=new CBSUserUIRequest(this, String.format(url_footring, Global.getServerHost(),phone,specifiedrulegroupid));
        request2.setDecoder(new GsonDecoder(new TypeToken<SpecifiedFootring>() {}.getType()));
        request2.setResponseHandler(new SimpleResponseHandler<SpecifiedFootring>() {
            @Override
            public void onSuccess(SpecifiedFootring t) {
                specifiedFootring=t;
                displayTable();
            }

            @Override
            public void onFailure(int errCode, String errDesc) {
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
     * Builds three parallel inputs for the adapter: rule header cells, footring row labels, and
     * one OrderInfo per footring-rule pair whose items mirror that rule's matches. It returns
     * early while rules are empty or footrings are not loaded, so the adapter is never given half
     * the data.
     */
    private void displayTable(){
        if(specifiedrules.size()==0){
            return;
        }
        if(specifiedFootring==null){
            return;
        }
        List<ScrollablePanelAdapter.FootringInfo> footringInfos=new ArrayList<>();
        orderList=new ArrayList<>();
        List<ScrollablePanelAdapter.RuleInfo> ruleInfos=new ArrayList<>();

        // index walks the rules, so rule i gets palette slot i % 6; for example, the eighth rule
        // (index 7) gets slot 1.
        int index=0;
        for(Specifiedrule rule:specifiedrules){
            ScrollablePanelAdapter.RuleInfo ruleInfo=new ScrollablePanelAdapter.RuleInfo();
            ruleInfo.setTitle(rule.getTitle());
            List<String> feeList=new ArrayList<>();
            for(Specifiedrule.MatchesBean match:rule.getMatches()){
                feeList.add(match.getEntryfee());
            }
            ruleInfo.setBgColor(getRuleBgColor(index));
            // Header text uses the strong palette and its background the light palette at the same
            // slot, so each column's two shades pair up.
            ruleInfo.setTextColor(getOrderBgColor(index++));
            ruleInfo.setFeeList(feeList);
            ruleInfos.add(ruleInfo);
        }

        index=0;
        for(SpecifiedFootring.FootringsBean bean:specifiedFootring.getFootrings()){
            ScrollablePanelAdapter.FootringInfo footringInfo=new ScrollablePanelAdapter.FootringInfo();
            footringInfo.setFootring(bean.getFootring());
            footringInfos.add(footringInfo);

                List<ScrollablePanelAdapter.OrderInfo> orderInfos=new ArrayList<>();
                for(Specifiedrule rule:specifiedrules){
                    ScrollablePanelAdapter.OrderInfo orderInfo=new ScrollablePanelAdapter.OrderInfo();

                    List<ScrollablePanelAdapter.OrderInfoItem> feeList=new ArrayList<>();
                    for(Specifiedrule.MatchesBean match:rule.getMatches()){
                        ScrollablePanelAdapter.OrderInfoItem orderInfoItem=new ScrollablePanelAdapter.OrderInfoItem();
                        orderInfoItem.setFee(match.getEntryfee());
                        orderInfoItem.setSpecifiedmatchid(match.getSpecifiedmatchid());
                        orderInfoItem.setSpecifiedruleid(match.getSpecifiedruleid());
                        orderInfoItem.setSpecifiedrulegroupid(match.getSpecifiedrulegroupid());
                        // A cell is both checked and marked disabled when applicationList holds an
                        // entry for this row's candidate and this match, so existing applications
                        // show as selected.
                        boolean hasApplication=isDisabled(bean.getSpecifiedcandidateid(),match.getSpecifiedmatchid());
                        orderInfoItem.setDisabled(hasApplication);
                        orderInfoItem.setChecked(hasApplication);
                        feeList.add(orderInfoItem);
                    }

                    orderInfo.setFootring(bean.getFootring());
                    orderInfo.setTitle(rule.getTitle());
                    orderInfo.setSpecifiedcandidateid(bean.getSpecifiedcandidateid());
                    // Background and disabled text colour use the same slot, and index advances
                    // once per rule within a row.
                    orderInfo.setBgColor(getOrderBgColor((int)index));
                    orderInfo.setDisableTextColor(getOrderBgColor((int)index++));
                    orderInfo.setFeeList(feeList);
                    orderInfos.add(orderInfo);
                }
                // Resetting per row gives every row the same colour sequence, so a rule's column
                // keeps one colour down the whole grid.
                index=0;
                orderList.add(orderInfos);
        }

        scrollablePanelAdapter.setFootringInfoList(footringInfos);
        scrollablePanelAdapter.setRuleInfoList(ruleInfos);
        scrollablePanelAdapter.setOrderList(orderList);
        // Any cell click recomputes the total from the checked flags held in orderList.
        scrollablePanelAdapter.setOnItemClickListener(new ScrollablePanelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int section, int row, int column) {
                calculateTotal();
            }
        });
        tableView.setPanelAdapter(scrollablePanelAdapter);

        calculateTotal();

        displayOther();
    }

    /**
     * Sums the entry fee of every checked item across all rows and rules. A fee that is not a
     * number adds zero after its stack trace is printed. The label shows only the integer part:
     * fees "30" and "25.5" give 55.5, which is shown as "55" while 55.5 is returned.
     */
    private double calculateTotal(){
        double total=0;
        for(List<ScrollablePanelAdapter.OrderInfo> orders:orderList){
            for(ScrollablePanelAdapter.OrderInfo order:orders){
                for(ScrollablePanelAdapter.OrderInfoItem it:order.getFeeList()){
                    if(it.isChecked()){
                        double fee=0;
                        try{
                            fee=Double.parseDouble(it.getFee());
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                        total+=fee;
                        if(it.isDisabled()){
                        }
                    }
                }
            }
        }
        totalView.setText(""+Double.valueOf(total).intValue());
        return total;
    }

    /**
     * Called only from displayTable after its null check, so specifiedFootring is already loaded
     * here.
     */
    private void displayOther(){
        titleView.setText(specifiedFootring.getTitle());
        remarkView.setText(specifiedFootring.getRemark());
    }

    /**
     * Maps a column index to one of six strong colours by index % 6; a new map is built on every
     * call.
     */
    private int getOrderBgColor(int column){
        Map<Integer,Integer> colorList=new HashMap<>();
        colorList.put(0,Color.parseColor("#197BC6"));
        colorList.put(1,Color.parseColor("#05BDBF"));
        colorList.put(2,Color.parseColor("#279C4E"));
        colorList.put(3,Color.parseColor("#85AE14"));
        colorList.put(4,Color.parseColor("#E2A900"));
        colorList.put(5,Color.parseColor("#F76F01"));
        Integer bgColor=colorList.get(column%6);
        return bgColor;
    }

    /**
     * Light counterpart to getOrderBgColor, using the same slot numbering, so both return the
     * paired shade for one column.
     */
    private int getRuleBgColor(int column){
        Map<Integer,Integer> colorList=new HashMap<>();
        colorList.put(0,Color.parseColor("#DDEBF6"));
        colorList.put(1,Color.parseColor("#DBF4F6"));
        colorList.put(2,Color.parseColor("#E0EFE5"));
        colorList.put(3,Color.parseColor("#EEF3DD"));
        colorList.put(4,Color.parseColor("#FAF3D9"));
        colorList.put(5,Color.parseColor("#FCE9D8"));
        Integer bgColor=colorList.get(column%6);
        return bgColor;
    }

    /**
     * Linear scan over applicationList for an entry with the same candidate id and match id; an
     * empty list gives false.
     */
    private boolean isDisabled(int userId,int matchId){
        boolean result=false;
        for(ZhidingOrderDetail.DetailsBean bean:applicationList){
            if(userId==bean.getSpecifiedcandidateid() && matchId== bean.getSpecifiedmatchid()){
                result=true;
            }
        }
        return result;
    }

    /**
     * Returns false to turn off the base activity's gesture handling for this screen.
     */
    @Override
    protected boolean enableGesture() {
        return false;
    }
}
