/*
 * Opens the fixed xfb route of the H5 app; the URL takes nothing from the intent.
 */
package com.quatania.guguxinge.activityh5;

import com.quatania.guguxinge.utils.ProjectGlobal;

public class TrainbaoMapWebActivity extends CommonH5Activity {
    @Override
    protected String getUrl() {
        return ProjectGlobal.getWebH5AppHost() + "#/xfb?isroot=1";
    }
}
