/*
 * Builds a full-screen membership offer dialog whose icon, prices, duration text and colors come
 * from chained setters called before it is shown. onCreateView reads every setting once while it
 * builds the view, so later changes are not reflected on screen. Tapping submit only hands the
 * dialog to OnConfirmListener, which decides whether to dismiss it, while tapping the root area
 * dismisses it directly. onStart stretches the window to fill the screen.
 */
package com.quatania.guguxinge.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.quatania.guguxinge.R;

public class MemberDialogFragment extends CBSDialogFragment {
   
    /**
     * Theme value that switches the dialog to the alternate icon, button art and accent color.
     */
    public static final String Bojin = "bojin";

    /**
     * Null by default, and then submit does nothing.
     */
    private OnConfirmListener onConfirmListener;

    //主题风格
    private String theme = "";
    //原价
    private String originPrice = "";
    //会员价
    private String price = "";
    //时长描述
    private String timeDesc = "";
    //原价是否显示
    private boolean originVisible = true;
    //原价是否设置删除线
    private boolean originStrikeout = false;
    //原价描述
    private String originDesc = "";

    /**
     * Each setter returns this, so a caller can chain them before show.
     */
    public MemberDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public MemberDialogFragment setTheme(String theme) {
        this.theme = theme;
        return this;
    }

    public MemberDialogFragment setOriginPrice(String originPrice) {
        this.originPrice = originPrice;
        return this;
    }

    public MemberDialogFragment setPrice(String price) {
        this.price = price;
        return this;
    }

    public MemberDialogFragment setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
        return this;
    }

    public MemberDialogFragment setOriginVisible(boolean originVisible) {
        this.originVisible = originVisible;
        return this;
    }

    public MemberDialogFragment setOriginStrikeout(boolean originStrikeout) {
        this.originStrikeout = originStrikeout;
        return this;
    }

    public MemberDialogFragment setOriginDesc(String originDesc) {
        this.originDesc = originDesc;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the platform title bar, so only the inflated layout is shown.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.dialog_member, container, false);
        TextView originPriceView = root.findViewById(R.id.dialog_originprice);
        TextView submitView = root.findViewById(R.id.dialog_sumbit);
        ImageView iconView = root.findViewById(R.id.dialog_member_icon);
        TextView priceView = root.findViewById(R.id.dialog_member_price);
        TextView priceUnitView = root.findViewById(R.id.dialog_member_priceunit);
        TextView timeView = root.findViewById(R.id.dialog_member_time);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after confirm; the listener receives it and must dismiss
                // it if needed.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm(MemberDialogFragment.this);
                }
            }
        });

        //点击其他地方关闭弹窗
        root.findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberDialogFragment.this.dismiss();
            }
        });

        //原价删除线
        if (originStrikeout) {
            originPriceView.getPaint().setAntiAlias(true);
            // setFlags replaces the whole flag set, so the paint ends up with exactly
            // anti-aliasing and strike-through.
            originPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        //设置原价描述
        if (!TextUtils.isEmpty(originDesc)) {
            // An empty originDesc keeps whatever text the layout already holds.
            originPriceView.setText(originDesc);
        }

        //铂金主题
        if (theme.equals(Bojin)) {
            // Only an exact, case-sensitive match with Bojin reaches this branch; the default
            // empty theme keeps the layout's own look.
            iconView.setImageResource(R.mipmap.bg_member_panel_bj);
            // One accent color is shared by the price unit, the time text and the submit button.
            priceUnitView.setTextColor(Color.parseColor("#FF2B9FC5"));
            timeView.setTextColor(Color.parseColor("#FF2B9FC5"));
            submitView.setTextColor(Color.parseColor("#FF2B9FC5"));
            submitView.setBackgroundResource(R.mipmap.bg_member_button_bj);
        }

        // price is always written, so the default empty string clears the layout's text; timeDesc
        // below is written only when it is non-empty.
        priceView.setText(price);
        if (!TextUtils.isEmpty(timeDesc)) {
            timeView.setText(timeDesc);
        }
        // INVISIBLE rather than GONE keeps the original price's space, so the rest of the layout
        // does not shift.
        originPriceView.setVisibility(originVisible ? View.VISIBLE : View.INVISIBLE);

        return root;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Delegates unchanged to the base show.
        return super.show(transaction, tag);
    }

    /**
     * 设置对话框全屏
     */
    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then; setting both dimensions
        // to MATCH_PARENT makes the window cover the screen.
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Implemented by the caller to act on submit; it receives the dialog so it can dismiss it.
     */
    public interface OnConfirmListener {
        void onConfirm(CBSDialogFragment dialog);
    }
}
