/*
 * Opens the league route of the H5 app with the intent's id, read as a string extra rather than an
 * int.
 */
package com.quatania.guguxinge.activityh5;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class ScoreLiveJointliveWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        String   id=  getIntent().getStringExtra("id");

        return ProjectGlobal.getWebH5AppHost() + "#/league?isroot=1&id=" + id;
    }
}
