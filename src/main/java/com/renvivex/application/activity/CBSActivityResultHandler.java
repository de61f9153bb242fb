package com.renvivex.application.activity;

import android.content.Intent;

/**
 * Receives every activity result of the CBSActivity it is added to (or of every CBSActivity when
 * added globally); it filters by requestCode itself.
 */
public interface CBSActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
