/*
 * HTTP request that carries the identity of the user UserModule currently holds. It adds that
 * user's token and id as headers, replaces a {uid} placeholder in the URL with the id just before
 * building, and routes responses through a wrapping handler. The user is read from UserModule at
 * each of these steps. A request made while there is no user gets no auth headers; it only logs an
 * error.
 */
package com.renvivex.module.user.network;

import com.renvivex.applicationutils.network.CBSRequest;
import com.renvivex.log.L;
import com.renvivex.module.user.UserModule;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;
import com.squareup.okhttp.Request;

public class CBSUserRequest<T> extends CBSRequest<T> {

	public static final String CBSAUTHORIZATION = "CBSAUTHORIZATION";
	public static final String CBSUSERID = "USER-ID";

	public static final String Mark = "{uid}";

	private static final String TAG = CBSUserRequest.class.getName();

	/**
	 * The token goes under CBSAUTHORIZATION and the id, turned into text, under USER-ID. For
	 * example, id 42 becomes the header value "42".
	 */
	public CBSUserRequest(String url) {
		super(url);
		if (UserModule.getUser() != null) {
			header(CBSAUTHORIZATION, UserModule.getUser().getToken());
			header(CBSUSERID, "" + UserModule.getUser().getId());
		} else {
			L.e(TAG, "user is null");
		}
	}

	/**
	 * Used by clone. It copies the base request, then adds the two headers again from whatever
	 * user UserModule holds at copy time.
	 */
	public CBSUserRequest(CBSUserRequest request) {
		super(request);
		if (UserModule.getUser() != null) {
			header(CBSAUTHORIZATION, UserModule.getUser().getToken());
			header(CBSUSERID, "" + UserModule.getUser().getId());
		} else {
			L.e(TAG, "user is null");
		}
	}

	@Override
	public Request build() {
		// url is rewritten in place, so "/users/{uid}/x" becomes "/users/42/x". Later builds find
		// no placeholder and keep the first id. With no user, the placeholder stays in the URL.
		if (url.contains(Mark)) {
			if (UserModule.getUser() != null) {
				url = url.replace(Mark, "" + UserModule.getUser().getId());
			} else {
				L.e(TAG, "user is null");
			}
		}
		return super.build();
	}

	@Override
	public com.renvivex.network.Request setResponseHandler(ResponseHandler responseHandler) {
		// Every handler set on this request is wrapped in UserResponseHandler before it reaches
		// the base class.
		return super.setResponseHandler(new UserResponseHandler(responseHandler));
	}

	@Override
	protected com.renvivex.network.Request clone() throws CloneNotSupportedException {
		return new CBSUserRequest(this);
	}

	/**
	 * Passes both callbacks straight to the wrapped handler without changing them.
	 */
	class UserResponseHandler implements ResponseHandler {
		private ResponseHandler outHandler;

		public UserResponseHandler(ResponseHandler handler) {
			outHandler = handler;
		}

		@Override
		public void onResponse(Response response) {
			outHandler.onResponse(response);
		}

		@Override
		public void onException(com.renvivex.network.Request request, Exception e) {
			outHandler.onException(request, e);
		}
	}
}
