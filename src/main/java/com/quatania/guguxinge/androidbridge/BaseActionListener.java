/*
 * Declares the five bridge actions a web activity must answer, each handed the request's Callback.
 */
package com.quatania.guguxinge.androidbridge;

public interface BaseActionListener {

    void onGetUserInfoAction(Callback callback);

    void onLoginAction(Callback callback);

    void onSelectorAction(Callback callback);

    void onShareAction(Callback callback);

    void onTitleAction(Callback callback);
}
