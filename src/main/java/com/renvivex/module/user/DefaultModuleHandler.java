/*
 * A ModuleHandler whose failure, exception and success callbacks all do nothing, so any outcome
 * sent to it is dropped.
 */
package com.renvivex.module.user;

public class DefaultModuleHandler implements ModuleHandler {
    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onException(Exception exception) {

    }

    @Override
    public void onSuccess(Object result) {

    }
}
