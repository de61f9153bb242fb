/*
 * A generic result callback with separate methods for a coded failure, a thrown exception, and a
 * success value of type T.
 */
package com.renvivex.module.user;

public interface ModuleHandler<T> {
    public void onFailure(int errorCode, String errorMessage);
    public void onException(Exception exception);
    public void onSuccess(T result);
}
