/*
 * Background thread that keeps an in-memory copy of the logged-in user's records and answers
 * lookups from it. run fetches the list synchronously every interval milliseconds and replaces the
 * cached Vector under the shared static lock, or empties the cache when no user is logged in.
 * getShit scans the cache for the current user's matching type and subject. deleteShit finds a
 * record the same way, sends a DELETE for its id and drops it from the cache.
 */
package com.renvivex.module.shit;

import com.renvivex.applicationutils.Global;
import com.renvivex.log.L;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.Response;
import com.renvivex.network.decoder.GsonDecoder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class ShitThread extends Thread {
	private static final String TAG = ShitThread.class.getName();
	private static final Object lock = new Object();
	private boolean debug = false;
	private int interval = 30 * 1000;
	private HttpClient httpClient;
	private Vector<Shit> shitList;

	/**
	 * String.format fills only the %s host slot; the {uid} text passes through unchanged.
	 */
	private static final String ShitUrl = "%s/shit/api/v1/users/{uid}/shits";
	private static final String DeleteShitUrl = "%s/shit/api/v1/shits/%d";

	public ShitThread() {
		httpClient = new HttpClient();
		httpClient.setDebug(debug);
		shitList = new Vector<Shit>();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
		httpClient.setDebug(debug);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public Shit getShit(int shittype, int subjectid) {
		if (UserModule.getUser() != null) {
			int userid = UserModule.getUser().getId();
			synchronized (lock) {
				for (Shit shit : shitList) {
					// The first match wins; null is returned when no user is logged in or nothing
					// matches.
					if (shit.getUserid() == userid && shit.getShittype() == shittype && shit.getSubjectid() == subjectid) {
						return shit;
					}
				}
			}
		}
		return null;
	}

	public void deleteShit(int shittype, int subjectid) {
		if (UserModule.getUser() != null) {
			Shit shit = getShit(shittype, subjectid);
			if (shit != null) {
				Request request = new CBSUserRequest(String.format(DeleteShitUrl, Global.getServerHost(), shit.getId())).delete();
				httpClient.send(request);

				// remove from the list
				synchronized (lock) {
					// The entry is removed whatever the request's outcome, since the return of
					// send is not checked.
					shitList.remove(shit);
				}
			}
		}
	}

	@Override
	public void run() {
		// The outer loop restarts polling after an InterruptedException or an IOException, so run
		// never returns. An IOException is logged; an interrupt is ignored.
		while (true) {
			try {
				// periodically reload the current user's list from the server
				while (true) {
					if (UserModule.getUser() != null) {
						Request request = new CBSUserRequest(String.format(ShitUrl, Global.getServerHost())).setDecoder(new GsonDecoder(new TypeToken<List<Shit>>() {
						}.getType()));
						Response response = httpClient.sendSync(request);
						if (response.isSuccessful()) {
							List<Shit> tmp = (List<Shit>) response.getResult();
							synchronized (lock) {
								shitList.clear();
								// A null or empty result still leaves the cache cleared.
								if (tmp != null && tmp.size() > 0) {
									shitList.addAll(tmp);
								}
							}
						}
					} else {
						synchronized (lock) {
							shitList.clear();
						}
					}
					sleep(interval);
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
				L.e(TAG, "", e);
			}
		}
	}
}
