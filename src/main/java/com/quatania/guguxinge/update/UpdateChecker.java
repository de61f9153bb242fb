/*
 * Checks for an update in the background: it requests the agent's URL synchronously, passes a 200
 * response body to the agent's parser, records error 2004 on an IOException, and then reports
 * completion to the agent on the main thread.
 */
package com.quatania.guguxinge.update;

import android.os.AsyncTask;

import com.renvivex.applicationutils.Global;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.Response;

import java.io.IOException;

/**
 * 检查更新类
 *
 */
class UpdateChecker extends AsyncTask<Void, Integer, Void> {
	
	final UpdateAgent mAgent;
	
	public UpdateChecker(UpdateAgent agent) {
		this.mAgent = agent;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			CBSUserRequest request = new CBSUserRequest(mAgent.getUrl());
			Response response = Global.getHttpClient().sendSync(request);
			// Other status codes are skipped silently, so nothing is parsed and no error is set
			// here.
			if (response.getCode() == 200) {
				String versionData = response.getResult().toString();
				mAgent.parse(versionData);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mAgent.setError(new UpdateError(2004));
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		mAgent.checkFinish();
	}
}
