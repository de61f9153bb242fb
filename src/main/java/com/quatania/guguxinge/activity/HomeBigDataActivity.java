/*
 * Hosts two tabbed ranking lists in one screen, each held by a HomeBigDataFragment, with a back
 * button and a full-screen share action. Tapping a tab calls setFragment, which updates
 * fragmentIndex, restyles the tab bar through resetTab, hides every existing fragment and then
 * shows or adds the chosen one in a single transaction. Each fragment is created on first use and
 * kept afterwards, so switching tabs does not rebuild a list. The selected index is written to the
 * saved state and read back on restore, where the same tab is selected again.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;
import com.quatania.guguxinge.utils.FullScreenShotUtils;

public class HomeBigDataActivity extends CBSActivity {
    /**
     * Index of the selected tab, 0 or 1; resetTab reads it to decide which tab to highlight, and
     * it is saved under the "position" key.
     */
    private int fragmentIndex = 0;
    private FragmentManager fragmentManager;
    /**
     * Created lazily in setFragment and set back to null after each commit, because a
     * FragmentTransaction can only be committed once.
     */
    private FragmentTransaction transaction;
    /**
     * Both fragments are created on their first selection and afterwards only hidden or shown, so
     * each keeps its own loaded data while the other tab is in front.
     */
    private Fragment HotFragment;
    private Fragment AllFragment;
    private FrameLayout tab1View;
    private ImageView tab1ivView;
    private TextView tab1tvView;
    private LinearLayout tab1ulView;
    private FrameLayout tab2View;
    private ImageView tab2ivView;
    private TextView tab2tvView;
    private LinearLayout tab2ulView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigdata);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenShotUtils.screenShotWithFooterShare(HomeBigDataActivity.this);
            }
        });

        fragmentManager = getSupportFragmentManager();
        tab1View = findViewById(R.id.bigdata_tab1);
        tab1ivView = findViewById(R.id.bigdata_tab1_iv);
        tab1tvView = findViewById(R.id.bigdata_tab1_tv);
        tab1ulView = findViewById(R.id.bigdata_tab1_ul);
        tab2View = findViewById(R.id.bigdata_tab2);
        tab2ivView = findViewById(R.id.bigdata_tab2_iv);
        tab2tvView = findViewById(R.id.bigdata_tab2_tv);
        tab2ulView = findViewById(R.id.bigdata_tab2_ul);

        tab1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragment(0);
            }
        });

        tab2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFragment(1);
            }
        });

        // Selects the first tab on start, which creates and adds its fragment.
        setFragment(fragmentIndex);
    }

    /**
     * Any value other than 0 or 1 matches no case and commits an empty transaction, leaving the
     * current tab as it was.
     */
    private void setFragment(int i) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        switch (i) {
            case 0:
                fragmentIndex = 0;
                // fragmentIndex is assigned before resetTab because resetTab highlights the tab
                // from that field, not from the argument.
                resetTab();
                // Hiding both fragments before the show or add means only the chosen one is
                // visible once the transaction commits.
                hideFragment(transaction);
                if (HotFragment == null) {
                    HotFragment = new HomeBigDataFragment();
                    ((HomeBigDataFragment)HotFragment).setType(0);
                    transaction.add(R.id.fragment_content, HotFragment);
                } else {
                    transaction.show(HotFragment);
                }
                break;
            case 1:
                fragmentIndex = 1;
                resetTab();
                hideFragment(transaction);
                if (AllFragment == null) {
                    AllFragment = new HomeBigDataFragment();
                    ((HomeBigDataFragment)AllFragment).setType(1);
                    transaction.add(R.id.fragment_content, AllFragment);
                } else {
                    transaction.show(AllFragment);
                }
                break;
        }
        // Allowing state loss lets the switch go through even if the activity state has already
        // been saved; this method is also called from onRestoreInstanceState.
        transaction.commitAllowingStateLoss();
        transaction = null;
    }

    private void resetTab() {
        // Both tabs are first painted in their normal look, and then only the tab matching
        // fragmentIndex is switched to its checked colours, icon and underline.
        tab1View.setBackgroundResource(R.color.bigdata_tab_normal);
        tab1ivView.setImageResource(R.mipmap.ic_bigdata_hot);
        tab1tvView.setTextColor(getResources().getColor(R.color.default_black_50));
        tab1ulView.setVisibility(View.GONE);

        tab2View.setBackgroundResource(R.color.bigdata_tab_normal);
        tab2ivView.setImageResource(R.mipmap.ic_bigdata_all);
        tab2tvView.setTextColor(getResources().getColor(R.color.default_black_50));
        tab2ulView.setVisibility(View.GONE);

        switch (fragmentIndex) {
            case 0:
                tab1View.setBackgroundResource(R.color.bigdata_tab_checked);
                tab1ivView.setImageResource(R.mipmap.ic_bigdata_hot_checked);
                tab1tvView.setTextColor(getResources().getColor(R.color.white));
                tab1ulView.setVisibility(View.VISIBLE);
                break;
            case 1:
                tab2View.setBackgroundResource(R.color.bigdata_tab_checked);
                tab2ivView.setImageResource(R.mipmap.ic_bigdata_all_checked);
                tab2tvView.setTextColor(getResources().getColor(R.color.white));
                tab2ulView.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void hideFragment(FragmentTransaction transaction) {
        if (HotFragment != null) {
            transaction.hide(HotFragment);
        }
        if (AllFragment != null) {
            transaction.hide(AllFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the tab saved in onSaveInstanceState and reselects it before the base class
        // restores the rest of the state.
        fragmentIndex = savedInstanceState.getInt("position");
        setFragment(fragmentIndex);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores only the selected tab index.
        outState.putInt("position", fragmentIndex);
    }

}
