/*
 * Request type that stamps every request with the app id, version id, open id and authorization
 * from Global. The values are copied into headers when the request is constructed, so later
 * changes to Global do not reach requests that already exist.
 */
package com.renvivex.applicationutils.network;

import com.renvivex.applicationutils.Global;
import com.renvivex.network.Request;

public class CBSRequest<T> extends Request<T> {
    public static final String OPENID = "OPEN-ID";
    public static final String OPENAuthorization = "OPEN-Authorization";
    public static final String  VERSIONID = "VERSIONID";
    public static final String CBSAPPID = "CBSAPPID";
    public CBSRequest(String url) {
        super(url);
        addHeader(CBSAPPID,""+ Global.getAppId());
        addHeader(VERSIONID,""+Global.getVersionId());
        addHeader(OPENID,""+Global.getOpenId());
        // The string concatenation turns a null authorization into the text "null" instead of
        // failing.
        addHeader(OPENAuthorization,""+Global.getOpenAuthorization());
    }

    public CBSRequest(CBSRequest req) {
        super(req);
        // Headers are added again from the current Global values, so a copy can carry newer values
        // than the request it came from.
        addHeader(CBSAPPID,""+ Global.getAppId());
        addHeader(VERSIONID,""+Global.getVersionId());
        addHeader(OPENID,""+Global.getOpenId());
        addHeader(OPENAuthorization,""+Global.getOpenAuthorization());
    }
}
