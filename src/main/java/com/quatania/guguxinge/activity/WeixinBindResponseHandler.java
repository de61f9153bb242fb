/*
 * Updates the two binding buttons, WeChat account and official account, from a binding reply. The
 * button views come from the constructor, so the same handler serves both panels. Each flag equal
 * to 1 disables its button and marks it done; any other value enables it with its step icon. The
 * official-account click listener is replaced on every reply and reads the WeChat flag from that
 * reply.
 */
package com.quatania.guguxinge.activity;

import android.view.View;
import android.widget.TextView;

import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.ui.toast.Toast;
import com.google.gson.Gson;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.Activity02WeixinBind;

class WeixinBindResponseHandler extends SimpleResponseHandler<Activity02WeixinBind> {
    final Activity02Activity activity;
    final TextView bindWxText;
    final TextView bindMpText;

    WeixinBindResponseHandler(final Activity02Activity activity, final TextView bindWxText, final TextView bindMpText) {
        this.activity = activity;
        this.bindWxText = bindWxText;
        this.bindMpText = bindMpText;
    }

    @Override
    public void onSuccess(final Activity02WeixinBind data) {
        if (data != null) {
            // Only 1 counts as bound; any other value, including 0, resets the button to its
            // clickable first-step state.
            if (data.getOpenbinded() == 1) {
                bindWxText.setEnabled(false);
                bindWxText.setText("已绑定微信");
                bindWxText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.activity02_icon_complete, 0, 0, 0);
            } else {
                bindWxText.setEnabled(true);
                bindWxText.setText("绑定微信");
                bindWxText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.activity02_icon_step1, 0, 0, 0);
            }
            if (data.getMpbinded() == 1) {
                bindMpText.setEnabled(false);
                bindMpText.setText("已关注公众号");
                bindMpText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.activity02_icon_complete, 0, 0, 0);
            } else {
                bindMpText.setEnabled(true);
                bindMpText.setText("关注公众号");
                bindMpText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.activity02_icon_step2, 0, 0, 0);
            }
            // The listener keeps this reply's data, so its WeChat check reflects the state at this
            // reply until a later reply replaces the listener.
            bindMpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data.getOpenbinded() == 1) {
                        activity.toBindMp();
                    } else {
                        Toast.show("请先绑定微信");
                    }
                }
            });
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
