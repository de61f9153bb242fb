/*
 * Handler that the activity registers under an action name; onRequest gets the Callback used to
 * answer the page.
 */
package com.quatania.guguxinge.androidbridge;

public interface JsRequestHandler {
    void onRequest(Callback callback);
}
