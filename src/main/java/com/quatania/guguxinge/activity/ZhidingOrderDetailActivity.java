/*
 * Shows the details of one order, identified by the "orderid" intent extra, and fetches that order
 * from the server as a ZhidingOrderDetail. A successful response is stored in a field and then
 * rendered in four passes: summary info, a grouped fee table, payment methods and staff contacts.
 * The "ismultidove" extra switches both the summary and the table from counting distinct footrings
 * to counting distinct specifiedmatchid groups. Image save buttons hand the image URL to
 * ImageSaver. savePhoto and the inner SaveTask share the bitmap and progressDialog fields: the
 * bitmap must be set before the task runs, and the task dismisses the dialog when it ends.
 */
package com.quatania.guguxinge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvivex.application.activity.CBSActivity;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.glide.CBSGlide;
import com.renvivex.ui.toast.Toast;
import com.renvivex.utils.F;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.ZhidingOrderDetail;
import com.quatania.guguxinge.utils.ImageSaver;
import com.quatania.guguxinge.utils.QiniuPath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZhidingOrderDetailActivity extends CBSActivity {
    private int orderid;
    /**
     * Display mode flag: 1 groups details by specifiedmatchid, and any other value, including the
     * default 0 when the extra is absent, groups them by footring.
     */
    private int ismultidove;
    /**
     * Set only by a successful load, and null until then; each display method returns early while
     * it is null.
     */
    private ZhidingOrderDetail zhidingOrderDetail;
    /**
     * Format template: the first %s takes the server host and the second takes the order id, so
     * host "H" with id 42 gives "H/specified/api/v1/orders/42".
     */
    private String url = "%s/specified/api/v1/orders/%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhiding_orderdetail);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getIntExtra returns 0 when the extra is missing, so 0 is treated as "no order" and the
        // screen closes with an error toast. The return keeps loadData from running against a zero
        // id.
        orderid = getIntent().getIntExtra("orderid", 0);
        ismultidove = getIntent().getIntExtra("ismultidove", 0);
        if (orderid == 0){
            Toast.show("参数错误");
            finish();
            return;
        }

        loadData();
    }

    /**
     * Builds a GET-style request for this order and decodes the body with Gson into
     * ZhidingOrderDetail. Both failure paths only show a toast and leave the screen unfilled.
     */
    private void loadData(){

        CBSUserUIRequest request = new CBSUserUIRequest(this,String.format(url, Global.getServerHost(),orderid));
        request.setDecoder(new GsonDecoder(new TypeToken<ZhidingOrderDetail>() {
        }.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ZhidingOrderDetail>() {
            @Override
            public void onSuccess(ZhidingOrderDetail result) {
                // The result must be stored before the display calls, because each one reads the
                // field and not the callback argument.
                zhidingOrderDetail = result;
                displayInfo();
                displayTables();
                displayPay();
                displayStaff();
            }

            @Override
            public void onFailure(int statusCode, String failureMessage) {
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


    private void displayInfo(){
        if (zhidingOrderDetail == null)
            return;

        TextView createtime = (TextView) findViewById(R.id.zhiding_order_createtime);
        TextView orderno = (TextView) findViewById(R.id.zhiding_order_orderno);
        TextView grouptitle = (TextView) findViewById(R.id.zhiding_order_grouptitle);
        TextView matcherbh = (TextView) findViewById(R.id.zhiding_order_matcherbh);
        TextView matchername = (TextView) findViewById(R.id.zhiding_order_matchername);
        TextView phone = (TextView) findViewById(R.id.zhiding_order_phone);
        TextView footcount = (TextView) findViewById(R.id.zhiding_order_footringcount);
        TextView state = (TextView) findViewById(R.id.zhiding_order_state);
        TextView totalprice = (TextView) findViewById(R.id.zhiding_order_totalprice);
        TextView footcount_title = (TextView) findViewById(R.id.zhiding_order_footringcount_title);

        createtime.setText(F.Date.format(zhidingOrderDetail.getCreatetime() , "yyyy-MM-dd HH:mm:ss"));
        orderno.setText(zhidingOrderDetail.getOrderno());
        grouptitle.setText(zhidingOrderDetail.getSpecifiedrulegrouptitle());
        matcherbh.setText(zhidingOrderDetail.getMatcherbh());
        matchername.setText(zhidingOrderDetail.getMatchername());
        phone.setText(zhidingOrderDetail.getPhone());
        // A set counts distinct footrings, so details with footrings A, A and B give 2, not 3.
        Set<String> set = new HashSet<>();
        for (ZhidingOrderDetail.DetailsBean detail : zhidingOrderDetail.getDetails()){
            set.add(detail.getFootring());
        }
        footcount.setText(set.size()+"羽");

        // Only status 20 gets the paid label in gray; any other status value shows the unpaid
        // label in red.
        if (zhidingOrderDetail.getStatus() == 20){
            state.setText("已交费");
            state.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        }else {
            state.setText("未交费确认");
            state.setTextColor(getResources().getColor(R.color.font_red_ed3d3d));
        }
        totalprice.setText(zhidingOrderDetail.getTotalprice());

        //多鸽组按组报名，显示组数统计
        if (ismultidove == 1){
            footcount_title.setText("报名组数");
            // In group mode the footring count shown above is replaced by the number of distinct
            // specifiedmatchid values. For example, details in matches 5, 5 and 7 show "2组".
            Set<Integer> set2 = new HashSet<>();
            for (ZhidingOrderDetail.DetailsBean detail : zhidingOrderDetail.getDetails()){
                set2.add(detail.getSpecifiedmatchid());
            }
            footcount.setText(set2.size()+"组");
        }
    }


    private void displayTables(){
        if (zhidingOrderDetail == null)
            return;

        TextView matcherbh = (TextView) findViewById(R.id.zhiding_matcherbh);
        TextView matchername = (TextView) findViewById(R.id.zhiding_matchername);
        TextView phone = (TextView) findViewById(R.id.zhiding_phone);
        TextView count = (TextView) findViewById(R.id.zhiding_count);
        TextView price = (TextView) findViewById(R.id.zhiding_price);
        LinearLayout container = (LinearLayout) findViewById(R.id.zhiding_container);
        TextView count_title = (TextView) findViewById(R.id.zhiding_count_title);

        matcherbh.setText(zhidingOrderDetail.getMatcherbh());
        matchername.setText(zhidingOrderDetail.getMatchername());
        phone.setText(zhidingOrderDetail.getPhone());
        // Clearing the container first keeps rows from being added twice if this method runs again
        // on the same layout.
        container.removeAllViews();
        //鸽子归类
        if (ismultidove == 1){
            count_title.setText("小计组数");
            //多鸽子通单记录每个报名组信息
            Map<Integer,List<ZhidingOrderDetail.DetailsBean>> multidoveinfo = new HashMap<>();
            for (ZhidingOrderDetail.DetailsBean detail : zhidingOrderDetail.getDetails()) {
                Integer specifiedmatchid = detail.getSpecifiedmatchid();
                if (multidoveinfo.containsKey(specifiedmatchid)) {
                    List<ZhidingOrderDetail.DetailsBean> detailsBeans = multidoveinfo.get(specifiedmatchid);
                    detailsBeans.add(detail);
                }else {
                    List<ZhidingOrderDetail.DetailsBean> detailsBeans = new ArrayList<>();
                    detailsBeans.add(detail);
                    multidoveinfo.put(specifiedmatchid,detailsBeans);
                }
            }
            //显示多鸽子通单信息
            int index =0;
            // HashMap key order is not the order of the details in the response, so group rows can
            // appear in a different order than the server sent them.
            for (Integer groupid : multidoveinfo.keySet()){
                View item = View.inflate(this, R.layout.item_zhiding_confirm_duo, null);
                TextView title = (TextView) item.findViewById(R.id.item_matchtitle);
                TextView fee = (TextView) item.findViewById(R.id.item_fee);
                LinearLayout container2 = (LinearLayout) item.findViewById(R.id.item_container);
                List<ZhidingOrderDetail.DetailsBean> groupinfo = multidoveinfo.get(groupid);
                container2.removeAllViews();
                //组信息
                for (ZhidingOrderDetail.DetailsBean detail :groupinfo) {
                    // An unparsable or empty fee string falls back to 0 after the exception is
                    // logged.
                    double entryfee = 0D;
                    try {
                        entryfee = Double.parseDouble(detail.getEntryfee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    View detailItem = View.inflate(this, R.layout.item_zhiding_confirm_item_duo, null);
                    TextView detail_item_footring = (TextView) detailItem.findViewById(R.id.item_footring);
                    detail_item_footring.setText(detail.getFootring());
                    // The title and fee are overwritten for each detail in the group, so the row
                    // shows the values of the last detail in the list. Converting to an int
                    // truncates the fraction, so "30.9" shows as 30.
                    title.setText(detail.getSpecifiedruletitle()+" - "+Double.valueOf(entryfee).intValue());
                    fee.setText(""+Double.valueOf(entryfee).intValue());
                    container2.addView(detailItem);
                }
                // index is incremented before the check, so the 2nd, 4th and later rows get the
                // light gray background and the first row keeps the default.
                index++;
                //背景处理
                if (index%2 ==0){
                    item.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                container.addView(item);
            }
            //小计处理

            count.setText(multidoveinfo.size()+" 组");
            price.setText(zhidingOrderDetail.getTotalprice());

        }else {
            // Footring mode: one row per distinct footring, and each row lists every rule entry
            // for that ring with its truncated fee.
            Map<String,List<ZhidingOrderDetail.DetailsBean>> orderinfo = new HashMap<>();
            for (ZhidingOrderDetail.DetailsBean detail : zhidingOrderDetail.getDetails()){
                String footring = detail.getFootring();
                if (orderinfo.containsKey(footring)){
                    List<ZhidingOrderDetail.DetailsBean> detailsBeans = orderinfo.get(footring);
                    detailsBeans.add(detail);
                }else {
                    List<ZhidingOrderDetail.DetailsBean> detailsBeans = new ArrayList<>();
                    detailsBeans.add(detail);
                    orderinfo.put(footring,detailsBeans);
                }
            }
            int index =0;
            for (String footring : orderinfo.keySet()){
                View item = View.inflate(this, R.layout.item_zhiding_confirm, null);
                TextView title = (TextView) item.findViewById(R.id.item_footring);
                LinearLayout container2 = (LinearLayout) item.findViewById(R.id.item_container);
                List<ZhidingOrderDetail.DetailsBean> detailsBeans = orderinfo.get(footring);
                container2.removeAllViews();
                for (ZhidingOrderDetail.DetailsBean detail : detailsBeans){
                    double entryfee = 0D;
                    try {
                        entryfee = Double.parseDouble(detail.getEntryfee());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    View item_item = View.inflate(this, R.layout.item_zhiding_confirm_item, null);
                    TextView subtitle = (TextView) item_item.findViewById(R.id.item_title);
                    TextView subtitle_price = (TextView) item_item.findViewById(R.id.item_fee);
                    subtitle.setText(detail.getSpecifiedruletitle()+" - "+Double.valueOf(entryfee).intValue());
                    subtitle_price.setText(""+Double.valueOf(entryfee).intValue());
                    container2.addView(item_item);
                }
                title.setText(footring);
                index++;
                if (index%2 ==0){
                    item.setBackgroundColor(Color.parseColor("#f5f5f5"));
                }
                container.addView(item);
            }
            //底部统计
            count.setText(orderinfo.size()+" 羽");
            price.setText(zhidingOrderDetail.getTotalprice());
        }
    }

    /**
     * Shared with SaveTask, which dismisses it in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the Glide callback in savePhoto and read by SaveTask on its background thread.
     */
    private Bitmap bitmap;

    /**
     * Adds one row per payment type to the pay container without clearing it first, so a second
     * call would add a second set of rows.
     */
    private void displayPay(){
        if (zhidingOrderDetail == null)
            return;

        LinearLayout pay = (LinearLayout) findViewById(R.id.zhiding_pay_container);
        TextView tip = (TextView) findViewById(R.id.zhiding_pay_tip);
        tip.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        for (ZhidingOrderDetail.PaytypesBean paytypesBean : zhidingOrderDetail.getPaytypes()){
            final View item = View.inflate(this, R.layout.item_zhiding_order_pay, null);
            TextView title = (TextView) item.findViewById(R.id.item_title);
            TextView save = (TextView) item.findViewById(R.id.item_save);
            ImageView icon = (ImageView) item.findViewById(R.id.item_image);
            title.setText(paytypesBean.getText());

            // An empty image string hides both the QR-style image and its save button. Otherwise
            // the image is loaded from the URL built by QiniuPath, and the save button passes that
            // same URL to ImageSaver.
            if (paytypesBean.getImage().equals("")){
                save.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
            }else {
                CBSGlide.with(this).load(QiniuPath.getQiniuPath(paytypesBean.getImage())).into(icon);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSaver saver = new ImageSaver(ZhidingOrderDetailActivity.this, QiniuPath.getQiniuPath(paytypesBean.getImage()));
                        saver.saveImage();
                    }
                });
            }
            pay.addView(item);
        }
    }

    private void displayStaff(){
        if (zhidingOrderDetail == null)
            return;

        LinearLayout container = (LinearLayout) findViewById(R.id.zhiding_staff_container);
        // The bound i <= size-1 is the same as i < size, so an empty staff list adds no rows.
        for (int i=0;i<=zhidingOrderDetail.getStaffs().size()-1;i++){
            final View item = View.inflate(this, R.layout.item_zhiding_order_staff, null);
            TextView name = (TextView) item.findViewById(R.id.item_name);
            TextView phone = (TextView) item.findViewById(R.id.item_phone);
            TextView save = (TextView) item.findViewById(R.id.item_save);
            ImageView icon = (ImageView) item.findViewById(R.id.item_image);
            View line = item.findViewById(R.id.item_line);
            // Declared final so the click listener below can capture this staff entry for its own
            // row.
            final ZhidingOrderDetail.StaffsBean staffsBean = zhidingOrderDetail.getStaffs().get(i);
            name.setText(staffsBean.getName());
            phone.setText(staffsBean.getText());

            if (staffsBean.getImage().equals("")){
                save.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
            }else {
                CBSGlide.with(this).load(QiniuPath.getQiniuPath(staffsBean.getImage())).into(icon);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSaver saver = new ImageSaver(ZhidingOrderDetailActivity.this,  QiniuPath.getQiniuPath(staffsBean.getImage()));
                        saver.saveImage();
                    }
                });
            }
            // Hides the divider under the last row only. With three staff, only i = 2 loses its
            // line.
            if (i ==zhidingOrderDetail.getStaffs().size()-1){
                line.setVisibility(View.GONE);
            }
            container.addView(item);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, then has Glide decode the image at the QiniuPath
     * URL into a Bitmap. The bitmap field is assigned before SaveTask starts, because the task
     * reads that field and not a parameter.
     */
    private void savePhoto(String path){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("保存中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Glide.with(this).load(QiniuPath.getQiniuPath(path)).asBitmap().into(new SimpleTarget<Bitmap>(){
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmap = resource;
                new SaveTask().execute();
            }
        });
    }

    /**
     * Writes the bitmap held in the outer field to external storage off the UI thread, then closes
     * the progress dialog on the UI thread.
     */
    private class SaveTask extends AsyncTask<Object, Object, Object>{
        @Override
        protected Object doInBackground(Object... objects) {
            // Saves into a "pictures" folder under the external storage root, and mkdirs creates
            // any missing parent directories.
            File getpath= new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"pictures");
            if (!getpath.exists()){
                getpath.mkdirs();
            }
            // The name comes from the current time in milliseconds, so saves made in different
            // milliseconds do not overwrite each other.
            String finalName=System.currentTimeMillis()+".jpg";
            File file =new File(getpath,finalName);
            try {
                FileOutputStream out=new FileOutputStream(file);
                // Quality 100 keeps the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();

            }finally {
                // The media scanner broadcast makes the new file show up in gallery apps. It runs
                // in finally, so it is sent even when writing failed.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())));
                bitmap.isRecycled();
                Toast.show("图片保存成功");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the UI thread after doInBackground returns, so the dialog opened in
            // savePhoto is dismissed here.
            progressDialog.dismiss();
        }
    }

}
