/*
 * Opens the compdetl route on the H5 host with the intent's int id, which is 0 when the extra is
 * absent.
 */
package com.quatania.guguxinge.activityh5;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class CompetitionDetailWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        int id=  getIntent().getIntExtra("id", 0);

        return ProjectGlobal.getWebH5AppHost() + "#/compdetl?isroot=1&id=" + id;
    }
}
