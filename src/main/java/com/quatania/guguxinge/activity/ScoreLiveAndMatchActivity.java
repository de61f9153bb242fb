/*
 * A two-tab screen that switches between a ScoreLiveListFragment and a
 * CompetitionMatchListFragment inside fragment_content. Tab clicks call setFragment. setFragment
 * hides whichever fragments exist, adds the chosen one on first use or shows it again, and
 * restyles both tab headers from fragmentIndex. Fragments are created once and then only shown or
 * hidden. The selected index is saved under "position" and reapplied on restore. A touch-down
 * outside the focused view hides the soft keyboard.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.utils.FullScreenShotUtils;
import com.quatania.guguxinge.utils.KeyboardUtils;

public class ScoreLiveAndMatchActivity extends CBSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scoreliveandmatch);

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

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenShotUtils.screenShotWithFooterShare(ScoreLiveAndMatchActivity.this);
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

        // fragmentIndex starts at 0, so the score-live tab is selected first.
        setFragment(fragmentIndex);
    }

    private TextView titleScoreLiveView;
    private View titleScoreLiveUlView;
    private TextView titleMatchView;
    private View titleMatchUlView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is examined, and super is always called, so every event still reaches
        // the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getWindow().getDecorView().findFocus();
            if(KeyboardUtils.isShouldHideKeyBord(v, ev))
                KeyboardUtils.hintKeyBoards(v);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A transaction is started per call and cleared after commit, because a FragmentTransaction
     * can be committed only once. An index other than 0 or 1 commits an empty transaction and
     * leaves the tabs as they were.
     */
    private void setFragment(int index) {
        if(transaction == null)
            transaction = fragmentManager.beginTransaction();

        switch (index) {
            case 0:
                // Has to be set before resetTab, which highlights the tab named by fragmentIndex.
                fragmentIndex = index;

                resetTab();
                // Hiding every existing fragment first leaves the chosen one as the only visible
                // fragment.
                hideFragment(transaction);

                // Created lazily on first selection; later selections only show the same instance.
                if (scoreLiveFragment == null) {
                    scoreLiveFragment = new ScoreLiveListFragment();
                    transaction.add(R.id.fragment_content, scoreLiveFragment);
                } else {
                    transaction.show(scoreLiveFragment);
                }
                break;

            case 1:
                fragmentIndex = index;

                resetTab();
                hideFragment(transaction);

                if (matchFragment == null) {
                    matchFragment = new CompetitionMatchListFragment();
                    transaction.add(R.id.fragment_content, matchFragment);
                } else {
                    transaction.show(matchFragment);
                }
                break;
        }

        // commitAllowingStateLoss avoids the IllegalStateException that commit() throws after the
        // activity's state has been saved.
        transaction.commitAllowingStateLoss();
        transaction = null;
    }

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private int fragmentIndex = 0;

    /**
     * Both tabs are first reset to the dark text color with hidden underlines; only the tab at
     * fragmentIndex then gets the blue color and a visible underline.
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
     * Fragments not yet created are null and skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (scoreLiveFragment != null) {
            transaction.hide(scoreLiveFragment);
        }

        if (matchFragment != null) {
            transaction.hide(matchFragment);
        }
    }

    private Fragment scoreLiveFragment;
    private Fragment matchFragment;

    /**
     * getInt returns 0 when "position" is absent, which selects the score-live tab.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        fragmentIndex = savedInstanceState.getInt("position");
        setFragment(fragmentIndex);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selected tab under "position", the key that onRestoreInstanceState reads.
        outState.putInt("position", fragmentIndex);
    }
}
