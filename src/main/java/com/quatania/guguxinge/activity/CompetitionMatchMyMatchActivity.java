/*
 * Shows a screen with two ways to find one's own match entry. The back control closes the
 * activity, and two other entries each log a MobclickAgent event before opening their own
 * activity: one opens a key search, the other a browse by location.
 */
package com.quatania.guguxinge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quatania.guguxinge.R;
import com.umeng.analytics.MobclickAgent;

public class CompetitionMatchMyMatchActivity extends BaseBindActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_match_my_match);

        // Finishing pops this screen, so control returns to whichever activity started it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The analytics event is logged before the intent starts, so the click is counted even if
        // the target screen fails to open.
        findViewById(R.id.competition_match_searchkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionMatchMyMatchActivity.this, "Matcher1Search");

                Intent intent = new Intent(CompetitionMatchMyMatchActivity.this, CompetitionSearchForSelectActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.competition_match_loaction_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(CompetitionMatchMyMatchActivity.this, "Matcher1Region");

                Intent intent = new Intent(CompetitionMatchMyMatchActivity.this, CompetitionMatchByLocationActivity.class);
                startActivity(intent);
            }
        });

    }

}
