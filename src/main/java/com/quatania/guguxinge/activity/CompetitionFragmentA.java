/*
 * Shows a second-level tab bar that swaps two child fragments, CompetitionFragmentAA and
 * CompetitionFragmentAB, in R.id.fragment_content using the same hide-then-add-or-show transaction
 * pattern as its parent. The second tab opens only when the user's membership id equals
 * UserMemberType.bojin; otherwise a confirm dialog leads to MemberWebActivity. Two other controls
 * open a match-search dialog and a notes screen, the latter gated on bojin or huangjin membership.
 * A GIF from assets fills a header sized from the display width. Three public methods let a parent
 * drive the screen by simulating clicks on these controls.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.module.user.UserModule;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.dialog.ConfirmDialogFragment;
import com.quatania.guguxinge.dialog.FootringSearchMemberDialogFragment;
import com.quatania.guguxinge.dialog.MatchMyCompetitionDialog;
import com.quatania.guguxinge.type.UserMemberType;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CompetitionFragmentA extends CBSFragment {

    /**
     * Created on first selection and kept afterwards, so tab switches reuse the same instances.
     */
    private CompetitionFragmentAA competitionFragmentAA;
    private CompetitionFragmentAB competitionFragmentAB;

    private FragmentManager fragmentManager;
    /**
     * Open only inside setFragment and set back to null after commit, so each call starts a fresh
     * transaction.
     */
    private FragmentTransaction transaction;

    private FrameLayout tab1;
    private FrameLayout tab2;
    private TextView tabText1;
    private TextView tabText2;
    private ImageView tabImage1;
    private ImageView tabImage2;
    private GifImageView topgifView;
    private LinearLayout noteView;
    private FrameLayout phoneView;
    /**
     * 0 selects CompetitionFragmentAA and 1 selects CompetitionFragmentAB. The second tab's
     * listener changes it only for bojin members.
     */
    private int tab = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_competition_a, container, false);

        tab1 = v.findViewById(R.id.main_competition_tab_1);
        tab2 = v.findViewById(R.id.main_competition_tab_2);
        tabText1 = v.findViewById(R.id.main_competition_tab_1_text);
        tabText2 = v.findViewById(R.id.main_competition_tab_2_text);
        tabImage1 = v.findViewById(R.id.main_competition_tab_1_image);
        tabImage2 = v.findViewById(R.id.main_competition_tab_2_image);
        phoneView = v.findViewById(R.id.item_phone);
        topgifView = v.findViewById(R.id.item_gif);
        noteView = v.findViewById(R.id.item_member_notes);

        // The child manager keeps the nested fragments tied to this fragment's lifecycle.
        fragmentManager = getChildFragmentManager();

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tab = 0;
                setSelect();
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Membership gate: any other membership id leaves tab unchanged and shows the
                // dialog, so the child currently shown stays in place.
                if (UserModule.getUser().getMembershipid() == UserMemberType.bojin.getValue()) {
                    tab = 1;
                    setSelect();
                } else {
                    ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
                    confirmDialogFragment.setTitle("提示").setContent("请开通【铂金会员】，查看历史比赛").setCancel(true).setsubmitMsg("查看会员权益").setOnConfirmListener(new ConfirmDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(CBSDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Attached to this fragment's child manager under the tag confirm.
                    confirmDialogFragment.show(getChildFragmentManager(), "confirm");
                }
            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "MyCompMatcher1");
                MatchMyCompetitionDialog matchMyCompetitionDialog = new MatchMyCompetitionDialog();
                matchMyCompetitionDialog.setTitle("匹配我的比赛");
                matchMyCompetitionDialog.setOnConfirmListener(new MatchMyCompetitionDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog,String competitionId) {
                        // TextUtils.isEmpty treats null and the empty string alike, and for either
                        // the confirm does nothing and the dialog stays open. Otherwise the dialog
                        // closes and the id is passed as subjectId to
                        // CompetitionMatchMyMatch02Activity.
                        if(!TextUtils.isEmpty(competitionId)) {
                            matchMyCompetitionDialog.dismiss();
                            Intent intent = new Intent(getContext(), CompetitionMatchMyMatch02Activity.class);
                            intent.putExtra("subjectId",competitionId);
                            startActivity(intent);
                        }
                    }
                });
                // Shown on getFragmentManager(), the manager this fragment itself belongs to.
                matchMyCompetitionDialog.show(getFragmentManager(), "MatchMyCompetition");
            }
        });
        try {
            // If the asset cannot be read, the IOException is only logged. Neither the layout
            // params nor the drawable are then applied, so the header keeps its layout size.
            GifDrawable gifFromAssets = new GifDrawable(getCBSActivity().getAssets(), "bg_competition_tomatch.gif");
            float w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // Header height is a quarter of the display width in pixels, giving a 4:1 box; a 1080
            // px wide display gives 270 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)(w/4));
            topgifView.setLayoutParams(params);
            topgifView.setImageDrawable(gifFromAssets);

        } catch (IOException e) {
            e.printStackTrace();
        }

        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users whose membership id is neither bojin nor huangjin get a dialog whose two
                // choices, toHJ and toBJ, both open MemberWebActivity. All others go straight to
                // NotesActivity.
                if( UserModule.getUser().getMembershipid() != UserMemberType.bojin.getValue() &&
                        UserModule.getUser().getMembershipid() != UserMemberType.huangjin.getValue()){
                    FootringSearchMemberDialogFragment gungchicompetitionDialogFragment = new FootringSearchMemberDialogFragment();
                    gungchicompetitionDialogFragment.setTitle("开通会员即可使用赛鸽管家");
                    gungchicompetitionDialogFragment.setOnConfirmListener(new FootringSearchMemberDialogFragment.OnConfirmListener() {
                        @Override
                        public void toHJ(CBSDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MemberWebActivity.class);
                            startActivity(intent);
                        }
                        @Override
                        public void toBJ(CBSDialogFragment dialog) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), MemberWebActivity.class);
                            startActivity(intent);
                        }
                    });
                    gungchicompetitionDialogFragment.show(getCBSActivity().getSupportFragmentManager(), "footring_member");
                }else {
                    Intent intent = new Intent(getActivity(), NotesActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Selects tab 0 on view creation, which adds CompetitionFragmentAA.
        setSelect();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Clears both tabs to the unselected look, then highlights the tab at index tab and swaps the
     * content to match.
     */
    private void setSelect() {
        tabImage1.setVisibility(View.INVISIBLE);
        tabImage2.setVisibility(View.INVISIBLE);
        tabText1.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));
        tabText2.setTextColor(getResources().getColor(R.color.font_gray_9fa3ae));

        if (tab == 0) {
            tabImage1.setVisibility(View.VISIBLE);
            tabText1.setTextColor(getResources().getColor(R.color.font_blue_428de1));
        } else {
            tabImage2.setVisibility(View.VISIBLE);
            tabText2.setTextColor(getResources().getColor(R.color.font_blue_428de1));
        }
        setFragment(tab);
    }

    /**
     * Hides every created child, then adds the chosen one on first use or shows it again. A
     * position other than 0 or 1 commits an empty transaction.
     */
    public void setFragment(int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        switch (position) {
            case 0:
                hideFragment(transaction);
                if (competitionFragmentAA == null) {
                    competitionFragmentAA = new CompetitionFragmentAA();
                    transaction.add(R.id.fragment_content, competitionFragmentAA);
                } else {
                    transaction.show(competitionFragmentAA);
                }
                break;
            case 1:
                hideFragment(transaction);
                if (competitionFragmentAB == null) {
                    competitionFragmentAB = new CompetitionFragmentAB();
                    transaction.add(R.id.fragment_content, competitionFragmentAB);
                } else {
                    transaction.show(competitionFragmentAB);
                }
                break;
        }
        // commitAllowingStateLoss runs even after state has been saved, accepting that the change
        // may be lost on restore.
        transaction.commitAllowingStateLoss();
        transaction = null;
    }

    /**
     * Hides whichever children already exist before the caller shows or adds one.
     */
    private void hideFragment(FragmentTransaction mTransaction) {
        if (competitionFragmentAA != null) {
            mTransaction.hide(competitionFragmentAA);
        }
        if (competitionFragmentAB != null) {
            mTransaction.hide(competitionFragmentAB);
        }
    }

    /**
     * Goes through tab2's click listener, so the bojin membership gate and its dialog apply here
     * too.
     */
    public void toCompetitionHistory(){
        tab2.performClick();
    }
    /**
     * Opens the match dialog as if phoneView were tapped, and its analytics event is logged as
     * well.
     */
    public void toCompetitionMatch(){
        phoneView.performClick();
    }
    /**
     * Returns to the first tab. All three methods need onCreateView to have run, since the views
     * they click are set there.
     */
    public void toCompetitionGoing(){
        tab1.performClick();
    }
}
