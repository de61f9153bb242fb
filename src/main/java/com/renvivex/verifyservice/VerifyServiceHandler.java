/*
 * Callback pair for a verify-code request: a failure with a code and message, or the received
 * code.
 */
package com.renvivex.verifyservice;

public interface VerifyServiceHandler {

    void onFailure(int code, String message);

    void onCodeReceived(String number);
}
