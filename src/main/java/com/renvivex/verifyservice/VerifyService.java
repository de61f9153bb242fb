/*
 * Requests a verify code for a phone number and reports the outcome through a VerifyServiceHandler
 * callback instead of a return value.
 */
package com.renvivex.verifyservice;

public interface VerifyService {
    void getVerifyCode(String phoneNumber, VerifyServiceHandler handler);
    void setDebug(boolean isDebug);
}
