/*
 * Hosts a two-tab screen whose tab bar swaps two child fragments, CompetitionFragmentA and
 * CompetitionFragmentB, inside R.id.fragment_content through the child fragment manager. A tab
 * click stores its index in tab. setSelect then restyles the bar and calls setFragment, which
 * hides every created child and adds or shows the chosen one in a single transaction. A dot view
 * on the second tab follows whether ShitModule holds a Competition_Watch record. onResume and
 * onHiddenChanged refresh that dot, and clicking the tab clears it. The view also runs a delayed
 * tip, opens a chain of two dialogs, and on resume may jump to the matching-success screen.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSDialogFragment;
import com.renvivex.application.activity.CBSFragment;
import com.renvivex.application.utils.DelayedTask;
import com.renvivex.module.shit.ShitModule;
import com.renvivex.module.user.UserModule;
import com.renvivex.runtimecache.RuntimeCache;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.activityh5.MemberWebActivity;
import com.quatania.guguxinge.cache.AddPhoneNumCache;
import com.quatania.guguxinge.cache.MatchingCache;
import com.quatania.guguxinge.dialog.WxPushTipDialogFragment;
import com.quatania.guguxinge.dialog.WxpushTipMemberDialogFragment;
import com.quatania.guguxinge.type.ShitType;
import com.quatania.guguxinge.utils.ProjectGlobal;
import com.umeng.analytics.MobclickAgent;

public class CompetitionFragment extends CBSFragment {

    /**
     * Child fragments are created lazily on first selection and kept, so switching tabs hides and
     * shows the same instances instead of recreating them.
     */
    private CompetitionFragmentA competitionFragmentA;
    private CompetitionFragmentB competitionFragmentB;
    private FragmentManager fragmentManager;
    /**
     * Holds an open transaction only during setFragment. It is reset to null after each commit,
     * because a committed transaction cannot be committed again, so the next call begins a new
     * one.
     */
    private FragmentTransaction transaction;

    private FrameLayout tab1;
    private FrameLayout tab2;
    private TextView tabText1;
    private TextView tabText2;
    private ImageView tabImage1;
    private ImageView tabImage2;
    private ImageView tab2PointView;
    /**
     * Selected tab index: 0 shows CompetitionFragmentA and 1 shows CompetitionFragmentB. The tab
     * click listeners set it before setSelect reads it.
     */
    private int tab = 0;

    private ImageView tipView;
    private RuntimeCache runtimeCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so it already exists when the delayed task scheduled in onCreateView
        // reads it.
        runtimeCache = new RuntimeCache(getContext(), "tip");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_competition, container, false);

        tab1 = v.findViewById(R.id.main_competition_tab_1);
        tab2 = v.findViewById(R.id.main_competition_tab_2);
        tabText1 = v.findViewById(R.id.main_competition_tab_1_text);
        tabText2 = v.findViewById(R.id.main_competition_tab_2_text);
        tabImage1 = v.findViewById(R.id.main_competition_tab_1_image);
        tabImage2 = v.findViewById(R.id.main_competition_tab_2_image);

        tab2PointView = v.findViewById(R.id.main_competition_tab_2_point);
        tipView = v.findViewById(R.id.main_competition_phone_tip);

        // Pads the root by the top system inset so content starts below it. Consuming the insets
        // stops descendants from applying them a second time.
        v.findViewById(R.id.root).setOnApplyWindowInsetsListener((vi,insets)->
        {
            vi.setPadding(0,insets.getSystemWindowInsetTop(),0,0);
            return insets.consumeSystemWindowInsets();
        });

        // The child manager ties the nested fragments to this fragment's lifecycle rather than the
        // activity's.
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
                MobclickAgent.onEvent(getContext(), "MyWatchedComp");

                // Opening the second tab clears its dot. If a Competition_Watch record exists, the
                // dot is hidden and the record deleted, so later onResume or onHiddenChanged
                // checks find none and keep the dot invisible.
                if (null != ShitModule.getShit(ShitType.Competition_Watch.getValue(), 0)) {
                    tab2PointView.setVisibility(View.INVISIBLE);
                    ShitModule.deleteShit(ShitType.Competition_Watch.getValue(), 0);
                }
                tab = 1;
                setSelect();
            }
        });

        // Selects the default tab 0 at view creation, which adds CompetitionFragmentA. The public
        // to... methods rely on that instance existing.
        setSelect();

        doDelayed(new DelayedTask() {
            @Override
            public void doDelayed(Bundle bundle) {
                // Runs 500 ms after view creation. The tip shows only when the cached
                // AddPhoneNumCache value is false, and that value is then stored as true so later
                // runs of this check skip it. Tapping the tip hides it.
                if(!(Boolean)runtimeCache.getValue(AddPhoneNumCache.class))
                {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tipView.setVisibility(View.GONE);
                        }
                    });
                    runtimeCache.setValue(AddPhoneNumCache.class, true);
                }
            }
        }, 500);

        // Confirming the first dialog opens a second one, and both of its choices, toHJ and toBJ,
        // dismiss it and open MemberWebActivity. Both dialogs go to the activity's fragment
        // manager, not this fragment's child manager.
        v.findViewById(R.id.main_competition_wxtip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxPushTipDialogFragment wxPushTipDialogFragment = new WxPushTipDialogFragment();
                wxPushTipDialogFragment.setOnConfirmListener(new WxPushTipDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConfirm(CBSDialogFragment dialog) {
                        WxpushTipMemberDialogFragment wxpushTipMemberDialogFragment =  new WxpushTipMemberDialogFragment();
                        wxpushTipMemberDialogFragment.setOnConfirmListener(new WxpushTipMemberDialogFragment.OnConfirmListener() {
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
                        wxpushTipMemberDialogFragment.show(getActivity().getSupportFragmentManager(), "wxpush_member");
                    }
                });
                wxPushTipDialogFragment.show(getActivity().getSupportFragmentManager(), "wxpush");
            }

        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dot view is null until onCreateView has run, so the refresh is skipped then.
        if(null != tab2PointView){
            if (null != ShitModule.getShit(ShitType.Competition_Watch.getValue(), 0)) {
                tab2PointView.setVisibility(View.VISIBLE);
            } else {
                tab2PointView.setVisibility(View.INVISIBLE);
            }
        }

        if(null != ProjectGlobal.getMatchingCache()){
            MatchingCache matchingCache = ProjectGlobal.getMatchingCache();
            // Launches the success screen only for a successful match whose id equals the current
            // user's id, with showTip false. The cache is reset first so the next resume does not
            // launch it again.
            if(matchingCache.isSuccess() && matchingCache.getId() == UserModule.getUser().getId()){
                ProjectGlobal.resetMatchingCache();

                Intent intent = new Intent(getCBSActivity(), CompetitionMatchingSuccessActivity.class);
                intent.putExtra("showTip",false);
                getCBSActivity().startActivity(intent,0,0);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide calls do not trigger onResume, so the dot is refreshed here with the same
        // Competition_Watch check when the fragment becomes visible.
        if(!hidden & tab2PointView != null) {
            if (null != ShitModule.getShit(ShitType.Competition_Watch.getValue(), 0)) {
                tab2PointView.setVisibility(View.VISIBLE);
            } else {
                tab2PointView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resets both tabs to the unselected look (hidden indicator, font_gray_9fa3ae text). It then
     * marks the tab at index tab with its indicator and font_blue_428de1 before swapping the
     * content.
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
     * Example: the first call with 0 adds A; a call with 1 then hides A and adds B; a call with 0
     * then hides A and B and shows A. A position other than 0 or 1 matches no case and commits an
     * empty transaction.
     */
    public void setFragment(int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        switch (position) {
            case 0:
                hideFragment(transaction);
                if (competitionFragmentA == null) {
                    competitionFragmentA = new CompetitionFragmentA();
                    transaction.add(R.id.fragment_content, competitionFragmentA);
                } else {
                    transaction.show(competitionFragmentA);
                }
                break;
            case 1:
                hideFragment(transaction);
                if (competitionFragmentB == null) {
                    competitionFragmentB = new CompetitionFragmentB();
                    transaction.add(R.id.fragment_content, competitionFragmentB);
                } else {
                    transaction.show(competitionFragmentB);
                }
                break;
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // accepting that the change may be lost when state is restored.
        transaction.commitAllowingStateLoss();
        transaction = null;
    }

    /**
     * Hides whichever children exist, so only the one the caller then adds or shows stays visible.
     */
    private void hideFragment(FragmentTransaction mTransaction) {
        if (competitionFragmentA != null) {
            mTransaction.hide(competitionFragmentA);
        }
        if (competitionFragmentB != null) {
            mTransaction.hide(competitionFragmentB);
        }
    }

    /**
     * Each of these switches to tab 0 by simulating a click, then forwards to
     * CompetitionFragmentA. They must run after onCreateView, which sets tab1 and creates that
     * fragment.
     */
    public void toCompetitionHistory(){
        tab1.performClick();
        competitionFragmentA.toCompetitionHistory();

    }
    public void toCompetitionMatch(){
        tab1.performClick();
        competitionFragmentA.toCompetitionMatch();
    }
    public void toCompetitionGoing(){
        tab1.performClick();
        competitionFragmentA.toCompetitionGoing();
    }
}
