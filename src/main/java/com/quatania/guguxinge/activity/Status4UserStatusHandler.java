/*
 * Turns the Handed-stage user status reply into the bottom message and the visibility of the
 * WeChat bind row on Activity02Activity, through its package-private status4 fields. Those fields
 * exist only after display has taken the Handed branch. Status 1 hides the bind row, and 2 to 4
 * show it with their own messages. Other values or a null body change nothing.
 */
package com.quatania.guguxinge.activity;

import android.view.View;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.quatania.guguxinge.entry.Activity02UserStatus;

class Status4UserStatusHandler extends SimpleResponseHandler<Activity02UserStatus> {

    final Activity02Activity activity;

    Status4UserStatusHandler(final Activity02Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Activity02UserStatus data) {
        if (data != null) {
            if (data.getStatus() == 1) {
                activity.status4BottomText.setText("您没有报名，下次一定要记得来参加活动哦！");
                activity.status4BindWxContainer.setVisibility(View.GONE);
            } else if (data.getStatus() == 2) {
                activity.status4BottomText.setText("很遗憾未进入分钱名单，下次活动加油！");
                activity.status4BindWxContainer.setVisibility(View.VISIBLE);
            } else if (data.getStatus() == 3) {
                activity.status4BottomText.setText("奖励即将发放，尽快绑定微信并\n关注“云翼鸽友”微信公众号，等待红包发放！");
                activity.status4BindWxContainer.setVisibility(View.VISIBLE);
            } else if (data.getStatus() == 4) {
                activity.status4BottomText.setText("红包即将发放，坐等分钱！");
                activity.status4BindWxContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, String content) {
        // Parsing the server's error body can throw, and any exception here falls back to the
        // generic toast.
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
