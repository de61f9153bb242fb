/*
 * Opens the myscore route on the H5 host, passing the intent's int id and userid; each is 0 when
 * absent.
 */
package com.quatania.guguxinge.activityh5;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class CompetitionScoreWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        int id=  getIntent().getIntExtra("id", 0);
        int userid =  getIntent().getIntExtra("userid", 0);

        return ProjectGlobal.getWebH5AppHost() + "#/myscore?isroot=1&id=" + id + "&userid=" + userid;
    }
}
