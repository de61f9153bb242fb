/*
 * Shows the first-run consent dialog: a text with two tappable titles, an agree button and a
 * decline button. Taps on the titles and on agree go to the OnConfirmListener set through the
 * chained setter. Decline goes to the inherited onCancelListener. The dialog never dismisses
 * itself, so the listeners decide what happens next. The back key and outside taps are blocked,
 * and onStart stretches the window to fill the screen.
 */
package com.quatania.guguxinge.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class PolicyDialogFragment extends CBSDialogFragment {

    /**
     * Each callback receives this dialog so the handler can dismiss it or leave it open.
     */
    public interface OnConfirmListener {

        //点击同意按钮监听事件
        void onConfirm(CBSDialogFragment dialog);

        //点击查看协议监听事件
        void toAgreement(CBSDialogFragment dialog);

        //点击查看政策监听事件
        void toPolicy(CBSDialogFragment dialog);
    }

    private Button cancelView;
    private Button submitView;

    private OnConfirmListener onConfirmListener;

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog.
     */
    public PolicyDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set in onCreate, before the dialog is built, so the no-title frame takes
        // effect.
        super.onCreate(savedInstanceState);
        //设置Dialog主体样式
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dialog_policy, container, false);

        TextView contentView = rootView.findViewById(R.id.dialog_confirm_content);
        contentView.setText("感谢您使用咕咕信鸽！\n在您使用咕咕信鸽服务前，请认真阅读");
        // Both titles sit in one string so each can carry its own span.
        SpannableString spanString = new SpannableString("《用户服务协议》和《隐私政策》");

        //设置超链接点击事件
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onConfirmListener.toAgreement(PolicyDialogFragment.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置超链接字体颜色
                ds.setColor(getResources().getColor(R.color.font_blue_428de1));
                //去掉下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Indices 0 to 8, end exclusive, cover the eight characters of 《用户服务协议》 including its
        // brackets.
        spanString.setSpan(clickableSpan1, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onConfirmListener.toPolicy(PolicyDialogFragment.this);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置超链接字体颜色
                ds.setColor(getResources().getColor(R.color.font_blue_428de1));
                //去掉下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Index 8 is the joining 和 and stays plain; 9 to 15 covers 《隐私政策》, the last six
        // characters.
        spanString.setSpan(clickableSpan2, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.append(spanString);
        contentView.append("的全部内容，包括但不限于：为了向您提供即时通讯、比赛提醒等服务，我们需要收集您的设备信息；我们会基于您的位置信息为您提供更好的赛事天气服务。\n如果您同意全部协议内容，请点击“同意”开始使用我们的产品和服务！");
        // Without LinkMovementMethod the spans would draw but taps would not reach their onClick.
        // The transparent highlight keeps a tapped title from getting a coloured background.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(getResources().getColor(R.color.transparent));

        cancelView = (Button) rootView.findViewById(R.id.dialog_confirm_cancel);
        submitView = (Button) rootView.findViewById(R.id.dialog_confirm_submit);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onClick(PolicyDialogFragment.this);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmListener.onConfirm(PolicyDialogFragment.this);
            }
        });

        //屏蔽返回键，不能取消该对话框
        if (getDialog() != null) {
            // Consuming KEYCODE_BACK keeps the back key from closing the dialog; all other keys
            // pass through.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        // Also keeps a tap outside the window from cancelling the dialog.
        setCancelable(false);

        return rootView;
    }

    /**
     * Re-enables both buttons before each show, then returns the result of the base show.
     */
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        //强制设置按钮为可用
        submitView.setEnabled(true);
        cancelView.setEnabled(true);
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog window exists by then; MATCH_PARENT in both
        // directions makes it cover the screen.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }
}
