/*
 * Base for activities that register with ProjectGlobal while alive: each instance is added after
 * super.onCreate and removed after super.onDestroy.
 */
package com.quatania.guguxinge.activity;

import android.os.Bundle;

import com.renvivex.application.activity.CBSActivity;
import com.quatania.guguxinge.utils.ProjectGlobal;

public abstract class BaseBindActivity extends CBSActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ProjectGlobal.addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ProjectGlobal.removeActivity(this);
    }
}
