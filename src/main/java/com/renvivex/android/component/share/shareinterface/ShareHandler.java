/*
 * Callback for a share's outcome: success, a failure code with a message, or an exception.
 */
package com.renvivex.android.component.share.shareinterface;

public interface ShareHandler {
    void onSuccess();

    void onFailure(int failCode, String message);

    void onException(Exception e);
}
