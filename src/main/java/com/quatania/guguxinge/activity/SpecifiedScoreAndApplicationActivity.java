/*
 * Tabbed match page that shows one of two fragments in R.id.fragment_content: tab 0 is
 * ScoreLiveDetailAllFragment and tab 1 is SpecifiedapplicationFragment. onCreate reads ids and
 * texts from the Intent and finishes if competitionid or matchid is negative. Otherwise it wires
 * both tab titles to setFragment. setFragment creates each fragment the first time it is needed,
 * then switches between them by hiding and showing in a single transaction. resetTab highlights
 * the header that matches fragmentIndex. fragmentIndex is saved as "position" and used on restore
 * to select the tab again.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.ui.toast.Toast;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.utils.FullScreenShotUtils;

/**
 * 赛事信息主页
 */
public class SpecifiedScoreAndApplicationActivity extends CBSActivity {

    /**
     * Both are -1 when missing, and either negative value closes the activity.
     */
    private int competitionid;
    private int matchid;

    /**
     * Passed to the application fragment without checks, so the id may be -1 and the strings may
     * be null.
     */
    private int specifiedrulegroupid;
    private String matchtitle;
    private String remark;

    private TextView titleScoreLiveView;
    private View titleScoreLiveUlView;
    private TextView titleMatchView;
    private View titleMatchUlView;

    private FragmentManager fragmentManager;
    /**
     * Exists only during setFragment; it is set to null after commit so each call begins a new
     * transaction.
     */
    private FragmentTransaction transaction;
    /**
     * Read by resetTab to choose which header is highlighted.
     */
    private int fragmentIndex = 0; // 0 赛程, 1 报名, 默认 0
    private Fragment scoreLiveDetailAllFragment;
    private Fragment specifiedapplicationFragment;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_specifiedscoreandapplication);

        competitionid = getIntent().getIntExtra("competitionid", -1);
        matchid = getIntent().getIntExtra("matchid", -1);

        specifiedrulegroupid = getIntent().getIntExtra("specifiedrulegroupid", -1);
        matchtitle = getIntent().getStringExtra("matchtitle");
        remark = getIntent().getStringExtra("remark");

        if ((competitionid < 0 || matchid < 0)) {
            Toast.show("找不到该赛事, 请重试");

            finish();
        } else {
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            fragmentManager = getSupportFragmentManager();

            titleScoreLiveView = (TextView) findViewById(R.id.title_scorelive);
            titleScoreLiveUlView = findViewById(R.id.title_scorelive_ul);
            titleMatchView = (TextView) findViewById(R.id.title_match);
            titleMatchUlView = findViewById(R.id.title_match_ul);

            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(matchtitle);

            findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenShotUtils.screenShotWithFooterShare(SpecifiedScoreAndApplicationActivity.this);
                }
            });

            titleScoreLiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(0);

                }
            });

            titleMatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(1);
                }
            });

            setFragment(fragmentIndex);
        }
    }


    /**
     * The order matters. fragmentIndex is set before resetTab reads it. All existing fragments are
     * hidden, then the chosen one is added or shown, so at most one is visible. An index other
     * than 0 or 1 commits an empty transaction and changes nothing.
     */
    private void setFragment(int curIndex) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        switch (curIndex) {
            case 0: // 赛程
                fragmentIndex = curIndex;
                resetTab();
                hideFragment(transaction);
                if (scoreLiveDetailAllFragment == null) {
                    scoreLiveDetailAllFragment = new ScoreLiveDetailAllFragment();
                    ((ScoreLiveDetailAllFragment) scoreLiveDetailAllFragment).setMatchId(matchid);
                    ((ScoreLiveDetailAllFragment) scoreLiveDetailAllFragment).setCompetitionId(competitionid);
                    transaction.add(R.id.fragment_content, scoreLiveDetailAllFragment);
                } else {
                    transaction.show(scoreLiveDetailAllFragment);
                }
                break;
            case 1: // 报名
                fragmentIndex = curIndex;
                resetTab();
                hideFragment(transaction);
                if (specifiedapplicationFragment == null) {
                    specifiedapplicationFragment = new SpecifiedapplicationFragment();
                    ((SpecifiedapplicationFragment) specifiedapplicationFragment).setRemark(remark);
                    ((SpecifiedapplicationFragment) specifiedapplicationFragment).setSpecifiedrulegroupid(specifiedrulegroupid);
                    transaction.add(R.id.fragment_content, specifiedapplicationFragment);
                } else {
                    transaction.show(specifiedapplicationFragment);
                }
                break;
        }

        // Commits without throwing even after state has been saved, but a transaction committed
        // then can be lost on restore.
        transaction.commitAllowingStateLoss();
        transaction = null;
    }


    /**
     * Both tabs are reset to dark and no underline, then only the tab for fragmentIndex is set to
     * blue with a visible underline.
     */
    private void resetTab() {
        titleScoreLiveView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        titleScoreLiveUlView.setVisibility(View.INVISIBLE);
        titleMatchView.setTextColor(getResources().getColor(R.color.font_dark_3f4759));
        titleMatchUlView.setVisibility(View.INVISIBLE);

        switch (fragmentIndex) {
            case 0:
                titleScoreLiveView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                titleScoreLiveUlView.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleMatchView.setTextColor(getResources().getColor(R.color.font_blue_428de1));
                titleMatchUlView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fragments not yet created are skipped, so the first call hides nothing.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (scoreLiveDetailAllFragment != null) {
            transaction.hide(scoreLiveDetailAllFragment);
        }
        if (specifiedapplicationFragment != null) {
            transaction.hide(specifiedapplicationFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "position" is absent, which selects the schedule tab.
        fragmentIndex = savedInstanceState.getInt("position");
        setFragment(fragmentIndex);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab so onRestoreInstanceState can select it again.
        outState.putInt("position", fragmentIndex);
    }
}
