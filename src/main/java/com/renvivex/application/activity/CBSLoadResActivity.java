/*
 * Shows a full-screen loading layout while a background task installs MultiDex and then calls the
 * application's installFinish. When that task completes, the activity finishes and the process
 * exits.
 */
package com.renvivex.application.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.renvivex.application.CBSApplication;
import com.renvivex.application.R;
import com.renvivex.log.L;

public class CBSLoadResActivity extends FragmentActivity {

	private final static String TAG = CBSLoadResActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		overridePendingTransition(R.anim.cbs_application_loadres, R.anim.cbs_application_loadres);
		setContentView(R.layout.cbs_application_loadres);
		new LoadDexTask().execute();
	}

	private class LoadDexTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				MultiDex.install(getApplication());
				L.e(TAG, "install finish");
				((CBSApplication) getApplication()).installFinish(getApplication());
			} catch (Exception e) {
				// The exception is only logged, so onPostExecute still runs afterwards.
				L.e(TAG, "", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after doInBackground returns, whether or not installation
			// threw.
			L.e(TAG, "get install finish");
			CBSLoadResActivity.this.finish();
			System.exit(0);
		}
	}
}
