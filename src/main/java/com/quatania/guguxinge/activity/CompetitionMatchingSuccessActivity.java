/*
 * Shows the matching-success screen. The tip view is visible unless the showTip extra is false,
 * and tapping the confirm view closes the screen.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;
import android.view.View;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.R;

public class CompetitionMatchingSuccessActivity extends CBSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_matching_success);

        boolean showTip = getIntent().getBooleanExtra("showTip", true);
        if (showTip) {
            findViewById(R.id.dialog_tip).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the tip but keeps its space, so the layout does not shift.
            findViewById(R.id.dialog_tip).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.dialog_confirm_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(0, 0);
            }
        });
    }
}
