/*
 * Opens the flyline route on the H5 host, filled with the intent's name and bh, its int
 * competitionid (-1 when absent) and footring.
 */
package com.quatania.guguxinge.activityh5;

import android.text.TextUtils;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class CompetitionFlyingAnalysisWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        int competitionid =  getIntent().getIntExtra("competitionid", -1);
        String footring = getIntent().getStringExtra("footring");
        // isEmpty also covers null, so a missing name or bh becomes an empty string in the URL.
        String name = TextUtils.isEmpty(getIntent().getStringExtra("name")) ? "" : getIntent().getStringExtra("name");
        String bh = TextUtils.isEmpty(getIntent().getStringExtra("bh")) ? "" : getIntent().getStringExtra("bh");
        return String.format("%s#/flyline?isroot=1&matchername=%s&matcherbh=%s&competitionid=%d&footring=%s",
                ProjectGlobal.getWebH5AppHost(), name, bh, competitionid, footring);
    }
}
