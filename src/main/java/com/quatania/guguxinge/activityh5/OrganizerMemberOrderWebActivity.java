/*
 * Opens the appointment route of the H5 app for the intent's int userid, which is 0 when absent.
 */
package com.quatania.guguxinge.activityh5;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class OrganizerMemberOrderWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        int userid =  getIntent().getIntExtra("userid", 0);
        return ProjectGlobal.getWebH5AppHost() + "#/appointment?isroot=1&userid=" + userid;
    }
}
