/*
 * Shows a membership prompt sized from the screen width, with two actions, toHJ and toBJ, passed
 * to OnConfirmListener, plus a close control that dismisses it. In the probation case, set either
 * through setProbation or reported later by the server, it swaps the background image and hides
 * the HJ action frame. onCreateView wires the views first and only then calls loadProbation, whose
 * response handler updates bgView and hjframeLayout.
 */
package com.quatania.guguxinge.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.entry.ProbationMemberShip;
import com.quatania.guguxinge.type.UserMemberType;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

public class FootringSearchMemberDialogFragment extends CBSDialogFragment {

    public interface OnConfirmListener {
        void toBJ(CBSDialogFragment dialog);
        void toHJ(CBSDialogFragment dialog);
    }

    /**
     * Format pattern whose %s receives the server host from Global in loadProbation.
     */
    private String url_probation = "%s/membership/api/v1/probationmembership";

    private String title;

    private OnConfirmListener onConfirmListener;

    private Button submitView;
    private Button cancelView;
    private TextView titleView;
    private ImageView bgView;
    private FrameLayout hjframeLayout;
    /**
     * Must be set before the view is built; true applies the probation look at once, without
     * waiting for the request.
     */
    private boolean isProbation = false;

    public FootringSearchMemberDialogFragment setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public FootringSearchMemberDialogFragment setTitle(String title){
        this.title = title;
        return this;
    }

    public FootringSearchMemberDialogFragment setProbation(boolean isProbation){
        this.isProbation = isProbation;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFrame);
    }

    /**
     * 创建View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_footring_search_member, container, false);

        RelativeLayout dialog_root = (RelativeLayout)view.findViewById(R.id.dialog_root);
        float screenwidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Height is 23/30 of the screen width less a 30 dp margin on each side: with a 1080 px
        // screen and 30 dp at 90 px, (1080 - 180) / 30 = 30 and the height is 690 px; the product
        // is truncated to int.
        screenwidth = (screenwidth - CommonUtil.dip2px(getContext(),30) * 2)/30;
        LinearLayout.LayoutParams LayoutParams1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenwidth * 23));
        dialog_root.setLayoutParams(LayoutParams1);

        titleView = (TextView) view.findViewById(R.id.dialog_title);

        hjframeLayout = (FrameLayout) view.findViewById(R.id.dialog_confirm_hj_fl);

        bgView =  (ImageView) view.findViewById(R.id.dialog_bg);

        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.dialog_confirm_hj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both action buttons skip the call when no listener was set.
                if(onConfirmListener != null){
                    onConfirmListener.toHJ(FootringSearchMemberDialogFragment.this);
                }
            }
        });

        view.findViewById(R.id.dialog_confirm_bj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onConfirmListener != null){
                    onConfirmListener.toBJ(FootringSearchMemberDialogFragment.this);
                }
            }
        });

        // Same change as the server-driven case in loadProbation; nothing here undoes it, so a
        // later response can only switch to the probation look, never back.
        if(isProbation){
            bgView.setImageResource(R.mipmap.ic_footringsearch_member_tip_probation);
            hjframeLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        // Runs after bgView and hjframeLayout are assigned, since the response handler writes to
        // both.
        loadProbation();
        return view;
    }

    //加载试用会员信息
    private void loadProbation(){
        // Requests the probation record for the current host and decodes the body into
        // ProbationMemberShip with Gson, using a TypeToken to hand the decoder the target type.
        Request request = new CBSUserRequest(String.format(url_probation, Global.getServerHost()));
        request.setDecoder(new GsonDecoder(new TypeToken<ProbationMemberShip>(){}.getType()));
        request.setResponseHandler(new SimpleResponseHandler<ProbationMemberShip>(){
            @Override
            public void onSuccess(ProbationMemberShip probationMembership){
                // Applies the probation look only when a record came back, the logged-in user's
                // membership id matches the dazhong type, and both isprobation and
                // membershipprobation equal 1; any other value leaves the dialog as built.
                if(probationMembership!=null&&UserModule.getUser().getMembershipid()==UserMemberType.dazhong.getValue()){
                    if(probationMembership.getIsprobation()==1&&probationMembership.getMembershipprobation()==1){
                        bgView.setImageResource(R.mipmap.ic_footringsearch_member_tip_probation);
                        hjframeLayout.setVisibility(View.GONE);
                    }
                }
            }

            // Failures are ignored, so the dialog keeps whatever look it already has.
            @Override
            public void onFailure(int i, String s) {

            }

            @Override
            public void onException(Request request, Exception e) {
                // Exceptions go to the base handler's default behaviour.
                super.onException(request, e);
            }
        });
        Global.getHttpClient().send(request);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow();
    }
}
