/*
 * Shows a map screen for activity 02 with one marker per region that the server returns. Each
 * marker shows that region's organizer count and bobs up and down. onCreate binds the views and
 * calls loadData, which sends two independent requests: a HEAD request whose count header is
 * stored in count, and a GET of the region list that is cached in activity02Regions and drawn by
 * display. display first resets all seven markers, so onRestart can call it again with the cached
 * list after onStop has cleared the animations. Tapping a visible marker logs an analytics event
 * and opens the organizer list for that region id.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.quatania.guguxinge.entry.Activity02Region;
import com.quatania.guguxinge.type.Activity02RegionType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Activity02MapActivity extends BaseBindActivity {
    private ImageView mapView;
    private TextView countView;
    private LinearLayout countllView;
    private TextView counttvView;

    private int count;//活动报名人数
    /**
     * Format template whose %s is filled with Global.getServerHost() in loadData; it is queried
     * with HEAD, so only the count response header is read.
     */
    private String url_count = "%s/activity02/api/v1/activity02application/usercount";
    private String url_region = "%s/activity02/api/v1/activity02regions";

    /**
     * Last region list received from the server; it is replaced on each successful load and reused
     * by display when the screen restarts.
     */
    private List<Activity02Region> activity02Regions = new ArrayList<>();

    /**
     * Marker containers for the seven regions, 00 to 06 in the order DongBei, HuaBei, HuaZhong,
     * HuaDong, HuaNan, XiBei, XiNan as matched in display. Each needs at least two children,
     * because cleanAll reads children 0 and 1.
     */
    private LinearLayout region00_ll;
    private LinearLayout region01_ll;
    private LinearLayout region02_ll;
    private LinearLayout region03_ll;
    private LinearLayout region04_ll;
    private LinearLayout region05_ll;
    private LinearLayout region06_ll;

    private RelativeLayout region00_rl;
    private RelativeLayout region01_rl;
    private RelativeLayout region02_rl;
    private RelativeLayout region03_rl;
    private RelativeLayout region04_rl;
    private RelativeLayout region05_rl;
    private RelativeLayout region06_rl;

    /**
     * Labels inside each marker that show the region's organizer count.
     */
    private TextView region00_tv;
    private TextView region01_tv;
    private TextView region02_tv;
    private TextView region03_tv;
    private TextView region04_tv;
    private TextView region05_tv;
    private TextView region06_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity01_map);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

        // Network loading happens once here; onRestart redraws from the cached list without
        // fetching again.
        loadData();
    }

    private void loadData() {
        // HEAD request: no body is decoded, and the total comes from the count response header.
        Request request = new CBSUserUIRequest(this, String.format(url_count, Global.getServerHost()));
        request.head();
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onResponse(Response response) {
                // A missing or non-numeric header makes parseInt throw NumberFormatException. The
                // exception is caught, so count keeps its previous value (0 on the first load).
                String count = response.getHeader("count");
                try {
                    Activity02MapActivity.this.count = Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Request request, Exception e) {

            }
        });
        Global.getHttpClient().send(request);

        // Sent right after the first request without waiting for it, so the two responses may
        // arrive in either order; display does not read count.
        Request activityinfoRequest = new CBSUserRequest(String.format(url_region, Global.getServerHost()));
        // Gson decodes the body as a JSON array into List<Activity02Region>; the anonymous
        // TypeToken subclass keeps the generic element type available at runtime.
        activityinfoRequest.setDecoder(new GsonDecoder(new TypeToken<List<Activity02Region>>() {
        }.getType()));
        activityinfoRequest.setResponseHandler(new SimpleResponseHandler<List<Activity02Region>>() {
            @Override
            public void onSuccess(List<Activity02Region> activity02Regions) {
                // A null decoded list leaves the current list and markers untouched.
                if (activity02Regions != null) {
                    // The old list object is emptied, then the field refers to the list the
                    // decoder returned.
                    Activity02MapActivity.this.activity02Regions.clear();
                    Activity02MapActivity.this.activity02Regions = activity02Regions;
                    display();
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                Toast.show("获取数据失败");
            }

            @Override
            public void onException(Request request, Exception e) {
                super.onException(request, e);
                Toast.show("获取数据失败");
            }
        });
        Global.getHttpClient().send(activityinfoRequest);
    }

    /**
     * Rebuilds the markers from activity02Regions. All seven are hidden and their animations
     * cleared, then each region whose id matches one of the seven types shows its marker. index
     * counts only matched regions and sets each animation's start delay, so markers start bobbing
     * one after another in list order, not map order. Ids that match no type are skipped without
     * advancing index.
     */
    private void display() {
        hideAll();
        cleanAll();

        int index = 0;
        for (Activity02Region region : activity02Regions) {
            // Each branch follows the same pattern for its own panel: set the count text, make it
            // visible, start its animation and replace its click listener. The continue skips the
            // remaining id checks.
            if (region.getId() == Activity02RegionType.DongBei.getValue()) {//东北
                region00_tv.setText(region.getOrganizercount() + "");
                region00_ll.setVisibility(View.VISIBLE);
                // Delay is index % 7 * 100 + 100: the first matched region waits 100, the third
                // 300, the seventh 700, and an eighth would wrap back to 100.
                setAnimation(region00_ll, index % 7 * 100 + 100);
                index += 1;

                region00_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        // The listener captures this loop pass's region, so the extra carries this
                        // panel's region id.
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.HuaBei.getValue()) {//华北
                region01_tv.setText(region.getOrganizercount() + "");
                region01_ll.setVisibility(View.VISIBLE);
                setAnimation(region01_ll, index % 7 * 100 + 100);
                index += 1;
                region01_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.HuaZhong.getValue()) {//华中
                region02_tv.setText(region.getOrganizercount() + "");
                region02_ll.setVisibility(View.VISIBLE);
                setAnimation(region02_ll, index % 7 * 100 + 100);
                index += 1;
                region02_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.HuaDong.getValue()) {//华东
                region03_tv.setText(region.getOrganizercount() + "");
                region03_ll.setVisibility(View.VISIBLE);
                setAnimation(region03_ll, index % 7 * 100 + 100);
                index += 1;
                region03_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.HuaNan.getValue()) {//华南
                region04_tv.setText(region.getOrganizercount() + "");
                region04_ll.setVisibility(View.VISIBLE);
                setAnimation(region04_ll, index % 7 * 100 + 100);
                index += 1;
                region04_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.XiBei.getValue()) {//西北
                region05_tv.setText(region.getOrganizercount() + "");
                region05_ll.setVisibility(View.VISIBLE);
                setAnimation(region05_ll, index % 7 * 100 + 100);
                index += 1;
                region05_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
            if (region.getId() == Activity02RegionType.XiNan.getValue()) {//西南
                region06_tv.setText(region.getOrganizercount() + "");
                region06_ll.setVisibility(View.VISIBLE);
                setAnimation(region06_ll, index % 7 * 100 + 100);
                index += 1;
                region06_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(Activity02MapActivity.this, "Activity02OrganizersChoose");
                        Intent intent = new Intent(Activity02MapActivity.this, Activity02OrganizerListActivity.class);
                        intent.putExtra("region", region.getId());
                        startActivity(intent);
                    }
                });
                continue;
            }
        }
    }

    /**
     * Sets every marker to GONE so regions absent from the latest list disappear; display then
     * shows only the regions present.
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
     * Clears animations on the first two children of each marker, which covers child 0 that
     * setAnimation animates. It runs at the start of each display and again in onStop.
     */
    private void cleanAll() {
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
     * Builds an endless 1000 ms translate that moves the marker's first child from its place up to
     * 50 pixels higher, slowing as it goes. It starts the animation on that child after the given
     * delay through doDelayed. The container itself is not animated.
     */
    private void setAnimation(final ViewGroup view, long delay) {
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -50);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        // INFINITE with REVERSE makes every second cycle run back down, giving continuous up and
        // down motion.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        ScaleAnimation fadeanimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fadeanimation.setDuration(1000);
        fadeanimation.setInterpolator(new DecelerateInterpolator());
        fadeanimation.setRepeatCount(Animation.INFINITE);
        fadeanimation.setRepeatMode(Animation.REVERSE);
        // The task captures view and animation as finals and starts the animation when doDelayed
        // runs it.
        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle bundle) {
                view.getChildAt(0).startAnimation(animation);
            }
        }, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the running marker animations while the screen is stopped; onRestart starts them
        // again through display.
        cleanAll();
    }

    /**
     * 页面重新显示时重新设置动画效果
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws from the cached activity02Regions, giving each marker a fresh animation and
        // delay; no network request is made.
        display();
    }
}
