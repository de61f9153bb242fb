/*
 * Plain holder for an error number and message, which default to 0 and null until set.
 */
package com.renvivex.applicationutils.network;

public class ErrorResponse {
    private String errormsg;
    private int errorno;

    public int getErrorNo() {
        return errorno;
    }

    public void setErrorNo(int errorNo) {
        this.errorno = errorNo;
    }

    public String getErrorMsg() {
        return errormsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errormsg = errorMsg;
    }
}
