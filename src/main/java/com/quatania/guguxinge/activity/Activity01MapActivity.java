/*
 * Shows a map screen with up to seven region markers and a total-count banner, filled from two
 * server calls. onCreate binds the views and calls loadData. loadData sends a HEAD request whose
 * "count" header picks which count view shows, and a second request whose JSON is decoded into a
 * region list. display() then turns that list into visible, staggered, bouncing markers, each
 * opening an organizer list for its region. The region list stays in a field, so onStop can stop
 * the animations and onRestart can rebuild the markers without fetching again.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.application.utils.DelayedTask;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.module.user.ui.network.CBSUserUIRequest;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.ui.toast.Toast;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity01Region;
import com.quatania.guguxinge.type.Activity01RegionType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity01MapActivity extends BaseBindActivity {
    /**
     * Count views: when the server count is at least 2000, countllView is shown and counttvView
     * carries the header text; otherwise only countView is shown.
     */
    private LinearLayout countllView;
    private TextView counttvView;
    private TextView countView;
    private ImageView mapView;
    /**
     * Seven marker slots, where index NN pairs with a region in display() order: 00 DongBei, 01
     * HuaBei, 02 HuaZhong, 03 HuaDong, 04 HuaNan, 05 XiBei, 06 XiNan. Each _ll container has its
     * visibility, animation and click set, and each _tv shows that region's organizer count.
     */
    private RelativeLayout region00_rl;
    private LinearLayout region00_ll;
    private RelativeLayout region01_rl;
    private LinearLayout region01_ll;
    private RelativeLayout region02_rl;
    private LinearLayout region02_ll;
    private RelativeLayout region03_rl;
    private LinearLayout region03_ll;
    private RelativeLayout region04_rl;
    private LinearLayout region04_ll;
    private RelativeLayout region05_rl;
    private LinearLayout region05_ll;
    private RelativeLayout region06_rl;
    private LinearLayout region06_ll;
    private TextView region00_tv;
    private TextView region01_tv;
    private TextView region02_tv;
    private TextView region03_tv;
    private TextView region04_tv;
    private TextView region05_tv;
    private TextView region06_tv;
    /**
     * Stays 0 until a "count" header parses; a header that fails to parse leaves the previous
     * value in place.
     */
    private int count;
    /**
     * Both URL templates take the server host in place of %s through String.format in loadData.
     */
    private String url_count = "%s/activity01/api/v1/activity01applications";
    private String url_region = "%s/activity01/api/v1/activity01regions";

    /**
     * Replaced wholesale by the decoded list on success; display() and, through onRestart, later
     * redraws read whatever list is held here.
     */
    private List<Activity01Region> activity01Regions = new ArrayList<Activity01Region>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_map);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity01MapActivity.this.finish();
            }
        });

        countllView = (LinearLayout) findViewById(R.id.activity01_map_count_ll);
        counttvView = (TextView) findViewById(R.id.activity01_map_count_tv);
        countView = (TextView) findViewById(R.id.activity01_map_count);

        mapView = (ImageView) findViewById(R.id.activity01_map_map);

        region00_ll = (LinearLayout) findViewById(R.id.region00_ll);
        region01_ll = (LinearLayout) findViewById(R.id.region01_ll);
        region02_ll = (LinearLayout) findViewById(R.id.region02_ll);
        region03_ll = (LinearLayout) findViewById(R.id.region03_ll);
        region04_ll = (LinearLayout) findViewById(R.id.region04_ll);
        region05_ll = (LinearLayout) findViewById(R.id.region05_ll);
        region06_ll = (LinearLayout) findViewById(R.id.region06_ll);

        region00_rl = (RelativeLayout) findViewById(R.id.region00_rl);
        region01_rl = (RelativeLayout) findViewById(R.id.region01_rl);
        region02_rl = (RelativeLayout) findViewById(R.id.region02_rl);
        region03_rl = (RelativeLayout) findViewById(R.id.region03_rl);
        region04_rl = (RelativeLayout) findViewById(R.id.region04_rl);
        region05_rl = (RelativeLayout) findViewById(R.id.region05_rl);
        region06_rl = (RelativeLayout) findViewById(R.id.region06_rl);

        region00_tv = (TextView) findViewById(R.id.region00_tv);
        region01_tv = (TextView) findViewById(R.id.region01_tv);
        region02_tv = (TextView) findViewById(R.id.region02_tv);
        region03_tv = (TextView) findViewById(R.id.region03_tv);
        region04_tv = (TextView) findViewById(R.id.region04_tv);
        region05_tv = (TextView) findViewById(R.id.region05_tv);
        region06_tv = (TextView) findViewById(R.id.region06_tv);

        // Views must be bound before loadData, because both response handlers write into them.
        loadData();
    }

    private void loadData() {
        // The UI variant of the request is given this activity, while the region request is not.
        // head() asks for headers only, because only the "count" header is read.
        Request request = new CBSUserUIRequest(Activity01MapActivity.this, String.format(url_count, Global.getServerHost()));
        request.head();
        request.setResponseHandler(new ResponseHandler() {

            @Override
            public void onResponse(Response response) {
                // If the header is absent or not numeric, parseInt throws NumberFormatException,
                // which is caught. The branch below then runs on the old count. For example,
                // "2500" shows countllView with text "2500", and "1999" shows countView.
                String countStr = response.getHeader("count");// 总数
                try {
                    count = Integer.parseInt(countStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (count >= 2000) {
                    countllView.setVisibility(View.VISIBLE);
                    countView.setVisibility(View.GONE);
                    counttvView.setText(countStr);
                } else {
                    countllView.setVisibility(View.GONE);
                    countView.setVisibility(View.VISIBLE);
                }
            }

            // Errors are ignored here, so both count views keep whatever visibility the layout
            // gives them.
            @Override
            public void onException(Request request, Exception exception) {
            }
        });

        // The two requests are sent one after the other without waiting, so their responses may
        // arrive in either order; each handler touches only its own views.
        Global.getHttpClient().send(request);

        Request request_region = new CBSUserRequest(String.format(url_region, Global.getServerHost()));
        // The anonymous TypeToken subclass carries the generic type List<Activity01Region> to
        // Gson, so onSuccess receives a typed list.
        request_region.setDecoder(new GsonDecoder(new TypeToken<List<Activity01Region>>() {
        }.getType()));
        request_region.setResponseHandler(new SimpleResponseHandler<List<Activity01Region>>() {

            @Override
            public void onSuccess(List<Activity01Region> t) {
                // A null result leaves the previous list and the markers as they were.
                if (t != null) {
                    activity01Regions.clear();
                    activity01Regions = t;
                    display();
                }
            }

            @Override
            public void onFailure(int failureCode, String failureMsg) {
                // Failure reports and exceptions both end in the same toast, and the markers stay
                // as they were.
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception exception) {
                // The superclass handling runs first, then the toast is shown.
                super.onException(request, exception);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(request_region);
    }

    private void display() {
        // All seven markers are hidden and their animations cleared, so only the regions in the
        // current list reappear. A region missing from a new response stays GONE.
        hideAll();
        cleanAll();
        // 显示
        int i = 0;
        for (final Activity01Region region : activity01Regions) {
            // A region code that matches none of the seven types is skipped and does not advance
            // i. A repeated code rewrites the same slot, and i advances again.
            if (region.getRegion() == Activity01RegionType.DongBei.getValue()) {// 东北
                region00_tv.setText(region.getOrganizercount() + "");
                region00_ll.setVisibility(View.VISIBLE);
                setAnimation(region00_ll, (i++ % 7) * 100 + 100);
                region00_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs an Umeng analytics event before the organizer list opens; every
                        // marker sends the same event name.
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        // The listener captures this loop's region through the final loop
                        // variable, so each marker passes its own region code as the "region"
                        // extra.
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.HuaBei.getValue()) {// 华北
                region01_tv.setText(region.getOrganizercount() + "");
                region01_ll.setVisibility(View.VISIBLE);
                setAnimation(region01_ll, (i++ % 7) * 100 + 100);
                region01_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.HuaZhong.getValue()) {// 华中
                region02_tv.setText(region.getOrganizercount() + "");
                region02_ll.setVisibility(View.VISIBLE);
                setAnimation(region02_ll, (i++ % 7) * 100 + 100);
                region02_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.HuaDong.getValue()) {// 华东
                region03_tv.setText(region.getOrganizercount() + "");
                region03_ll.setVisibility(View.VISIBLE);
                setAnimation(region03_ll, (i++ % 7) * 100 + 100);
                region03_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.HuaNan.getValue()) {// 华南
                region04_tv.setText(region.getOrganizercount() + "");
                region04_ll.setVisibility(View.VISIBLE);
                setAnimation(region04_ll, (i++ % 7) * 100 + 100);
                region04_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.XiBei.getValue()) {// 西北
                region05_tv.setText(region.getOrganizercount() + "");
                region05_ll.setVisibility(View.VISIBLE);
                setAnimation(region05_ll, (i++ % 7) * 100 + 100);
                region05_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            } else if (region.getRegion() == Activity01RegionType.XiNan.getValue()) {// 西南
                region06_tv.setText(region.getOrganizercount() + "");
                region06_ll.setVisibility(View.VISIBLE);
                setAnimation(region06_ll, (i++ % 7) * 100 + 100);
                region06_ll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity01MapActivity.this, "Activity01Organizers"); // 友盟统计
                        Intent intent = new Intent(Activity01MapActivity.this, Activity01OrganizerListActivity.class);
                        intent.putExtra("region", region.getRegion());
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * <p>
     * 全部不显示
     * 
     */
    private void hideAll() {
        region00_ll.setVisibility(View.GONE);
        region01_ll.setVisibility(View.GONE);
        region02_ll.setVisibility(View.GONE);
        region03_ll.setVisibility(View.GONE);
        region04_ll.setVisibility(View.GONE);
        region05_ll.setVisibility(View.GONE);
        region06_ll.setVisibility(View.GONE);
    }

    /**
     * <p>
     * 全部停止动画
     * 
     */
    private void cleanAll() {
        // Each _ll must have at least two children, since getChildAt returns null past the end and
        // the call would then throw. The first-child animation started by setAnimation is cleared
        // here, and so is any on the second child.
        region00_ll.getChildAt(0).clearAnimation();
        region01_ll.getChildAt(0).clearAnimation();
        region02_ll.getChildAt(0).clearAnimation();
        region03_ll.getChildAt(0).clearAnimation();
        region04_ll.getChildAt(0).clearAnimation();
        region05_ll.getChildAt(0).clearAnimation();
        region06_ll.getChildAt(0).clearAnimation();

        region00_ll.getChildAt(1).clearAnimation();
        region01_ll.getChildAt(1).clearAnimation();
        region02_ll.getChildAt(1).clearAnimation();
        region03_ll.getChildAt(1).clearAnimation();
        region04_ll.getChildAt(1).clearAnimation();
        region05_ll.getChildAt(1).clearAnimation();
        region06_ll.getChildAt(1).clearAnimation();
    }

    /**
     * <p>
     * 延时启动第一个子视图的上下移动动画
     * 
     * @param view
     * @param time
     */
    private void setAnimation(final ViewGroup view, long time) {
        // Moves the first child from 0 to -50 pixels on the y axis over 1000 ms with deceleration.
        // A repeat count of -1 (Animation.INFINITE) with REVERSE mode makes it bob up and back
        // down endlessly.
        final TranslateAnimation ta = new TranslateAnimation(0f, 0f, 0f, -50f); // 位移
        ta.setDuration(1000);
        ta.setInterpolator(new DecelerateInterpolator());
        ta.setRepeatCount(-1);
        ta.setRepeatMode(TranslateAnimation.REVERSE);

        final ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f); // 缩放
        sa.setDuration(1000);
        sa.setInterpolator(new DecelerateInterpolator());
        sa.setRepeatCount(-1);
        sa.setRepeatMode(ScaleAnimation.REVERSE);

        // The start is handed to doDelayed with time as the argument, which is what staggers the
        // markers set up in display(); the animation objects are built here, before that call.
        doDelayed(new DelayedTask() {

            @Override
            public void doDelayed(Bundle bundle) {
                // Only child 0 is animated, and the same TranslateAnimation instance ta is started
                // on it.
                view.getChildAt(0).startAnimation(ta);

            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopped screens drop their running animations; hideAll is not called, so visibility is
        // kept until display() runs again.
        cleanAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the held list without a new request. If the region request has not returned
        // yet, the list is still empty and every marker stays hidden.
        display();
    }
}
