/*
 * Turns the Published-stage user status reply into the bottom message and the visibility of the
 * WeChat bind row on Activity02Activity. It writes through the activity's package-private status3
 * fields, so those must have been looked up in display's Published branch first. Status 1 hides
 * the bind row, and 2 and 3 show it. Any other value, or a null body, leaves the views as they
 * were.
 */
package com.quatania.guguxinge.activity;

import android.view.View;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.quatania.guguxinge.entry.Activity02UserStatus;

class Status3UserStatusHandler extends SimpleResponseHandler<Activity02UserStatus> {

    final Activity02Activity activity;

    Status3UserStatusHandler(final Activity02Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Activity02UserStatus data) {
        if (data != null) {
            if (data.getStatus() == 1) {
                activity.status3BottomText.setText("您没有报名，下次一定要记得来参加活动哦！");
                activity.status3BindWxContainer.setVisibility(View.GONE);
            } else if (data.getStatus() == 2) {
                activity.status3BottomText.setText("绑定微信并关注“云翼鸽友”微信公众号，\n若进入获奖名单，即可领取微信红包！");
                activity.status3BindWxContainer.setVisibility(View.VISIBLE);
            } else if (data.getStatus() == 3) {
                activity.status3BottomText.setText("绑定成功，请等待公布分钱名单！");
                activity.status3BindWxContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String content) {
        // Any exception while parsing the error JSON or reading its message falls back to the
        // generic failure toast.
        try {
            Toast.show(new Gson().fromJson(content, ErrorResponse.class).getErrorMsg());
        } catch (Exception e) {
            Toast.show("获取数据失败,请稍后再试");
        }
    }

    @Override
    public void onException(Request request, Exception e) {
        super.onException(request, e);
        Toast.show("获取数据失败,请稍后再试");
    }
}
