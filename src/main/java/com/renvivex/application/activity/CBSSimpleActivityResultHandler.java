package com.renvivex.application.activity;

import android.app.Activity;
import android.content.Intent;

public abstract class CBSSimpleActivityResultHandler implements CBSActivityResultHandler{

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK counts as success. RESULT_CANCELED and any custom code go to onCancel,
		// and data may be null.
		if (resultCode == Activity.RESULT_OK) {
       	 	onSuccess(requestCode, data);
        }else {
            onCancel(requestCode, data);
        }
	}
	/**
	 * The activity return successfully
	 * @param requestCode
	 * @param data
	 */
	public abstract void onSuccess(int requestCode, Intent data);
	
	/**
	 * The activity return failed or canceled
	 * @param requestCode
	 * @param data
	 */
	public abstract void onCancel(int requestCode, Intent data);

}
